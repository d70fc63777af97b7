/*
 * Forces the soft keyboard to show for a dialog when the watched view gains focus.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public final class FocusSoftInputListener implements View.OnFocusChangeListener {
    public final AlertDialog dialog;
    public FocusSoftInputListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus does nothing; the mode set earlier stays on the window.
        if(hasFocus) {
            Window w= dialog.getWindow();
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
