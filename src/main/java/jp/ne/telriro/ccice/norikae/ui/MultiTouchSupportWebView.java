/*
 * Every touch event first sets the zoom support from the current pointer count and then goes to
 * WebView's own handling, so a pinch can zoom and a one-finger gesture cannot. The scale is saved
 * as an integer percent in the default SharedPreferences.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * 2本指以上の操作時のみズームを有効にし、ピンチイン・アウトによるスケール率(%)を
 * WEB_VIEW_SCALE_PERCENTに記録する
 */
public class MultiTouchSupportWebView extends WebView {

    public MultiTouchSupportWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MultiTouchSupportWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Zoom support is switched before super sees the event, so a single-finger drag always
        // arrives with zoom off.
        if (event.getPointerCount() >= 2) {
            getSettings().setSupportZoom(true);
            // getAction includes the pointer-index bits, so a second finger lifting still counts
            // as non-move. Skipping moves avoids rewriting the preference on every step of a
            // pinch.
            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                SharedPreferences.Editor editor = defaultPrefs.edit();
                // A scale of 1.5 is stored as 150; commit writes synchronously on this thread.
                editor.putInt("WEB_VIEW_SCALE_PERCENT",(int) (getScale() * 100));
                editor.commit();
            }
        } else {
            getSettings().setSupportZoom(false);
        }

        return super.onTouchEvent(event);
    }

}
