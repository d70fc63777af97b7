/*
 * Two calls give a host-independent handler the dialog's view and a display text built from a
 * DatePicker and a TimeState.
 */
package app.search.time;

import android.text.Spannable;
import android.view.View;
import android.widget.DatePicker;

/**
 * A screen with the date and time dialog whose typed fields FocusChangeHandler serves:
 * SearchFragment, or the older version's BaseSearchConfigActivity.
 */
public interface TimeDialogHost {
    /** The open dialog's view, which holds its summary text. */
    View getDialogView();

    Spannable formatDateTime(DatePicker datePicker, SearchFragment.TimeState state);
}
