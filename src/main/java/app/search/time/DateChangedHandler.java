/*
 * Keeps the dialog's date-time text in step when the user changes the date picker. It joins the
 * picker's date with the time picker's current hour and minute, formats them with
 * CalendarFormatter and shows the result, or an empty text if formatting fails.
 */
package app.search.time;

import android.text.Spannable;
import android.text.SpannableString;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import app.holiday.CalendarFormatter;

import java.text.ParseException;

public final class DateChangedHandler implements DatePicker.OnDateChangedListener {
    public final TextView resultView;
    public final TimePicker timePicker;
    public final SearchFragment fragment;
    public final DatePicker datePicker;

    public DateChangedHandler(SearchFragment fragment, TimePicker timePicker, DatePicker datePicker, TextView resultView) {
        this.fragment = fragment;
        this.timePicker = timePicker;
        this.datePicker = datePicker;
        this.resultView = resultView;
    }

    /**
     * The date arguments of the callback are not used; the date is read back from the picker, and
     * its zero-based month is raised by one for the formatter, so month 11 becomes 12.
     */
    @Override
    public final void onDateChanged(DatePicker view, int year, int month, int day) {
        // The time comes from the time picker itself, not from the hour and minute that the
        // dialog's focus handlers keep.
        int hour = timePicker.getCurrentHour();
        int minute = timePicker.getCurrentMinute();

        Spannable text;
        try {
            text = CalendarFormatter.formatDate(fragment.activity, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), hour, minute, false);
        } catch (ParseException e) {
            e.printStackTrace();
            text = new SpannableString("");
        }
        resultView.setText(text);
    }
}
