// Stand-in for an emoji edit-text helper: helper is the emoji edit-text role
// (io.sentry.MultiRoleHandler kind 7) made for the view.
package emojitext;

import android.widget.EditText;

public class EmojiEditTextHelper {
    public final Object helper;

    public EmojiEditTextHelper(EditText editText) {
        helper = new io.sentry.MultiRoleHandler(editText);
    }
}
