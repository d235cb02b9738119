// Stand-in for an obfuscated library request type that DeferredInvocation passes on.
package A3

open class A_2
