// Stand-in for the compat library's text view styleable; index 14 is the app's emojiCompatEnabled
// attribute.
package emojitext;

public final class TextViewAttrs {
    public static final int[] APP_COMPAT_TEXT_VIEW = {
        android.R.attr.textAppearance, android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle,
        android.R.attr.textColor, android.R.attr.textColorHighlight, android.R.attr.textColorHint,
        android.R.attr.textColorLink, android.R.attr.maxLines, android.R.attr.includeFontPadding,
        android.R.attr.drawableTop, android.R.attr.drawableBottom, android.R.attr.drawableLeft,
        android.R.attr.drawableRight, com.zenbefen.zenbefen.R.attr.emojiCompatEnabled
    };
}
