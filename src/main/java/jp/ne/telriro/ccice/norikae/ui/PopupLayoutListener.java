/*
 * Places a popup once its content has been laid out. It reads the anchor's screen position, then
 * reshows the popup flush with the window's right edge and with its bottom at the anchor's top,
 * and finally unregisters itself.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public final class PopupLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final BaseNorikaeFragment fragment;
    public final View anchorView;
    public final PopupWindow popup;
    public final View popupContent;

    public PopupLayoutListener(BaseNorikaeFragment fragment, ResultWebViewFragment.ResultTabView anchorView, PopupWindow popup, View popupContent) {
        this.fragment = fragment;
        this.anchorView = anchorView;
        this.popup = popup;
        this.popupContent = popupContent;
    }

    @Override
    public void onGlobalLayout() {
        int[] loc = new int[2];
        anchorView.getLocationOnScreen(loc);
        // For example, a 1080 px wide window and a 400 px wide popup give x = 680.
        int x = fragment.requireActivity().getWindow().getDecorView().getWidth() - popup.getWidth();
        // The popup content's height from this layout pass is subtracted, so the popup ends
        // exactly where the anchor begins.
        int y = loc[1] - this.popupContent.getHeight();
        popup.dismiss();
        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, x, y);
        ViewTreeObserver vo = popup.getContentView().getViewTreeObserver();
        // Removed after one run, so later layouts of the popup do not move it again.
        vo.removeOnGlobalLayoutListener(this);
    }
}
