/*
 * Base screen for a route search. It keeps a search time that either follows the clock, as now
 * plus offsetMinutes, or stays fixed, and it shows that time on a time button. A now button, ±5
 * minute buttons, a last-train radio and a date-time dialog all change the time, and the dialog's
 * handlers write straight into this fragment's public fields. fillSearchParams copies stations,
 * date, time and search type into a SearchRecord, while subclasses give the layout, take the
 * restored record and run the search. onCreateView sets rootView and activity, which every other
 * method here relies on.
 */
package app.search.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.holiday.CalendarFormatter;
import app.station.HistoryStore;
import app.station.StationHistory;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.ThemedAlertDialogBuilder;
import route.SearchRecord;

public abstract class SearchFragment extends Fragment implements TimeDialogHost {
    public View rootView;
    /**
     * The chosen moment; in current-time mode it is recomputed from the clock and offsetMinutes
     * whenever it is read for a search or for the dialog.
     */
    public Date selectedTime;
    public StationHistory dbHelper;
    public SQLiteDatabase database;
    /**
     * True while the time follows the clock; the time button then shows a relative label instead
     * of a date.
     */
    public boolean useCurrentTime;
    public FragmentActivity activity;
    /**
     * Minutes added to the clock in current-time mode, changed in steps of 5 by the ±5 buttons and
     * reset to 0 by the now button and by the dialog's OK.
     */
    public int offsetMinutes;
    /**
     * True only while checking last train has moved selectedTime back one day, so that unchecking
     * it moves the day forward again.
     */
    public boolean lastTrainShifted;
    /**
     * View of the most recently opened date-time dialog, replaced each time the dialog opens;
     * FocusChangeHandler reaches the dialog's date text through it.
     */
    public View dialogView;
    /**
     * Hour and minute fields of the dialog's time picker; set only when the picker exposes three
     * fields, and read by ConfirmClickHandler.
     */
    public EditText hourInput;
    public EditText minuteInput;
    public boolean engineChanged;
    /** A history row id to fill the form from when the page opens, or -1 for the last search. */
    public int initialIndex = -1;

