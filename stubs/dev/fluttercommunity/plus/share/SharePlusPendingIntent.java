// Stand-in for the share plugin's chooser callback record: result, the app shared to ("" while none).
// The share handler clears it; no chooser callback is delivered here, so nothing else writes it.
package dev.fluttercommunity.plus.share;

public class SharePlusPendingIntent {
    public static String result = "";
}
