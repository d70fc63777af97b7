/*
 * A notice dialog with a check box that, once ticked, keeps it from showing again. The check box
 * writes its state under prefKey in default shared preferences, OK only dismisses, and show() does
 * nothing while that preference is true. A key with no stored value reads as false, so a new key
 * shows the dialog.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import jp.ne.telriro.ccice.norikae.R;

public final class NotificationDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    public final String prefKey;
    public final Context context;
    /**
     * The content view is set first, because findViewById needs it to find the check box, message
     * and button.
     */
    public NotificationDialog(@NonNull FragmentActivity context, String message, String title, String key) {
        super(context);
        setContentView(R.layout.notification_dialog);
        setTitle(title);
        CheckBox checkBox = (CheckBox)findViewById(R.id.cbConfirm);
        checkBox.setOnCheckedChangeListener(this);
        TextView textView = (TextView)findViewById(R.id.tvMessage);
        textView.setText(message);
        Button buttonOK = (Button)findViewById(R.id.btnOK);
        buttonOK.setOnClickListener(this);
        this.context = context;
        prefKey = key;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Unticking writes false, so the dialog shows again the next time show() is called.
        editor.putBoolean(prefKey, b);
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        dismiss();
    }

    @Override
    public void show()
    {
        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String key1 = this.prefKey;
        boolean b = pref.getBoolean(key1, false);
        if (!b) {
            super.show();
        }
    }
}
