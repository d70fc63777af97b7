/*
 * When the watched view gains focus, sets the dialog's window to always show the soft keyboard.
 * Losing focus changes nothing, so the mode set earlier stays.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;

public final class SoftInputFocusListener implements View.OnFocusChangeListener {
    public final AlertDialog dialog;
    public SoftInputFocusListener(AlertDialog dialog) { this.dialog = dialog; }
    @Override
    public void onFocusChange(View view, boolean b) {
        if (b) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }


}
