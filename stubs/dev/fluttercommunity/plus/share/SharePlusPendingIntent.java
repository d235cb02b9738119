// Stand-in for the share plugin's chooser callback: a holds the app the user shared to ("" while none).
package dev.fluttercommunity.plus.share;

public class SharePlusPendingIntent {
    public static String a = "";
}
