/*
 * Sets a given list row's background to transparent when the dialog it is attached to is
 * dismissed.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.NonNull;

public final class ResetBackgroundListener implements DialogInterface.OnDismissListener{

    public final View view;

    public ResetBackgroundListener(View view) {
        this.view = view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        // Nothing here restores any earlier background; the row stays transparent afterwards.
        view.setBackgroundColor(Color.TRANSPARENT);
    }
}
