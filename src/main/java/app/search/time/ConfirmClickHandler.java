/*
 * Applies the OK press of the date-time dialog to the search fragment. It takes the fragment out
 * of current-time mode and clears its minute offset. It then copies any typed hour and minute into
 * the time picker, builds the chosen moment from both pickers and refreshes the fragment's time
 * button.
 */
package app.search.time;

import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.util.Date;

/**
 * Holds the fragment and the two pickers of one dialog instance; a new handler is made each time
 * the dialog opens.
 */
public final class ConfirmClickHandler implements DialogInterface.OnClickListener {
    public final SearchFragment fragment;
    public final DatePicker datePicker;
    public final TimePicker timePicker;


    public ConfirmClickHandler(SearchFragment fragment, DatePicker datePicker, TimePicker timePicker) {
        this.fragment = fragment;
        this.datePicker = datePicker;
        this.timePicker = timePicker;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        fragment.useCurrentTime = false;
        fragment.offsetMinutes = 0;

        // Clearing focus on the pickers clears it on any focused field inside them, so that
        // field's focus-change listener runs before the pickers are read.
        datePicker.clearFocus();
        timePicker.clearFocus();

        // Both inputs exist only when the time picker exposed three text fields; their text is
        // then parsed and written into the picker, so typed digits win over the picker's own
        // value.
        if (fragment.hourInput != null && fragment.minuteInput != null) {
            timePicker.setCurrentHour(Integer.parseInt(fragment.hourInput.getText() + ""));
            timePicker.setCurrentMinute(Integer.parseInt(fragment.minuteInput.getText() + ""));
        }

        // The deprecated Date constructor takes the year minus 1900 and a zero-based month,
        // matching DatePicker's month; for example 2024, month 0, day 5 at 9:30 gives 5 January
        // 2024 09:30.
        fragment.selectedTime = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker.getCurrentHour(), timePicker.getCurrentMinute());

        fragment.updateTimeButton(fragment.selectedTime);
        fragment.lastTrainShifted = false;
    }
}
