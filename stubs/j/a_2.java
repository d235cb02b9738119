// Stand-in for an obfuscated styleable of text views; index 14 is the app's emojiCompatEnabled attribute.
package j;

public final class a_2 {
    public static final int[] g = {
        android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
        android.R.attr.textColor, android.R.attr.textColorHighlight, android.R.attr.textColorHint,
        android.R.attr.textColorLink, android.R.attr.maxLines, android.R.attr.includeFontPadding,
        android.R.attr.drawableTop, android.R.attr.drawableBottom, android.R.attr.drawableLeft,
        android.R.attr.drawableRight, com.zenbefen.zenbefen.R.attr.emojiCompatEnabled
    };
}
