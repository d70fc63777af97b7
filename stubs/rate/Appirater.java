package rate;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import jp.ne.telriro.ccice.norikae.R;

/**
 * Stand-in for the rating-prompt library (not served). The caller decides when to show it; each
 * button stores what the caller's counters read: "rateclicked", "date_reminder_pressed" and
 * "dontshow".
 */
public final class Appirater {
    public static AlertDialog showPrompt(final Context context, final SharedPreferences.Editor editor) {
        String appName = context.getString(R.string.app_name);
        // Title, message and button labels are fixed Japanese text here; Appirater takes them from
        // string resources, with the app name put in.
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(appName + "を評価")
                .setMessage(appName + "を気に入っていただけたら、評価をお願いします。")
                .setPositiveButton("評価する", (d, which) -> {
                    editor.putBoolean("rateclicked", true).commit();
                    try {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    } catch (ActivityNotFoundException ignored) {
                    }
                })
                .setNeutralButton("後で", (d, which) ->
                        editor.putLong("date_reminder_pressed", System.currentTimeMillis()).commit())
                .setNegativeButton("いいえ", (d, which) -> editor.putBoolean("dontshow", true).commit())
                .create();
        dialog.show();
        return dialog;
    }
}
