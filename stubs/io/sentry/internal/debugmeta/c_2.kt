// Stands in for a multi-role holder the app's code names io.sentry.internal.debugmeta.c_2 (not in
// the sentry jar): Q and R hold its parts. io.sentry.l1_2 uses it as its saved state registry (Q:
// the registry controller), as a listener registry (R: the listeners by key), and, made with an
// io.sentry.l1_2 message handler and a BinaryReply, as the reply to one incoming channel message.
package io.sentry.internal.debugmeta

import io.flutter.plugin.common.BasicMessageChannel
import io.flutter.plugin.common.BinaryMessenger
import io.sentry.l1_2

class c_2 : BasicMessageChannel.Reply<Any?> {
    @JvmField
    var Q: Any? = null

    @JvmField
    var R: Any? = null

    constructor()

    constructor(first: Any?, second: Any?) {
        Q = first
        R = second
    }

    /** Encodes reply with the codec of the handler's channel and sends it back. */
    override fun reply(reply: Any?) {
        val channel = (Q as l1_2).S as BasicMessageChannel<Any?>
        (R as BinaryMessenger.BinaryReply).reply(channel.codec.encodeMessage(reply))
    }
}
