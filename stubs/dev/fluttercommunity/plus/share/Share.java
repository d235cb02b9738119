// Stand-in for the share plugin's sharer: it holds the Context, and share / shareFiles start the system
// chooser.
package dev.fluttercommunity.plus.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Builds a send intent for text or files and opens the system chooser as a new task, with no
 * result callback, unlike share_plus.
 */
public class Share {
    private final Context context;

    public Share(Context context) {
        this.context = context;
    }

    /** Shares text (a uri is shared as text too). */
    public void share(String text, String subject) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        startChooser(send);
    }

    /** Shares files; one mime type for all of them, else any type. */
    public void shareFiles(List<String> paths, List<String> mimeTypes, String text, String subject)
            throws FileNotFoundException {
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : paths) {
            File file = new File(path);
            if (!file.isFile()) {
                throw new FileNotFoundException(path);
            }
            // Shares a plain file URI; share_plus instead copies the file and shares a
            // FileProvider content URI.
            uris.add(Uri.fromFile(file));
        }
        boolean single = uris.size() == 1;
        Intent send = new Intent(single ? Intent.ACTION_SEND : Intent.ACTION_SEND_MULTIPLE);
        send.setType(mimeTypes != null && new HashSet<>(mimeTypes).size() == 1 && mimeTypes.get(0) != null
                ? mimeTypes.get(0) : "*/*");
        if (single) {
            send.putExtra(Intent.EXTRA_STREAM, uris.get(0));
        } else {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        }
        if (text != null) {
            send.putExtra(Intent.EXTRA_TEXT, text);
        }
        if (subject != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startChooser(send);
    }

    private void startChooser(Intent send) {
        Intent chooser = Intent.createChooser(send, null);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
