// Plain stand-in for the emoji key listener: wraps a key listener and hands every call on to it.
package I0;

import android.text.Editable;
import android.text.method.KeyListener;
import android.view.KeyEvent;
import android.view.View;

public final class e_2 implements KeyListener {
    public final KeyListener Q;

    public e_2(KeyListener delegate) {
        Q = delegate;
    }

    @Override
    public int getInputType() {
        return Q.getInputType();
    }

    @Override
    public boolean onKeyDown(View view, Editable text, int keyCode, KeyEvent event) {
        return Q.onKeyDown(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyUp(View view, Editable text, int keyCode, KeyEvent event) {
        return Q.onKeyUp(view, text, keyCode, event);
    }

    @Override
    public boolean onKeyOther(View view, Editable text, KeyEvent event) {
        return Q.onKeyOther(view, text, event);
    }

    @Override
    public void clearMetaKeyState(View view, Editable content, int states) {
        Q.clearMetaKeyState(view, content, states);
    }
}
