/*
 * Commits the dialog's typed hour and minute fields when they lose focus, and selects a field's
 * whole text when it gains focus. All fields of one dialog share the same field list, TimeState
 * and pickers. The hour field only stores its value, while the minute field also writes the stored
 * hour and minute into the time picker and refreshes the dialog's date-time text. Text that does
 * not parse as a number resets that part to zero.
 */
package app.search.time;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import java.util.ArrayList;

import jp.ne.telriro.ccice.norikae.R;

public final class FocusChangeHandler implements View.OnFocusChangeListener {
    public final TimeDialogHost fragment;
    public final ArrayList editTexts;
    public final SearchFragment.TimeState state;
    public final DatePicker datePicker;
    public final TimePicker timePicker;


    public FocusChangeHandler(TimeDialogHost fragment, ArrayList editTexts, SearchFragment.TimeState state, DatePicker datePicker, TimePicker timePicker) {
        this.fragment = fragment;
        this.editTexts = editTexts;
        this.state = state;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        EditText editText = (EditText) view;
        // Selecting the whole text on focus lets a new number replace the old one; an empty field
        // is left alone.
        if (hasFocus) {
            if (editText.getText().length() > 0) {
                editText.setSelection(0, editText.getText().length());
            }
        } else {
            int index = editTexts.indexOf(view);
            // The field's position in the shared list [hour, minute] decides the target: 0 sets the
            // hour, 1 sets the minute and pushes both into the picker, any other position changes
            // nothing.
            switch (index) {
                case 0: {
                    try {
                        // The hour is parsed and stored, but the picker is not set here; the
                        // picker gets it when the minute field is committed.
                        state.hour = Integer.parseInt(editText.getText() + "");
                        ((TextView) (fragment.getDialogView()).findViewById(R.id.textViewDialogDate)).setText(fragment.formatDateTime(datePicker, state));
                    } catch (NumberFormatException e) {
                        // On text that is not a number, both the picker hour and the stored hour
                        // become 0, and the dialog text is not refreshed.
                        timePicker.setCurrentHour(0);
                        state.hour = 0;
                    }
                    break;
                }
                case 1: {
                    try {
                        state.minute = Integer.parseInt(editText.getText() + "");
                        // The stored hour is written together with the minute, so an hour typed
                        // earlier reaches the picker only at this point.
                        timePicker.setCurrentHour(state.hour);
                        timePicker.setCurrentMinute(state.minute);
                        ((TextView) (fragment.getDialogView()).findViewById(R.id.textViewDialogDate)).setText(fragment.formatDateTime(datePicker, state));
                    } catch (NumberFormatException e) {
                        // On text that is not a number, both the picker minute and the stored
                        // minute become 0.
                        timePicker.setCurrentMinute(0);
                        state.minute = 0;
                    }
                    break;
                }
            }


        }
    }
}
