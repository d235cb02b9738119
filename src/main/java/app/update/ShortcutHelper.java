/*
 * Static wrappers around ShortcutInfo.Builder, ShortcutManager and EditorInfo calls. createBuilder
 * and reportUsed use the same shortcut id, so a reported use refers to the shortcut the builder
 * makes. The builder helpers change the builder passed in and return nothing.
 */
package app.update;

import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.PersistableBundle;
import android.view.inputmethod.EditorInfo;

import com.zenbefen.zenbefen.ShortcutActivity;

public abstract class ShortcutHelper {

    /**
     * createBuilder and reportUsed must share this value; otherwise the use would be reported for
     * a different shortcut.
     */
    private static final String SHORTCUT_ID = "toggle";

    public static ShortcutInfo.Builder createBuilder(ShortcutActivity context) {
        return new ShortcutInfo.Builder(context, SHORTCUT_ID);
    }

    public static void ensureShortcuts() {
        // Intentionally does nothing.
    }

    public static void clearLongLabel(ShortcutInfo.Builder builder) {
        builder.setLongLabel(null);
    }

    public static void applyIcon(ShortcutInfo.Builder builder, Icon icon) {
        builder.setIcon(icon);
    }

    public static void applyExtras(ShortcutInfo.Builder builder, PersistableBundle extras) {
        builder.setExtras(extras);
    }

    public static void reportUsed(ShortcutManager manager) {
        manager.reportShortcutUsed(SHORTCUT_ID);
    }

    public static void setMimeTypes(EditorInfo editorInfo, String[] mimeTypes) {
        // Replaces the array of content MIME types, such as image types, that the editor says it
        // accepts.
        editorInfo.contentMimeTypes = mimeTypes;
    }

    public static void clearDisabledMessage(ShortcutInfo.Builder builder) {
        builder.setDisabledMessage(null);
    }

    public static void resetRank(ShortcutInfo.Builder builder) {
        // Rank 0 places the shortcut first among the app's shortcuts.
        builder.setRank(0);
    }
}
