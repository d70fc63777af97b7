/*
 * A ListPreference whose dialog body is a plain TextView showing the dialogMessage attribute from
 * its XML declaration.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ListPreferenceWithMessage extends ListPreference {

    public final Context context;
    public final String dialogMessage;

    public ListPreferenceWithMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // getAttributeValue with a null namespace only matches an attribute written without a
        // namespace prefix.
        dialogMessage = attrs.getAttributeValue(null, "dialogMessage");
    }

    @Override
    public View onCreateDialogView() {
        TextView message = new TextView(context);

        message.setText(dialogMessage);
        // Padding is in pixels: 10 on the left and right and 10 / 2 = 5 on the top and bottom.
        int padding = 10;
        message.setPadding(padding, padding / 2, padding, padding / 2);

        return message;
    }
}
