// Stand-in for an obfuscated emoji edit-text helper: R is the emoji edit-text role (io.sentry.l1_2 kind 7)
// made for the view.
package A3;

import android.widget.EditText;

public class e0_2 {
    public final Object R;

    public e0_2(EditText editText) {
        R = new io.sentry.l1_2(editText);
    }
}
