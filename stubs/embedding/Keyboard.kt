// Stands in for Flutter's Android embedding keyboard pieces: a key responder with its handled
// callback, the responder that tracks pressed keys, the dead-key character combiner, the keyboard
// manager with its responders and the host that holds it.
package embedding

import android.view.KeyCharacterMap
import android.view.KeyEvent

interface KeyResponder {
    fun onKeyEvent(keyEvent: KeyEvent, reply: KeyHandledCallback)
}

fun interface KeyHandledCallback {
    fun onKeyEventHandled(handled: Boolean)
}

/** Tracks the pressed keys, physical (scan code) to logical (key code); it handles no event itself. */
class KeyStateResponder : KeyResponder {
    @JvmField
    val pressedKeys = HashMap<Long, Long>()

    override fun onKeyEvent(keyEvent: KeyEvent, reply: KeyHandledCallback) {
        when (keyEvent.action) {
            KeyEvent.ACTION_DOWN -> pressedKeys[keyEvent.scanCode.toLong()] = keyEvent.keyCode.toLong()
            KeyEvent.ACTION_UP -> pressedKeys.remove(keyEvent.scanCode.toLong())
        }
        reply.onKeyEventHandled(false)
    }
}

/** Holds the key responders. */
class KeyboardManager(@JvmField val responders: Array<KeyResponder>)

/** keyboardManager: the keyboard manager, or null. */
class KeyboardHost(@JvmField var keyboardManager: KeyboardManager?)

/**
 * Applies a pending dead key (accent) to the next character: a code point flagged
 * COMBINING_ACCENT is kept pending; the next one is combined with it when the pair has a combined
 * form.
 */
class CharacterCombiner {
    private var pendingAccent = 0

    fun combine(codePoint: Int): Char {
        var result = codePoint.toChar()
        if (codePoint == 0) return result
        if (codePoint and KeyCharacterMap.COMBINING_ACCENT != 0) {
            val accent = codePoint and KeyCharacterMap.COMBINING_ACCENT_MASK
            pendingAccent = if (pendingAccent != 0) KeyCharacterMap.getDeadChar(pendingAccent, accent) else accent
            result = accent.toChar()
        } else if (pendingAccent != 0) {
            val combined = KeyCharacterMap.getDeadChar(pendingAccent, codePoint)
            if (combined > 0) result = combined.toChar()
            pendingAccent = 0
        }
        return result
    }
}
