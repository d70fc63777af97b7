package jp.ne.telriro.ccice.norikae.ui;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Treats a visible frame that is more than 15% shorter than the root view as an open keyboard.
 * Example: a root of 2000 px with a visible bottom of 1400 gives 600 > 300, so the flag becomes
 * true. The flag is static and shared by all instances.
 */
public final class LayoutChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public final View view;

    public LayoutChangeListener(View activityRootView) {
        this.view = activityRootView;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();

        // r will be populated with the coordinates of your view that area still visible.
        view.getWindowVisibleDisplayFrame(r);

        int heightDiff = view.getRootView().getHeight() - r.bottom;
        if (heightDiff > view.getRootView().getHeight() * 0.15) { // if more than 15% of the screen, its probably a keyboard...
            if (!NorikaeViewer.keyboardVisible) {
                NorikaeViewer.keyboardVisible = true;
            }
        } else if (NorikaeViewer.keyboardVisible) {
            NorikaeViewer.keyboardVisible = false;
        }
    }
}
