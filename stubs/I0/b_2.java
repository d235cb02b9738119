// Plain stand-in for the emoji input connection: wraps the edit text's input connection.
package I0;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

public final class b_2 extends InputConnectionWrapper {
    public final EditText Q;
    public final EditorInfo R;

    public b_2(EditText editText, InputConnection connection, EditorInfo info) {
        super(connection, false);
        Q = editText;
        R = info;
    }
}
