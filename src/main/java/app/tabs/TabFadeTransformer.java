/*
 * Tab indicator animation that jumps instead of sliding: for progress below 0.5 the indicator sits
 * on startView's frame, and from 0.5 on it sits on endView's frame. Its alpha comes from a factor
 * computed with Interpolation.mapRange, using separate arguments for each half. Top and bottom
 * keep the drawable's current bounds.
 */
package app.tabs;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;

import app.animation.Interpolation;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

public final class TabFadeTransformer extends TabIndicatorInterpolator {
    @Override
    public void updateIndicatorForOffset(
            TabLayout layout,
            View startView,
            View endView,
            float progress,
            @NonNull Drawable drawable) {
        // A progress of exactly 0.5 already picks endView.
        RectF zeroProgressFrame = calculateIndicatorWidthForTab(layout, progress < 0.5F ? startView : endView);

        float progressInner =
                progress < 0.5F
                        ? Interpolation.mapRange(1F, 0F, 0F, 0.5F, progress)
                        : Interpolation.mapRange(0F, 1F, 0.5F, 1F, progress);

        int l = (int) zeroProgressFrame.left;
        int r = (int) zeroProgressFrame.right;
        int t = drawable.getBounds().top;
        int b = drawable.getBounds().bottom;
        drawable.setBounds(l, t, r, b);
        // The factor is multiplied by 255 and truncated, so 0.5 gives 127.
        drawable.setAlpha((int) (progressInner * 255));
    }
}
