// Stand-in for a library request type that DeferredInvocation passes on.
package messages

open class Request
