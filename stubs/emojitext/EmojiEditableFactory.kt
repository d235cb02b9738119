// Stands in for androidx.emoji2's EmojiEditableFactory: the Editable.Factory every emoji EditText
// shares (plain: it makes the platform's editables).
package emojitext

import android.text.Editable

class EmojiEditableFactory : Editable.Factory() {
    companion object {
        @JvmField
        val LOCK = Any()

        @JvmField
        @Volatile
        var instance: EmojiEditableFactory? = null

        /** DynamicLayout's change watcher class, when it could be loaded. */
        @JvmField
        var watcherClass: Class<*>? = null
    }
}
