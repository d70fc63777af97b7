/*
 * AlertDialog.Builder subclass that adds nothing: it passes the context to the plain constructor,
 * with no theme argument.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog;
import android.content.Context;

import androidx.annotation.NonNull;

public final class ThemedAlertDialogBuilder extends AlertDialog.Builder {
    public ThemedAlertDialogBuilder(@NonNull Context context) {
        super(context);
    }
}
