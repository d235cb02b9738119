// Stands in for the reply Flutter's BasicMessageChannel makes for one incoming message: it encodes
// the reply with the codec of the handler's channel and sends it back through the BinaryReply.
package messaging

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.sentry.MultiRoleHandler

class IncomingMessageReply(
    private val handler: MultiRoleHandler,
    private val binaryReply: BinaryMessenger.BinaryReply
) : BasicMessageChannel.Reply<Any?> {
    override fun reply(reply: Any?) {
        val channel = handler.S as BasicMessageChannel<Any?>
        binaryReply.reply(channel.codec.encodeMessage(reply))
    }
}
