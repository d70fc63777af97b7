/*
 * Keeps the dialog's date-time text in step when the user changes the time picker. It formats the
 * picker's date with the hour and minute given to the callback, and shows an empty text if
 * formatting fails.
 */
package app.search.time;

import android.text.Spannable;
import android.text.SpannableString;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.holiday.CalendarFormatter;

import java.text.ParseException;

public final class TimeChangedHandler implements TimePicker.OnTimeChangedListener {
    public final TextView resultView;
    public final SearchFragment fragment;
    public final DatePicker datePicker;

    public TimeChangedHandler(SearchFragment fragment, DatePicker datePicker, TextView resultView) {
        this.fragment = fragment;
        this.datePicker = datePicker;
        this.resultView = resultView;
    }

    /**
     * The date picker's month is zero-based and is raised by one for the formatter; the time comes
     * from the callback arguments, not from the dialog's TimeState.
     */
    @Override
    public final void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
        Spannable text;
        try {
            text = CalendarFormatter.formatDate(fragment.activity, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hourOfDay, minute, false);
        } catch (ParseException e) {
            e.printStackTrace();
            text = new SpannableString("");
        }
        resultView.setText(text);
    }
}
