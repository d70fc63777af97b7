/*
 * Shows a preference dialog whose body is a plain text view holding the preference's dialog
 * message. onCreateDialogView inflates simple_dialog_preference and copies getDialogMessage() into
 * tvMessage, and onBindView adds nothing beyond the base class. Subclasses such as the
 * refresh-cache preference add the handling of the result.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import jp.ne.telriro.ccice.norikae.R;

/**
 * 汎用のダイアログ。
 */
public class SimpleDialogPreference extends DialogPreference {

    public SimpleDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onBindView(View view) {

        super.onBindView(view);
    }

    @Override
    public View onCreateDialogView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.simple_dialog_preference, null);
        TextView tv = (TextView) v.findViewById(R.id.tvMessage);
        // The message is read each time the dialog view is built, so a changed message appears the
        // next time the dialog opens.
        tv.setText(getDialogMessage());
        return v;
    }

}
