// Plain stand-in for androidx.emoji2's text watcher of one emoji EditText: enabled tells whether emoji
// processing is on, initCallback is the callback registered with G0.k while fonts load. With no emoji font
// here, the text passes through unchanged.
package emojitext;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

public class EmojiTextWatcher implements TextWatcher {
    public final EditText editText;
    public boolean enabled = true;
    public Object initCallback;

    public EmojiTextWatcher(EditText editText) {
        this.editText = editText;
    }

    /** Once loading has succeeded (state 1), the attached view is redrawn with the processed text. */
    public static void processOnLoad(EditText editText, int loadState) {
        if (loadState == 1 && editText != null && editText.isAttachedToWindow()) {
            editText.invalidate();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
