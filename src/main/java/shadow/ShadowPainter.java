/*
 * Holds the shared paints, path and shadow colors used to draw shadows. The constructor derives
 * them from opaque black, and applyBaseColor can later re-derive the three colors and the shadow
 * paint from any base.
 */
package shadow;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.core.graphics.ColorUtils;

/**
 *  Utility class for painting shadows
 */

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ShadowPainter {
    //Base shadow color and alpha values
    private static final int COLOR_BASE = 0xFF000000;
    private static final int STRONG_ALPHA = 0x44;
    private static final int MEDIUM_ALPHA = 0x14;

    /**
     * Shared by every instance and zero-filled at start. spotColors has one slot per spotStops
     * entry and ambientColors one per ambientStops entry.
     */
    public static final int[] spotColors = new int[3];
    public static final float[] spotStops = {0f, .5f, 1f};
    public static final int[] ambientColors = new int[4];
    public static final float[] ambientStops = {0f, 0f, .5f, 1f};

    //Fields for common paints and paths
    public final Path shadowPath = new Path();
    public final Paint erasePaint = new Paint();
    @NonNull public final Paint shadowPaint = new Paint();
    @NonNull public final Paint edgePaint;
    @NonNull public final Paint cornerPaint;
    public int strongAlpha;
    public int mediumAlpha;
    public int weakAlpha;

    public ShadowPainter() {
        applyBaseColor(COLOR_BASE);
        erasePaint.setColor(Color.TRANSPARENT);
        edgePaint = new Paint(Paint.DITHER_FLAG);
        edgePaint.setStyle(Paint.Style.FILL);
        // Copies edgePaint's flags and fill style, so it must come after those are set.
        cornerPaint = new Paint(edgePaint);
    }

    public final void applyBaseColor(int baseColor) {
        // Each keeps baseColor's RGB and replaces its alpha: base 0xFF000000 gives 0x44000000,
        // 0x14000000 and a fully transparent black.
        strongAlpha = ColorUtils.setAlphaComponent(baseColor, STRONG_ALPHA);
        mediumAlpha = ColorUtils.setAlphaComponent(baseColor, MEDIUM_ALPHA);
        weakAlpha = ColorUtils.setAlphaComponent(baseColor, 0);
        shadowPaint.setColor(strongAlpha);
    }
}
