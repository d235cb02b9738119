/*
 * Base for building Typeface objects from font family entries, raw font resources and font info
 * lists. Subclasses supply the family and font info paths, while createFromResourceFile copies a
 * raw resource to a temporary file and loads it, and findBestFont picks the closest style match
 * from a list.
 */
package app.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public abstract class TypefaceCreator {
    public TypefaceCreator() {
        // The map is created but not kept
        new ConcurrentHashMap<>();
    }

    public abstract Typeface createFromFontFamily(Context context, FontResourcesParserCompat.FontFamilyFilesResourceEntry fontFamily, Resources resources, int i);

    /**
     * Returns null when no temporary file can be made, the copy fails or a RuntimeException
     * occurs; once the file exists it is deleted on every path, and other throwables are rethrown
     * after deletion.
     */
    public Typeface createFromResourceFile(Context context, Resources resources, int id, String str, int i2) {
        Typeface typefaceCreateFromResources = null;
        File fileCreateTempFontFile = FontFileUtil.createTempFontFile(context);
        if (fileCreateTempFontFile == null) {
            return null;
        }
        try {
            if (FontFileUtil.copyRawResource(fileCreateTempFontFile, resources, id)) {
                typefaceCreateFromResources = Typeface.createFromFile(fileCreateTempFontFile.getPath());
                fileCreateTempFontFile.delete();
            } else {
                fileCreateTempFontFile.delete();
            }
            return typefaceCreateFromResources;
        } catch (RuntimeException e) {
            fileCreateTempFontFile.delete();
            return null;
        } catch (Throwable th) {
            fileCreateTempFontFile.delete();
            throw th;
        }
    }

    public abstract Typeface createFromFontInfo(Context context, FontsContractCompat.FontInfo[] fontInfoArr, int i);

    /**
     * The base version always throws, so a working version is reached only through an override.
     */
    public Typeface createFromFontInfoWithFallback(Context context, List list, int i) {
        throw new IllegalStateException("createFromFontInfoWithFallback must only be called on API 29+");
    }

    public static FontsContractCompat.FontInfo findBestFont(FontsContractCompat.FontInfo[] fontInfoArr, int style) {
        FontsContractCompat.FontInfo info = null;
        // The bold bit of style picks weight 700 over 400, and the italic bit asks for italic.
        int weight = (style & Typeface.BOLD) == 0 ? 400 : 700;
        boolean italic = (style & Typeface.ITALIC) != 0;
        int score;
        int minScore = Integer.MAX_VALUE;
        for (FontsContractCompat.FontInfo font : fontInfoArr) {
            // Lower scores win and ties keep the earlier font; a weight gap costs twice its size
            // and an italic mismatch costs 1. Asking for bold upright, a 600 upright font scores
            // 200 and a 700 italic one scores 1, so the italic one wins; an empty array gives
            // null.
            score = Math.abs(font.getWeight() - weight) * 2 + (font.isItalic() == italic ? 0 : 1);
            if (info == null || minScore > score) {
                info = font;
                minScore = score;
            }
        }
        return info;
    }
}
