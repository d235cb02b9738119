package app.task

import messages.Message
import messages.MessageSink
import messages.Request

class DeferredInvocation(private val scope: MessageSink, private val request: Request) {
    suspend operator fun invoke() {
        scope.send(Message(2, request))
    }
}
