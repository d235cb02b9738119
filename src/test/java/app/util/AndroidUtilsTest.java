/*
 * Tests standalone Android helpers under Robolectric: sorting camera stream sizes into size tiers,
 * scrollbar math for a list built from a stubbed layout manager and two laid-out child views,
 * picking and loading fonts, tooltips, texture matrix transforms, and the auto-zoom error handler.
 * Each test builds its inputs directly, without an activity, and compares results with values
 * worked out from those inputs.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.opengl.Matrix;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.FontResourcesParserCompat;
import androidx.core.provider.FontsContractCompat.FontInfo;
import androidx.recyclerview.widget.OrientationHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import camera.ConfigSize;
import camera.ConfigSource;
import camera.ConfigType;
import camera.StreamConfig;
import camera.StreamUseCase;
import camera.SurfaceSizeDefinition;

@RunWith(RobolectricTestRunner.class)
public class AndroidUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every call uses the same table of reference sizes for the YUV format; the mode and source
     * passed in choose which comparison applies. Each call also checks that the PREVIEW use case
     * passes through unchanged.
     */
    private static ConfigSize tier(int format, int w, int h, int mode, ConfigSource source) {
        int yuv = ImageFormat.YUV_420_888;
        SurfaceSizeDefinition def = new SurfaceSizeDefinition(new Size(640, 480), Map.of(yuv, new Size(1280, 720)), new Size(1920, 1080),
                Map.of(yuv, new Size(1920, 1440)), new Size(3840, 2160), Map.of(yuv, new Size(4000, 3000)),
                Map.of(yuv, new Size(8000, 6000)));
        StreamConfig config = CameraStreamConfigs.resolveStreamConfig(format, new Size(w, h), def, mode, source, StreamUseCase.PREVIEW);
        assertSame(StreamUseCase.PREVIEW, config.streamUseCase);
        return config.size;
    }

    @Test
    public void cameraStreamConfigTiers() {
        int yuv = ImageFormat.YUV_420_888;
        ConfigSource tables = ConfigSource.CAPTURE_SESSION_TABLES;
        // A portrait 480x640 still counts as VGA, so the capture-session tables accept either
        // orientation.
        assertEquals(ConfigSize.VGA, tier(yuv, 480, 640, 0, tables));
        assertEquals(ConfigSize.PREVIEW, tier(yuv, 1080, 1920, 0, tables));
        assertEquals(ConfigSize.RECORD, tier(yuv, 3840, 2160, 0, tables));
        assertEquals(ConfigSize.MAXIMUM, tier(yuv, 4000, 3000, 0, tables));
        // The same 4000x3000 that is MAXIMUM in mode 0 becomes ULTRA_MAXIMUM in mode 2.
        assertEquals(ConfigSize.ULTRA_MAXIMUM, tier(yuv, 4000, 3000, 2, tables));
        assertEquals(ConfigSize.ULTRA_MAXIMUM, tier(yuv, 8000, 6000, 0, tables));
        // 9000x6000 is larger than the largest YUV reference size of 8000x6000, so it has no tier.
        assertEquals(ConfigSize.NOT_SUPPORT, tier(yuv, 9000, 6000, 0, tables));
        assertEquals(ConfigSize.MAXIMUM, tier(12345, 9000, 6000, 0, tables)); // no maximum entry for the format
        // Mode 1 matches the fixed 720p and 1440p entries, and 1921x1440 misses by one pixel of
        // width.
        assertEquals(ConfigSize.S720P_16_9, tier(yuv, 1280, 720, 1, tables));
        assertEquals(ConfigSize.S1440P_4_3, tier(yuv, 1920, 1440, 1, tables));
        assertEquals(ConfigSize.NOT_SUPPORT, tier(yuv, 1921, 1440, 1, tables));
        ConfigSource combos = ConfigSource.FEATURE_COMBINATION_TABLE;
        assertEquals(ConfigSize.S720P_16_9, tier(yuv, 1280, 720, 0, combos));
        // Unlike the capture-session tables, the feature combination table does not accept the
        // portrait form of 720p.
        assertEquals(ConfigSize.NOT_SUPPORT, tier(yuv, 720, 1280, 0, combos));
        assertEquals(ConfigSize.MAXIMUM, tier(yuv, 4000, 3000, 0, combos));
        // With empty maps and null sizes the type still comes from the format alone.
        assertEquals(ConfigType.YUV, CameraStreamConfigs.resolveStreamConfig(yuv, new Size(1, 1), new SurfaceSizeDefinition(new Size(640, 480),
                Map.of(), null, Map.of(), null, Map.of(), Map.of()), 0, tables, StreamUseCase.DEFAULT).type);
    }

    /**
     * The tag stores the adapter position that the layout manager stub's getPosition reads back.
     */
    private View child(int position, int top) {
        View v = new View(context);
        v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
        v.layout(0, top, 500, top + 100);
        v.setTag(position);
        return v;
    }

    @Test
    public void recyclerViewScrollbarMeasures() {
        // androidx.recyclerview's R is not on the class path, so no RecyclerView is built: a list of
        // 20 items 100 px high in 1000 px, scrolled by 320 px, shows items 3 to 13
        RecyclerView.LayoutManager lm = new RecyclerView.LayoutManager() {
            @Override public RecyclerView.LayoutParams generateDefaultLayoutParams() { return null; }
            @Override public int getChildCount() { return 11; }
            @Override public int getPosition(View view) { return (Integer) view.getTag(); }
            @Override public int getHeight() { return 1000; }
        };
        RecyclerView.State state = new RecyclerView.State() {
            @Override public int getItemCount() { return 20; }
        };
        OrientationHelper helper = OrientationHelper.createVerticalHelper(lm);
        View first = child(3, -20);
        View last = child(13, 980);

        // Without smooth scrolling the extent is the count of visible positions, 3 through 13,
        // which is 11.
        assertEquals(11, RecyclerViewMeasureUtils.computeExtent(state, helper, first, last, lm, false));
        // With smooth scrolling the extent is measured in pixels: from the top at -20 to the
        // bottom at 1080 is 1100 px, shown as the 1000 px height of the list.
        assertEquals(1000, RecyclerViewMeasureUtils.computeExtent(state, helper, first, last, lm, true));
        // The offset is the first visible position, 3, or with reversed layout the count of items
        // after the last one, 20 - 13 - 1 = 6.
        assertEquals(3, RecyclerViewMeasureUtils.computeScrollOffset(state, helper, first, last, lm, false, false));
        assertEquals(6, RecyclerViewMeasureUtils.computeScrollOffset(state, helper, first, last, lm, false, true));
        // The 1100 px over 11 rows gives 100 px a row, so the offset is 3 rows × 100 plus the 20
        // px the first view is scrolled past the top, which is 320.
        assertEquals(320, RecyclerViewMeasureUtils.computeScrollOffset(state, helper, first, last, lm, true, false));
        // The total is the item count, 20, or in pixels 20 rows × 100 = 2000.
        assertEquals(20, RecyclerViewMeasureUtils.computeScrollExtent(state, helper, first, last, lm, false));
        assertEquals(2000, RecyclerViewMeasureUtils.computeScrollExtent(state, helper, first, last, lm, true));
        // Without a last view, or with a State holding zero items, the result is 0.
        assertEquals(0, RecyclerViewMeasureUtils.computeScrollExtent(state, helper, first, null, lm, true));
        assertEquals(0, RecyclerViewMeasureUtils.computeExtent(new RecyclerView.State(), helper, first, last, lm, true));
    }

    @Test
    public void typefaceCreatorPicksAndLoadsFonts() {
        Uri uri = Uri.parse("content://fonts/1");
        FontInfo regularItalic = new FontInfo(uri, 0, 400, true, 0);
        FontInfo medium = new FontInfo(uri, 0, 500, false, 0);
        FontInfo bold = new FontInfo(uri, 0, 700, false, 0);
        FontInfo[] fonts = {regularItalic, medium, bold};
        // Style values follow Typeface: 0 normal, 1 bold, 2 italic, 3 bold italic. Normal picks
        // the weight-400 font even though it is italic, and bold picks weight 700.
        assertSame(regularItalic, TypefaceCreator.findBestFont(fonts, 0));
        assertSame(bold, TypefaceCreator.findBestFont(fonts, 1));
        // Italic picks the only italic font, while bold italic picks the 700 font.
        assertSame(regularItalic, TypefaceCreator.findBestFont(fonts, 2));
        assertSame(bold, TypefaceCreator.findBestFont(fonts, 3));
        // Among identical candidates the first one wins, and an empty array gives null.
        assertSame(medium, TypefaceCreator.findBestFont(new FontInfo[] {medium, new FontInfo(uri, 0, 500, false, 0)}, 0));
        assertNull(TypefaceCreator.findBestFont(new FontInfo[0], 0));

        // The font family and font info paths are stubbed out, so only createFromResourceFile is
        // exercised.
        TypefaceCreator creator = new TypefaceCreator() {
            @Override
            public Typeface createFromFontFamily(Context c, FontResourcesParserCompat.FontFamilyFilesResourceEntry e, android.content.res.Resources r, int i) {
                return null;
            }

            @Override
            public Typeface createFromFontInfo(Context c, FontInfo[] infos, int i) {
                return null;
            }
        };
        // A real bundled font loads, while an id with no resource gives null.
        assertNotNull(creator.createFromResourceFile(context, context.getResources(), com.zenbefen.zenbefen.R.font.dejavu_sans, "", 0));
        assertNull(creator.createFromResourceFile(context, context.getResources(), 0x7f0fffff, "", 0));
        String[] left = context.getCacheDir().list((dir, name) -> name.startsWith(".font"));
        assertEquals(0, left.length); // temp files are removed on both paths

        File font = new File(context.getCacheDir(), "font.ttf");
        // The copied font is memory-mapped in full, so the buffer capacity equals the file length.
        assertTrue(FontFileUtil.copyRawResource(font, context.getResources(), com.zenbefen.zenbefen.R.font.dejavu_sans));
        java.nio.MappedByteBuffer mapped = FontFileUtil.mapUriToBuffer(context, Uri.fromFile(font));
        assertEquals(font.length(), mapped.capacity());
        assertEquals(0x00010000, mapped.getInt(0)); // a TrueType font's version tag
    }

    @Test
    public void tooltipOnAView() {
        View view = new View(context);
        // Passing null clears a tooltip that was set before.
        TooltipHelper.setTooltipText(view, "Share");
        assertEquals("Share", view.getTooltipText());
        TooltipHelper.setTooltipText(view, null);
        assertNull(view.getTooltipText());
    }

    @Test
    public void textureMatrixPivotsOnTheCentre() {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // A 90 degree turn about the texture centre (0.5, 0.5) carries the corner (0, 0) to (1,
        // 0).
        TextureMatrix.applyRotation(m, 90f);
        float[] p = new float[4];
        Matrix.multiplyMV(p, 0, m, 0, new float[] {0f, 0f, 0f, 1f}, 0);
        assertEquals(1f, p[0], 1e-5f);
        assertEquals(0f, p[1], 1e-5f);
        Matrix.setIdentityM(m, 0);
        // The flip maps y to 1 - y and leaves x alone, so (0.25, 0.1) becomes (0.25, 0.9).
        TextureMatrix.applyFlipY(m);
        Matrix.multiplyMV(p, 0, m, 0, new float[] {0.25f, 0.1f, 0f, 1f}, 0);
        assertEquals(0.25f, p[0], 1e-5f);
        assertEquals(0.9f, p[1], 1e-5f);
    }

    @Test
    public void autoZoomErrorResetsZoomingAndLogsWhenAllowed() {
        Region region = new Region();
        // The last argument, 2.5, is the zoom value named in the warning.
        AutoZoomErrorHandler handler = new AutoZoomErrorHandler(region, new ZoomRange(), 8f, null, 2.5f);
        ShadowLog.clear();
        region.zooming.set(true);
        RuntimeException error = new RuntimeException("camera closed");
        // The error clears the zooming flag and logs a warning under the AutoZoom tag with the
        // error attached.
        handler.onZoomError(error);
        assertFalse(region.zooming.get());
        ShadowLog.LogItem item = ShadowLog.getLogsForTag("AutoZoom").get(0);
        assertEquals(Log.WARN, item.type);
        assertTrue(item.msg.endsWith("Unable to set zoom to 2.5"));
        assertSame(error, item.throwable);

        ShadowLog.clear();
        // With Region.tag.tag loggable only at ERROR, the warning is dropped.
        ShadowLog.setLoggable(Region.tag.tag, Log.ERROR);
        region.zooming.set(true);
        handler.onZoomError(error);
        // The flag is still cleared when no warning is logged.
        assertFalse(region.zooming.get());
        assertTrue(ShadowLog.getLogsForTag("AutoZoom").isEmpty());
    }
}
