// Stand-in for an obfuscated library message: a kind and the request it carries.
package A4

class o_2(val kind: Int, val request: Any?)
