// Plain stand-in for the emoji input connection: wraps the edit text's input connection.
package emojitext;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class EmojiInputConnection extends InputConnectionWrapper {
    public final EditText editText;
    public final EditorInfo editorInfo;

    public EmojiInputConnection(EditText editText, InputConnection connection, EditorInfo editorInfo) {
        super(connection, false);
        this.editText = editText;
        this.editorInfo = editorInfo;
    }
}
