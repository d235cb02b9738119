/*
 * Helpers for getting font data into memory or onto disk: mapUriToBuffer maps a content URI
 * read-only, createTempFontFile reserves a fresh file in the cache directory, and copyRawResource
 * or copyStreamToFile fill such a file. Failures come back as null or false rather than as
 * exceptions, except that copyRawResource lets an error from opening the resource propagate.
 */
package app.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.os.StrictMode;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public abstract class FontFileUtil {

  public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri) {
    ContentResolver resolver = context.getContentResolver();
    // The returned mapping stays valid after the try blocks close the descriptor and stream, since
    // a FileChannel mapping does not depend on the channel staying open.
    try (ParcelFileDescriptor descriptor = resolver.openFileDescriptor(uri, "r", null)) {
      if (descriptor == null) {
        return null;
      }
      try (FileInputStream stream = new FileInputStream(descriptor.getFileDescriptor())) {
        FileChannel channel = stream.getChannel();
        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, channel.size());
      }
    } catch (IOException e) {
      return null;
    }
  }

  public static File createTempFontFile(Context context) {
    File cacheDir = context.getCacheDir();
    if (cacheDir == null) {
      return null;
    }
    // Process and thread ids keep names from different callers apart; with pid 1234 and tid 5 the
    // loop tries .font1234-5-0 through .font1234-5-99.
    String prefix = ".font" + Process.myPid() + "-" + Process.myTid() + "-";

    for (int i = 0; i < 100; ++i) {
      File file = new File(cacheDir, prefix + i);

      try {
        // createNewFile returns false when the name is already taken, so the loop moves on to the
        // next number.
        if (file.createNewFile()) {
          return file;
        }
      } catch (IOException e) {
        // Ignore
      }
    }

    return null;
  }

  public static boolean copyRawResource(File file, Resources resources, int id) {
    InputStream stream = null;

    boolean success;
    try {
      stream = resources.openRawResource(id);
      success = copyStreamToFile(file, stream);
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          ;
        }
      }

    }

    return success;
  }

  public static boolean copyStreamToFile(File file, InputStream inputStream) {
    StrictMode.ThreadPolicy old = StrictMode.allowThreadDiskWrites();
    FileOutputStream outputStream = null;

    try {
      // Opened without append, so any existing contents are replaced.
      outputStream = new FileOutputStream(file, false);
      byte[] buffer = new byte[1024];

      int readLen;
      while ((readLen = inputStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, readLen);
      }

      return true;
    } catch (IOException e) {
      Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.getMessage());
      return false;
    } finally {
      if (outputStream != null) {
        try {
          outputStream.close();
        } catch (IOException ignored) {
          ;
        }
      }

      StrictMode.setThreadPolicy(old);
    }
  }
}
