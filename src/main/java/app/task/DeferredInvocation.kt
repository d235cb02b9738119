/*
 * Delivers the given request to the sink as a Message tagged 2, suspending until sink.send
 * returns.
 */
package app.task

import messages.Message
import messages.MessageSink
import messages.Request

class DeferredInvocation(private val sink: MessageSink, private val request: Request) {
    suspend operator fun invoke() {
        sink.send(Message(2, request))
    }
}
