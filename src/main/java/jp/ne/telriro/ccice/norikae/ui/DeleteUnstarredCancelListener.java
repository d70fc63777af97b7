/*
 * A dialog button listener with an empty onClick, for a button that must do nothing beyond
 * closing.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

/**
 * Dialog button handler that does nothing. The dialog still closes after the press.
 */
public final class DeleteUnstarredCancelListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
