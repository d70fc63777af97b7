/*
 * Slides the indicator from startView's frame to endView's and eases the two edges differently.
 * The edge on the side of travel follows sin and moves fast early, while the other edge follows 1
 * - cos and lags behind, so the indicator stretches and then shrinks. Both fractions run from 0 at
 * progress 0 to 1 at progress 1. Top and bottom keep the current bounds.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.animation.Interpolation;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class TabSlideTransformer extends TabIndicatorInterpolator {
    @Override
    public void updateIndicatorForOffset(
            TabLayout tabLayout,
            View startView,
            View endView,
            float progress,
            @NonNull Drawable drawable) {
        RectF startIcon = calculateIndicatorWidthForTab(tabLayout, startView);
        RectF endIcon = calculateIndicatorWidthForTab(tabLayout, endView);
        float startL, startR;
        if (startIcon.left < endIcon.left) {
            // At progress 0.5 the leading fraction is about 0.707 and the trailing one about
            // 0.293.
            startL = (float) (1.0 - Math.cos(progress * Math.PI / 2.0));
            startR = (float) Math.sin(progress * Math.PI / 2.0);
        } else {
            startL = (float) Math.sin(progress * Math.PI / 2.0);
            startR = (float) (1.0 - Math.cos(progress * Math.PI / 2.0));
        }
        // Edge coordinates are truncated to int before interpolation.
        int l = Interpolation.lerp(startL, (int) startIcon.left, (int) endIcon.left);
        int r = Interpolation.lerp(startR, (int) startIcon.right, (int) endIcon.right);
        int t = drawable.getBounds().top;
        int b = drawable.getBounds().bottom;
        drawable.setBounds(l, t, r, b);
    }
}
