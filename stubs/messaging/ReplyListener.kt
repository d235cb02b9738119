// Stands in for the reply side of Flutter's settings channel queue: the framework's reply to a
// sent configuration removes it from the queue.
package messaging

import io.flutter.plugin.common.BasicMessageChannel

interface ReplyListener : BasicMessageChannel.Reply<Any?> {
    fun onConfigRemoved(reply: Any?)

    override fun reply(reply: Any?) = onConfigRemoved(reply)
}
