// Stand-in for a library message: a kind and the request it carries.
package messages

class Message(val kind: Int, val request: Any?)