    /**
     * Depth-first walk that adds EditTexts in child order; an EditText is added without looking
     * inside it, and a view that is not a ViewGroup adds nothing.
     */
    public static void collectEditTexts(View view, ArrayList<EditText> editTexts) {
        try {
            ViewGroup viewGroup = (ViewGroup) view;
        } catch (ClassCastException e) {
            return;
        }
        ViewGroup viewGroup = (ViewGroup) view;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof EditText) {
                EditText editText = (EditText) child;
                editTexts.add(editText);
            } else {
                collectEditTexts(child, editTexts);
            }
        }
    }

    /**
     * Does nothing while NorikaeViewer reports the keyboard as shown; otherwise moves focus to the
     * llBasic section if the layout has one.
     */
    public final void focusBasicSection() {
        if (NorikaeViewer.keyboardVisible) return;
        View llBasic = rootView.findViewById(R.id.llBasic);
        if (llBasic != null) llBasic.requestFocus();
    }

    @Override
    public final View getDialogView() {
        return dialogView;
    }

    /**
     * Takes the date from the picker, raising its zero-based month by one, and the time from the
     * dialog's TimeState, not from the picker; a ParseException gives an empty text.
     */
    public final Spannable formatDateTime(DatePicker datePicker, TimeState state) {
        Spannable text;
        try {
            text = CalendarFormatter.formatDate(activity, datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), state.hour, state.minute, false);
        } catch (ParseException e) {
            e.printStackTrace();
            text = new SpannableString("");
        }
        return text;
    }

    /**
     * Subclasses can override this to give another layout; the layout must hold every id that
     * onCreateView and onResume look up.
     */
    public int getLayoutResId() {
        return R.layout.search_main_yahoo;
    }

    /**
     * Looks up a station id by name; the last match wins, -1 if none.
     */
    public final int findStationId(String name) {
        // Each row of the cursor overwrites stationId, and the _id text is parsed as an int, so an
        // id that is not numeric throws NumberFormatException.
        Cursor cursor = database.query("station_master", new String[]{"_id", "st_name"}, "st_name MATCH ?", new String[]{name},
                null, null, null);
        int columnIndex = cursor.getColumnIndex("_id");
        int stationId;
        if (cursor.moveToFirst()) {
            do {
                stationId = Integer.parseInt(cursor.getString(columnIndex));
            } while (cursor.moveToNext());
        } else {
            stationId = -1;
        }
        cursor.close();
        return stationId;
    }

    /**
     * Called with the last saved search record when the view is created.
     *
     * @param record the saved search record
     */
    public void onSearchParamsReady(SearchRecord record) {
    }

    /**
     * Fill common search parameters from current UI state.
     *
     * @param record         the SearchRecord to populate
     * @param onStationName  station name for "on" field
     * @param offStationName station name for "off" field
     * @param bySstationName via station name
     */
    public void fillSearchParams(SearchRecord record, String onStationName,
                                 String offStationName, String bySstationName) {
        // The date and time are set before the search type is read, and a last-train search from
        // the current time may then move the date back again.
        record.onStation = onStationName;
        record.setOffStation(offStationName);
        record.byStation = bySstationName;
        // In current-time mode the time is taken now; at 10:00 with offsetMinutes -10 the record
        // gets 09:50.
        if (useCurrentTime) {
            selectedTime = new Date(new Date().getTime() + offsetMinutes * 60000);
        }
        // Date gives a year minus 1900 and a zero-based month, so both are raised to what the
        // record takes.
        record.setDate(selectedTime.getYear() + 1900, selectedTime.getMonth() + 1, selectedTime.getDate());
        record.setTime(selectedTime.getHours(), selectedTime.getMinutes());

        RadioGroup radioGroupSearchType = rootView.findViewById(R.id.radioGroupSearchType);
        // If none of the three radios is checked, the type stays 0, a departure search.
        int type = 0;
        switch (radioGroupSearchType.getCheckedRadioButtonId()) {
            case R.id.radioDeparture:
                type = 0;
                break;
            case R.id.radioArrival:
                type = 1;
                break;
            case R.id.radioLsatTrain:
                type = 2;
                break;
        }
        // For a last-train search from the current time before 03:00, the search takes the day
        // before. A fixed time was already moved back a day when last train was checked.
        if (type == 2 && useCurrentTime && selectedTime.getHours() < 3) {
            // Moving back three hours only changes the date; from 01:30 on the 5th the date
            // becomes the 4th, while the record's time stays 01:30 and selectedTime itself now
            // reads 22:30 on the 4th.
            selectedTime = new Date(selectedTime.getTime() - 3 * 60 * 60 * 1000L);
            record.setDate(selectedTime.getYear() + 1900, selectedTime.getMonth() + 1, selectedTime.getDate());
        }
        record.searchType = type;
    }

    /**
     * Runs the search when the search button is pressed.
     */
    public abstract void performSearch();

    /**
     * Builds the screen and wires every time control, then fills the form from a saved record.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutResId(), null, false);
        activity = getActivity();
        // Current-time mode with the present moment is the starting state, and updateTimeButton
        // needs rootView and activity, so both are set before it runs.
        selectedTime = new Date();
        useCurrentTime = true;
        updateTimeButton(selectedTime);
        Button currentTimeButton = rootView.findViewById(R.id.buttonChangeTimeToCurrent);
        currentTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns to current time with no offset and switches the search type back to
                // departure.
                useCurrentTime = true;
                offsetMinutes = 0;
                selectedTime = new Date();
                updateTimeButton(selectedTime);
                RadioGroup radioGroupSearchType = rootView.findViewById(R.id.radioGroupSearchType);
                if (radioGroupSearchType.getCheckedRadioButtonId() != R.id.radioDeparture) {
                    // lastTrainShifted is cleared before the radio changes, so the last-train
                    // listener that runs on the uncheck does not add a day to the fresh time.
                    lastTrainShifted = false;
                    radioGroupSearchType.check(R.id.radioDeparture);
                }
            }
        });

        Button button5MinBefore = rootView.findViewById(R.id.buttonChangeTimeMinus5);
        button5MinBefore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The offset and selectedTime both move, so the change holds in either mode; three
                // presses in current-time mode give -15 and a label reading 15 minutes earlier.
                offsetMinutes -= 5;
                selectedTime = new Date(selectedTime.getTime() - 5 * 60 * 1000L);
                updateTimeButton(selectedTime);
            }
        });

        Button button5MinAfter = rootView.findViewById(R.id.buttonChangeTimePlus5);
        button5MinAfter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the minus button with the opposite sign; the offset has no bound.
                offsetMinutes += 5;
                selectedTime = new Date(selectedTime.getTime() + 5 * 60 * 1000L);
                updateTimeButton(selectedTime);
            }
        });

        Button timeButton = rootView.findViewById(R.id.ButtonDate);

        timeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Each press builds a new dialog with its own pickers, TimeState and handlers.
                AlertDialog.Builder builder = new ThemedAlertDialogBuilder(activity);
                builder.setTitle(R.string.TimePickerTitle);

                LayoutInflater inflater = LayoutInflater.from(activity);
                dialogView = inflater.inflate(R.layout.date_time_picker, null);

                TextView dialogDateText = dialogView.findViewById(R.id.textViewDialogDate);
                TimePicker timePicker = dialogView.findViewById(R.id.timePicker1);
                DatePicker datePicker = dialogView.findViewById(R.id.datePicker1);
                timePicker.setIs24HourView(true);
                // Changing the time picker refreshes the dialog's date-time text through
                // TimeChangedHandler.
                timePicker.setOnTimeChangedListener(new TimeChangedHandler(SearchFragment.this, datePicker, dialogDateText));

                var dateChangedHandler = new DateChangedHandler(SearchFragment.this, timePicker, datePicker, dialogDateText);

                // Shared by the FocusChangeHandlers of this dialog only, and seeded from
                // selectedTime before the dialog is shown.
                TimeState state = new TimeState(0);

                // lastView carries over from the date fields to the time fields, so one focus
                // chain runs from the last date field into the first time field.
                EditText lastView = null;
                try {
                    ArrayList<EditText> editModes = new ArrayList<>();
                    // When the date picker exposes exactly three fields, they get fixed ids and a
                    // next-focus chain; any exception here is ignored and the dialog is built
                    // without the chain.
                    collectEditTexts(datePicker, editModes);

                    if (editModes.size() == 3) {
                        int[] ids = {
                                R.id.uniqueId4, R.id.uniqueId5, R.id.uniqueId6
                        };

                        for (int i1 = 0; i1 < editModes.size(); i1++) {
                            EditText editText = editModes.get(i1);
                            editText.setSelectAllOnFocus(true);
                            editText.setId(ids[i1]);

                            if (lastView != null) {
                                lastView.setNextFocusForwardId(editText.getId());
                                lastView.setNextFocusDownId(editText.getId());
                                lastView.setNextFocusRightId(editText.getId());
                            }
                            lastView = editText;
                        }
                    }
                } catch (Exception e) {
                }

                ArrayList<EditText> editTexts = new ArrayList<>();

                try {
                    collectEditTexts(timePicker, editTexts);
                } catch (Exception e) {
                }
                // When the time picker exposes three fields, only those holding digits are kept,
                // sorted by left edge, so the hour field comes before the minute field.
                if (editTexts.size() == 3) {
                    int[] ids = {
                            R.id.uniqueId1, R.id.uniqueId2, R.id.uniqueId3
                    };

                    final List<?> filtered = (List<?>) editTexts.stream().filter(new DigitsPredicate()).sorted(Comparator.comparingInt(View::getLeft)).collect(Collectors.toList());
                    editTexts.clear();
                    // The list is refilled in place because the same list object goes to every
                    // FocusChangeHandler, which uses a field's index in it to tell hour from
                    // minute.
                    editTexts.addAll((Collection<? extends EditText>) filtered);

                    minuteInput = editTexts.get(1);
                    hourInput = editTexts.get(0);

                    for (int i = 0; i < editTexts.size(); i++) {
                        EditText editText = editTexts.get(i);
                        editText.setSelectAllOnFocus(true);
                        editText.setId(ids[i]);

                        if (lastView != null) {
                            lastView.setNextFocusForwardId(editText.getId());
                            lastView.setNextFocusDownId(editText.getId());
                            lastView.setNextFocusRightId(editText.getId());
                        }
                        // The last field in the chain gets a Done action; every other field gets
                        // Next.
                        if (i == editTexts.size() - 1) {
                            editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                        } else {
                            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                        }
                        editText.setOnClickListener(new FieldClickHandler());
                        lastView = editText;
                        editText.setOnFocusChangeListener(new FocusChangeHandler(SearchFragment.this, editTexts, state, datePicker, timePicker));
                    }
                }

                builder.setView(dialogView);
                builder.setPositiveButton(R.string.ok, new ConfirmClickHandler(SearchFragment.this, datePicker, timePicker));

                builder.setNegativeButton(R.string.cancel, null);
                Dialog dialog = builder.create();

                // In current-time mode the pickers open on now plus the offset; with offsetMinutes
                // 5 at 12:00 they show 12:05.
                if (useCurrentTime) {
                    selectedTime = new Date(new Date().getTime() + offsetMinutes * 60000);
                }
                timePicker.setIs24HourView(true);
                timePicker.setCurrentHour(selectedTime.getHours());
                timePicker.setCurrentMinute(selectedTime.getMinutes());

                state.hour = selectedTime.getHours();
                state.minute = selectedTime.getMinutes();

                Calendar calendar = Calendar.getInstance();
                // Only year, month and day are set on the Calendar, and only those are read back
                // for the date picker, whose init also attaches the date listener.
                calendar.set(selectedTime.getYear() + 1900, selectedTime.getMonth(), selectedTime.getDate());
                datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), dateChangedHandler);

                dialog.show();
                // The dialog text is filled from the picker date and the seeded TimeState, so it
                // shows selectedTime when the dialog opens.
                dialogDateText.setText(formatDateTime(datePicker, state));
            }
        });

        dbHelper = StationHistory.getInstance(activity);

        RadioButton radioLsatTrain = rootView.findViewById(R.id.radioLsatTrain);
        radioLsatTrain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking last train before 03:00 moves selectedTime back one whole day;
                    // 01:00 on the 5th becomes 01:00 on the 4th, and the flag records that the
                    // move happened.
                    if (selectedTime.getHours() < 3) {
                        selectedTime.setTime(selectedTime.getTime() - 24 * 60 * 60 * 1000);
                        updateTimeButton(selectedTime);
                        lastTrainShifted = true;
                    } else {
                        lastTrainShifted = false;
                    }
                } else {
                    // Unchecking adds the day back only if checking had moved it, so a time at or
                    // after 03:00 is not moved.
                    if (lastTrainShifted) {
                        selectedTime.setTime(selectedTime.getTime() + 24 * 60 * 60 * 1000);
                    }
                }
                // Runs in every branch, since the button shows a date only while last train is
                // checked.
                updateTimeButton(selectedTime);
            }
        });

        // Restore the last saved search record, if any
        HistoryStore store = HistoryStore.getInstance(activity);
        // The row the page was opened for, else the last saved record of its engine: 1 for
        // SecondarySearchFragment (Yahoo) and 2 otherwise.
        SearchRecord lastRecord = initialIndex >= 0 ? store.getHistory(initialIndex)
                : store.findByEngineId(this instanceof SecondarySearchFragment ? 1 : 2);
        // Without a record the form keeps its defaults of current time and departure.
        if (lastRecord != null) {
            // A row opened from history brings its own date and time.
            if (initialIndex >= 0) useCurrentTime = false;
            onSearchParamsReady(lastRecord);
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Any search button added on an earlier resume is removed first, so returning to the page
        // does not add a second one.
        ImageButton searchButtonOld = rootView.findViewById(R.id.buttonSearch);
        if (searchButtonOld != null) {
            ViewGroup parent = (android.view.ViewGroup) searchButtonOld.getParent();
            parent.removeView(searchButtonOld);
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // The stored position is 1 for the start of the station input row, 2 for its end or 3 for
        // the bottom of the root layout, with 3 by default.
        String string = prefs.getString(getString(R.string.pref_key_search_button_position), "3");
        int i = Integer.parseInt(string);

        ImageButton searchButton = null;
        LayoutInflater localInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        switch (i) {
            case 1: {
                LinearLayout llStationInputs = rootView.findViewById(R.id.llStationInputs);
                // Inflating with a parent attaches the button at the end of that parent; position
                // 1 then moves it to index 0.
                localInflater.inflate(R.layout.search_button_rl, llStationInputs);
                searchButton = llStationInputs.findViewById(R.id.buttonSearch);
                llStationInputs.removeView(searchButton);
                llStationInputs.addView(searchButton, 0);
                break;
            }
            case 2: {
                LinearLayout llStationInputs = rootView.findViewById(R.id.llStationInputs);
                localInflater.inflate(R.layout.search_button_rl, llStationInputs);
                searchButton = llStationInputs.findViewById(R.id.buttonSearch);
                break;
            }
            case 3: {
                RelativeLayout layoutRoot = rootView.findViewById(R.id.SearchMainLayoutRoot);
                localInflater.inflate(R.layout.search_button_bottom, layoutRoot);
                searchButton = layoutRoot.findViewById(R.id.buttonSearch);
                break;
            }
        }

        // The listener is set again on each resume because the button was inflated anew.
        searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SearchFragment.this.performSearch();
            }
        });
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting to the main looper runs the focus change after onViewCreated has returned
        // instead of during it.
        new Handler(Looper.getMainLooper()).post(this::focusBasicSection);
    }

    /**
     * The parameter shadows the field, so callers choose which Date is shown; the layout is
     * switched between full width in current-time mode and wrap-content otherwise.
     */
    public final void updateTimeButton(Date selectedTime) {
        try {
            SpannableStringBuilder text;
            RadioButton radioLsatTrain = rootView.findViewById(R.id.radioLsatTrain);
            if (radioLsatTrain.isChecked()) {
                // With last train checked only the date is shown, so -1 is passed for the hour and
                // the minute.
                text = CalendarFormatter.formatDate(activity, selectedTime.getYear() + 1900, selectedTime.getMonth() + 1, selectedTime.getDate(), -1, -1, true);
            } else if (useCurrentTime) {
                text = new SpannableStringBuilder();
                // The relative label uses the offset alone; -10 gives the text for 10 minutes
                // earlier and 0 gives the text for now.
                if (offsetMinutes > 0) {
                    text.append("今から " + offsetMinutes + "分後");
                } else if (offsetMinutes < 0) {
                    text.append("今から " + offsetMinutes * -1 + "分前");
                } else {
                    text.append("現在");
                }
            } else {
                text = CalendarFormatter.formatDate(activity, selectedTime.getYear() + 1900, selectedTime.getMonth() + 1, selectedTime.getDate(), selectedTime.getHours(), selectedTime.getMinutes(), true);
            }

            Button timeButton = rootView.findViewById(R.id.ButtonDate);
            LinearLayout linearLayout = rootView.findViewById(R.id.LinearLayoutTimeSetting);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) timeButton.getLayoutParams();
            if (useCurrentTime) {
                params.width = LinearLayout.LayoutParams.MATCH_PARENT;
            } else {
                params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            }
            linearLayout.requestLayout();
            timeButton.setLayoutParams(params);

            timeButton.setText(text);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hour and minute committed from the dialog's fields, shared between its focus handlers. The
     * one-argument constructor's argument is not used.
     */
    public static final class TimeState {
        /**
         * Written by FocusChangeHandler and read by formatDateTime; seeded from selectedTime when
         * the dialog opens.
         */
        public int hour;
        public int minute;

        public TimeState(int ignored) {
        }

        public TimeState(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }
    }


}
