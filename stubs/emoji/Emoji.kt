// Stands in for androidx.emoji2's emoji processing pieces: the callback told of each emoji found,
// the rasterizer describing one emoji (flags bit 4: the system font draws it, so no span), the
// span put over an emoji, and the spannable the spans go into.
package emoji

import android.text.Spannable

interface EmojiProcessCallback {
    fun getSpannable(): Any?
    fun addSpan(span: CharSequence, start: Int, end: Int, flag: EmojiRasterizer): Boolean
}

class EmojiRasterizer(@JvmField var flags: Int)

class EmojiSpan(@JvmField val rasterizer: EmojiRasterizer)

class EmojiSpannable(private val delegate: Spannable) : Spannable by delegate {
    override fun toString(): String = delegate.toString()
}
