/*
 * Keeps the search date and time for a route search screen and turns it into a SearchRecord.
 * currentDate holds the chosen moment; useNow and offsetMinutes say whether it is "now plus N
 * minutes" or a fixed time, and lastTrainShifted remembers a one-day shift made when the
 * last-train option is picked. The buttons, the radio group and two date-time dialogs all write
 * these fields, and updateTimeLabel redraws the date button after each change. A shared preference
 * picks between the platform picker dialog and a wheel dialog, and a checkbox inside each dialog
 * switches to the other. onCreate wires the listeners, then hands the last saved record to
 * onSearchParams; onResume places the search button, which calls the subclass's onSearch;
 * fillSearchParams reads the final state.
 */
package jp.ne.telriro.ccice.norikae.singlesearch;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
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

import androidx.fragment.app.FragmentActivity;

import app.holiday.CalendarFormatter;
import app.search.time.DayWheelAdapter;
import app.search.time.FieldClickHandler;
import app.search.time.FocusChangeHandler;
import app.search.time.SearchFragment;
import app.search.time.TimeDialogHost;
import app.station.HistoryStore;
import app.station.StationHistory;
import route.SearchRecord;

import wheels.ui.widget.WheelChangeListener;
import wheels.ui.widget.adapter.NumericWheelAdapter;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import jp.ne.telriro.ccice.norikae.R;

import kankan.wheel.widget.WheelView;

/**
 * 探索設定画面の基底
 * 主に日時設定のロジックなど、探索サイト間で共通のロジック
 */
public abstract class BaseSearchConfigActivity extends FragmentActivity implements TimeDialogHost {

	public Context context;
	/**
	 * Only queried here, by findStationCode, so it must be opened before that method is called.
	 */
	public SQLiteDatabase stationDb;
	/**
	 * The moment shown on the date button. While useNow is true it goes stale, so showTimeDialog
	 * and fillSearchParams rebuild it from the clock plus offsetMinutes.
	 */
	public Date currentDate;
	// Time Setting Dialog
	public EditText hourInput;
	/**
	 * hourInput and minuteInput are the hour and minute text fields inside the TimePicker, found
	 * by setupFocusOrder. They stay null unless exactly two fields were found.
	 */
	public EditText minuteInput;
	public StationHistory searchManager;
	/**
	 * 終電選択時に日付を前日に戻したかどうか
	 */
	public boolean lastTrainShifted;
	public boolean unusedFlag;
	/**
	 * True means the search time is relative to the clock. onCreate and the "now" button set it;
	 * the OK button of either dialog clears it.
	 */
	public boolean useNow;
	/**
	 * Minutes added to the clock time, in steps of 5. For example +5, +5, -5 gives 5 and the label
	 * "今から 5分後". The "now" button and both dialog OK buttons reset it to 0.
	 */
	public int offsetMinutes;

	/**
	 * Root view of the most recent platform picker dialog, returned by getDialogView.
	 * showWheelDialog uses a local variable of the same name, so it does not change this field.
	 */
	public View dialogView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The layout id comes from the "layout_id" intent extra. That layout must contain every
		// view id looked up below, because the casts and calls assume findViewById finds them.
		setContentView(getIntent().getExtras().getInt("layout_id"));

		// 日時設定
		currentDate = new Date();
		// offsetMinutes starts at its default of 0, so the first label reads "現在".
		useNow = true;
		// updateTimeLabel reads the radio button and the date button, so it may only run after
		// setContentView.
		updateTimeLabel(currentDate);
		((Button)findViewById(R.id.buttonChangeTimeToCurrent)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns to relative mode with no offset and takes a fresh clock time.
				useNow = true;
				offsetMinutes = 0;
				setDateTime(new Date());
				RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radioGroupSearchType);
				// check() on the departure button unchecks the last-train button and fires its
				// listener. lastTrainShifted is cleared first so that listener does not add 24
				// hours to the fresh time.
				if (radioGroup.getCheckedRadioButtonId() != R.id.radioDeparture) {
					// 出発以外が選択されていたら出発に戻す
					lastTrainShifted = false;
					radioGroup.check(R.id.radioDeparture);
				}
			}
		});

		((Button)findViewById(R.id.buttonChangeTimeMinus5)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The offset and currentDate move together by 300000 ms, so the label and the
				// stored time agree.
				offsetMinutes -= 5;
				currentDate = new Date(currentDate.getTime() - 1000 * 60 * 5);
				updateTimeLabel(currentDate);
			}
		});

		((Button)findViewById(R.id.buttonChangeTimePlus5)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				offsetMinutes += 5;
				currentDate = new Date(currentDate.getTime() + 1000 * 60 * 5);
				updateTimeLabel(currentDate);
			}
		});

		((Button)findViewById(R.id.ButtonDate)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker();
			}
		});

		searchManager = StationHistory.getInstance(this);

		((RadioButton)findViewById(R.id.radioLsatTrain)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			/**
			 * 終電を選択した場合に、現在の時刻が0～3時の間なら前日に戻し、選択解除時に24時間進めて元に戻す。
			 * @param buttonView
			 * @param isChecked
			 */
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					// Times before 3 o'clock count as the previous day for the last train. For
					// example, 01:30 on the 10th becomes 01:30 on the 9th, and the flag records
					// the shift.
					if (currentDate.getHours() < 3) {
						currentDate.setTime(currentDate.getTime() - 1000 * 3600 * 24);
						lastTrainShifted = true;
						updateTimeLabel(currentDate);
					} else {
						lastTrainShifted = false;
					}
				} else {
					// 前日に戻していた場合は24時間進める
					if (lastTrainShifted) {
						// Adds the day back only if this listener removed it. A fixed time picked
						// in a dialog clears the flag, so such a time is never moved.
						currentDate.setTime(currentDate.getTime() + 1000 * 3600 * 24);
					}
				}
				// Needed even when nothing was shifted, because checking last train changes the
				// label to the date-only form.
				updateTimeLabel(currentDate);
			}
		});

		// The last saved search of engine 1 for YahooSearchActivity, 2 for JorudanSearchActivity and
		// 0 for every other subclass. It is applied last, after all listeners are set.
		SearchRecord sp = HistoryStore.getInstance(getApplicationContext()).findByEngineId(this instanceof YahooSearchActivity ? 1 : this instanceof JorudanSearchActivity ? 2 : 0);
		// With no saved record the defaults set above stay in place; the base onSearchParams does
		// nothing.
		if (sp != null) {
			onSearchParams(sp);
		}
	}

	/**
	 * Called by the search button that onResume places.
	 */
	public abstract void onSearch();

	/**
	 * Hook for restoring a saved search; subclasses override it.
	 */
	public void onSearchParams(SearchRecord sp) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// onResume runs every time the screen returns to the front, so the button from the
		// previous run is removed before a new one is inflated.
		ImageButton b = (ImageButton) findViewById(R.id.buttonSearch);
		if (b != null) {
			ViewGroup vg = (ViewGroup) b.getParent();
			vg.removeView(b);
		}

		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The preference is stored as a string and defaults to "3". Only 1, 2 and 3 assign
		// buttonSearch, and the listener set after the switch needs one of them; a non-numeric
		// value makes parseInt throw.
		int buttonLocation = Integer.parseInt(sp.getString(getString(R.string.pref_key_search_button_position), "3"));

		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		ImageButton buttonSearch = null;
		switch (buttonLocation) {
			case 1:
				ViewGroup vg = (LinearLayout) findViewById(R.id.llStationInputs);
				// Inflating with a root attaches the button layout to vg as its last child, so
				// vg.findViewById finds the new button.
				layoutInflater.inflate(R.layout.search_button_rl, vg);
				buttonSearch = (ImageButton) vg.findViewById(R.id.buttonSearch);
				// For position 1 the button is moved from the end of the station row to index 0,
				// in front of the inputs.
				vg.removeView(buttonSearch);
				vg.addView(buttonSearch, 0);
				break;
			case 2:
				vg = (LinearLayout) findViewById(R.id.llStationInputs);
				layoutInflater.inflate(R.layout.search_button_rl, vg);
				buttonSearch = (ImageButton) vg.findViewById(R.id.buttonSearch);
				break;
			case 3:
				// Position 3 needs the screen root to be a RelativeLayout; the button layout is
				// added there.
				vg = (RelativeLayout) findViewById(R.id.SearchMainLayoutRoot);
				layoutInflater.inflate(R.layout.search_button_bottom, vg);
				buttonSearch = (ImageButton) vg.findViewById(R.id.buttonSearch);
				break;
		}
		buttonSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BaseSearchConfigActivity.this.onSearch();
			}
		});
	}


	
	// Time Picker Callback

	public final Spannable formatWheelValue(final WheelPickerViews object) {
		// Turns the wheels' current positions into a Calendar and formats it with a 1-based month.
		// A ParseException gives an empty label instead of failing the dialog.
		final Calendar cal = object.buildCalendar();

		Spannable dateTime;
		try {
			dateTime = CalendarFormatter.formatDate(getApplicationContext(), cal.get(Calendar.YEAR), cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), false);
		} catch (ParseException e) {
			e.printStackTrace();
			dateTime = new SpannableString("");
		}

		return dateTime;
	}

	/**
	 * The wheel preference defaults to false, so the platform picker dialog is used until a
	 * dialog's checkbox stores true.
	 */
	public void showPicker() {
		final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		final boolean wheelMode = sp.getBoolean(PREF_KEY_USE_WHEEL_PICKER, false);
		if (wheelMode) {
			showWheelDialog();
		} else {
			showTimeDialog();
		}
	}

	/**
	 * ホイール表示を使うかどうかの設定キー
	 */
	private static final String PREF_KEY_USE_WHEEL_PICKER = "use_wheel_picker";

	/**
	 * Builds the platform DatePicker and TimePicker dialog, starting from currentDate. The label
	 * inside the dialog follows every change, and OK stores the picked moment as a fixed time.
	 */
	public void showTimeDialog() {

		final AlertDialog.Builder builder = new AlertDialog.Builder(
                BaseSearchConfigActivity.this);
		builder.setTitle(R.string.TimePickerTitle);

		// TimePickerのカスタマイズ
		LayoutInflater inflater = LayoutInflater.from(BaseSearchConfigActivity.this);
		// Kept in the field so that getDialogView returns this dialog's view to TimeDialogHost
		// users.
		dialogView = inflater.inflate(R.layout.date_time_picker, null);
		final TextView dateLabel = (TextView)dialogView.findViewById(R.id.textViewDialogDate);
		final TimePicker timePicker = (TimePicker)dialogView.findViewById(R.id.timePicker1);
		final DatePicker datePicker = (DatePicker)dialogView.findViewById(R.id.datePicker1);

		// The 24-hour view keeps the hour in 0–23, the same range as Date.getHours used to seed
		// and read the picker.
		timePicker.setIs24HourView(true);

		final TimePicker.OnTimeChangedListener timeChangeListener = new TimePicker.OnTimeChangedListener() {
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				SearchFragment.TimeState pickedValue = new SearchFragment.TimeState(hourOfDay, minute);
				Spannable str = formatPickerTime(BaseSearchConfigActivity.this, datePicker, pickedValue);
				dateLabel.setText(str);
			}
		};
		timePicker.setOnTimeChangedListener(timeChangeListener);

		// This listener is not set here; datePicker.init registers it below, together with the
		// start date.
		final DatePicker.OnDateChangedListener dataChangeListener = new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				SearchFragment.TimeState pickedValue = new SearchFragment.TimeState(timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				Spannable str = formatPickerTime(BaseSearchConfigActivity.this, datePicker, pickedValue);
				dateLabel.setText(str);
			}
		};

		// Filled from currentDate just before the dialog is shown, and shared with the focus
		// handlers through setupFocusOrder.
		final SearchFragment.TimeState pickedTime = new SearchFragment.TimeState(0);

		// Finds hourInput and minuteInput, which the OK handler reads, and links keyboard focus
		// across the picker fields.
		setupFocusOrder(datePicker, timePicker, pickedTime);

		builder.setView(dialogView);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Confirming a dialog switches to a fixed time, so the offset no longer applies.
				useNow = false;
				offsetMinutes = 0;

				datePicker.clearFocus();
				timePicker.clearFocus();

				// 直接入力された時刻をピッカーに反映する
				if (hourInput != null && minuteInput != null) {
					// Copies the typed hour and minute into the picker so that text still being
					// edited is used. Both texts must parse as integers, or parseInt throws.
					int hour = Integer.parseInt("" + hourInput.getText());
					int minute = Integer.parseInt("" + minuteInput.getText());

					timePicker.setCurrentHour(hour);
					timePicker.setCurrentMinute(minute);
				}

				// The Date constructor takes the year minus 1900 and a 0-based month.
				// DatePicker.getMonth is also 0-based, so only the year is adjusted.
				currentDate = new Date(datePicker.getYear() - 1900, datePicker.getMonth(), datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(), timePicker.getCurrentMinute());
				updateTimeLabel(currentDate);
				// A fixed time was not shifted by the last-train listener, so unchecking last
				// train must not add a day to it.
				lastTrainShifted = false;
			}
		});
		// Cancel leaves currentDate, useNow and offsetMinutes unchanged.
		builder.setNegativeButton(R.string.cancel, null);
		final Dialog dialog = builder.create();

		CheckBox modeChange = (CheckBox)dialogView.findViewById(R.id.cbModeToWheelMode);
		CompoundButton.OnCheckedChangeListener wheelChangeListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor editor = sp.edit();

				editor.putBoolean(PREF_KEY_USE_WHEEL_PICKER, isChecked);
				// commit writes synchronously, so the preference is saved before the dialogs are
				// swapped. Unchecking here only stores false.
				editor.commit();

				if (isChecked) {
					dialog.dismiss();
					showWheelDialog();
				}
			}
		};

		modeChange.setOnCheckedChangeListener(wheelChangeListener);
		modeChange.setVisibility(View.VISIBLE);

		// 現在時刻基準の場合は、オフセットを加えた時刻にする
		if (useNow) {
			// In relative mode the dialog starts at the current clock plus the offset, not at the
			// time when the button was last pressed.
			currentDate = new Date(new Date().getTime() + 1000 * 60 * offsetMinutes);
		}

		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(currentDate.getHours());
		timePicker.setCurrentMinute(currentDate.getMinutes());

		pickedTime.hour = currentDate.getHours();
		pickedTime.minute = currentDate.getMinutes();

		Calendar cal = Calendar.getInstance();
		// Date.getYear counts from 1900 and Calendar does not, so 1900 is added back; both use
		// 0-based months.
		cal.set(currentDate.getYear() + 1900, currentDate.getMonth(), currentDate.getDate());
		// init sets the start date and installs the date listener in one call.
		datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dataChangeListener);

		dialog.show();

		// The label is set after show, from pickedTime, because no listener has fired yet.
		dateLabel.setText(formatDateTime(datePicker, pickedTime));
	}

	/**
	 * Builds a dialog of five cyclic wheels for year, month, day, hour and minute, starting from
	 * currentDate. A wheel that wraps past its end moves the next larger wheel, and OK stores the
	 * result as a fixed time.
	 */
	public void showWheelDialog() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				BaseSearchConfigActivity.this);
		builder.setTitle(R.string.TimePickerTitle);

		final LayoutInflater inflater = LayoutInflater.from(BaseSearchConfigActivity.this);
		final View dialogView = inflater.inflate(R.layout.date_time_picker_wheel, null);

		final TextView dateLabel = (TextView)dialogView.findViewById(R.id.textViewDialogDate);
		// Read only here, to position the wheels; currentDate itself is replaced only by the OK
		// handler.
		final Date srcCal = currentDate;

		final WheelView wheelYear = (WheelView)dialogView.findViewById(R.id.wheelYear);
		final WheelView wheelMonth = (WheelView)dialogView.findViewById(R.id.wheelMonth);
		final WheelView wheelDay = (WheelView)dialogView.findViewById(R.id.wheelDay);
		final WheelView wheelHour = (WheelView)dialogView.findViewById(R.id.wheelHour);
		final WheelView wheelMinute = (WheelView)dialogView.findViewById(R.id.wheelMinute);

		// Groups the five wheels so that buildCalendar can read all their positions together.
		final WheelPickerViews views = new WheelPickerViews(wheelYear, wheelMonth, wheelDay, wheelHour, wheelMinute);

		// Starts with 31 days. DayChangeListener and setMonthLimits change the maximum as the
		// month changes.
		final DayWheelAdapter dayAdapter = new DayWheelAdapter(context, 1, 31);

		// Turns a wrap of the cyclic day wheel into a change of month. It keeps the lengths of the
		// shown month and the month before it, and uses them to detect a wrap and to size the
		// wheel.
		class DayChangeListener implements WheelChangeListener {

			public int maxDateOfCurrentMonth;
			public int maxDateOfPreviousMonth;

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// Wheel items are 0-based, so adding 1 gives the day of the month.
				int oldDatePlusOne = oldValue + 1;
				int newDatePlusOne = newValue + 1;

				String message = "maxDateOfCurrentMonth=" + this.maxDateOfCurrentMonth
						+ ", maxDateOfPreviousMonth=" + this.maxDateOfPreviousMonth;

				// Forward wrap: the old day is among the last five of the current month and the
				// new day is 1–4. For example, in a 30-day month, 30 → 1 passes because 25 < 30 ≤
				// 30 and 1 < 5.
				if ((this.maxDateOfCurrentMonth - 5 < oldDatePlusOne) && (oldDatePlusOne <= this.maxDateOfCurrentMonth)
						&& (0 <= newDatePlusOne && newDatePlusOne < 5)) {
					// 月末から月初へ回ったので翌月へ送る
					final Calendar cal = views.buildCalendar();
					message = "old: cal.getMonth() = " + cal.get(Calendar.MONTH);
					message = "old: cal.getDate() = " + cal.get(Calendar.DATE);
					// buildCalendar rolls a day past the end of a month into the next month, so
					// the day is pinned to 15 before the month is moved.
					cal.set(Calendar.DATE, 15);// 15日に固定して月を動かす
					cal.add(Calendar.MONTH, 1);
					message = "new-current:cal.getMonth() = " + cal.get(Calendar.MONTH);
					// ここで次月に更新
					this.maxDateOfCurrentMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					// 前月更新
					cal.add(Calendar.MONTH, -1);
					// Moving back one month leaves "previous" as the month before the new current
					// one.
					message = "new-previoust:cal.getMonth() = " + cal.get(Calendar.MONTH);
					this.maxDateOfPreviousMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					// Scrolling the month wheel fires the month listener, which may roll the year
					// and calls setMonthLimits again.
					wheelMonth.scroll(1, 200);
					message = "new: maxDateOfCurrentMonth=" + this.maxDateOfCurrentMonth
							+ ", maxDateOfPreviousMonth=" + this.maxDateOfPreviousMonth;

				} else if (this.maxDateOfPreviousMonth - 5 < newDatePlusOne && newDatePlusOne <= this.maxDateOfPreviousMonth
						&& (0 <= oldDatePlusOne && oldDatePlusOne < 5)) {
					// 月初から月末へ回ったので前月へ戻す
					final Calendar cal = views.buildCalendar();
					// Backward wrap: the new day is among the last five of the previous month and
					// the old day is 1–4. For example, 1 → 31 after a 31-day month moves the month
					// back.
					message = "old: cal.getMonth() = " + cal.get(Calendar.MONTH);
					message = "old: cal.getDate() = " + cal.get(Calendar.DATE);
					cal.set(Calendar.DAY_OF_MONTH, 15);
					cal.add(Calendar.MONTH, -1);
					message = "new-current:cal.getMonth() = " + cal.get(Calendar.MONTH);
					// ここで前月
					this.maxDateOfCurrentMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					// 前月更新
					cal.add(Calendar.MONTH, -1);
					message = "new-previoust:cal.getMonth() = " + cal.get(Calendar.MONTH);
					// After going back a month, "previous" becomes the month two before the one
					// that was shown.
					this.maxDateOfPreviousMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

					wheelMonth.scroll(-1, 200);
					message = "new: maxDateOfCurrentMonth=" + this.maxDateOfCurrentMonth
							+ ", maxDateOfPreviousMonth=" + this.maxDateOfPreviousMonth;

				} else if (newDatePlusOne == 10) {
					// Passing day 10 or 20 changes the wheel length. This is the same split
					// setMonthLimits makes at day 15. Early in the month the wheel has the
					// previous month's length, so a backward wrap lands on that month's last day;
					// past day 20 it has the current month's length.
					dayAdapter.setMaxDay(this.maxDateOfPreviousMonth);
				} else if (newDatePlusOne == 20) {
					dayAdapter.setMaxDay(this.maxDateOfCurrentMonth);
				}
				dateLabel.setText(formatWheelTime(BaseSearchConfigActivity.this, views));

			}

			/**
			 * For example, day 10 of a month that follows a 31-day month gives the wheel 31 items.
			 * Day 20 of a 30-day month gives 30.
			 */
			public void setMonthLimits(Date targetDate) {
				final Calendar cal = Calendar.getInstance();
				cal.setTime(targetDate);
				this.maxDateOfCurrentMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				// Calendar.add clamps the day, so going back from the 31st still lands in the
				// previous month.
				cal.add(Calendar.MONTH, -1);
				this.maxDateOfPreviousMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

				if (targetDate.getDate() < 15) {
					// 月の前半なら前月の日数を使う
					dayAdapter.setMaxDay(this.maxDateOfPreviousMonth);
				} else {
					dayAdapter.setMaxDay(this.maxDateOfCurrentMonth);
				}

			}
		}

		final DayChangeListener dayListener = new DayChangeListener();

		// Despite its name this is the year wheel's change listener.
		final WheelChangeListener yearAdapter = new WheelChangeListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				final Calendar cal = views.buildCalendar();

				final int day = cal.get(Calendar.DATE);
				// A changed year can make the chosen day invalid. For example, February 29 in a
				// non-leap year rolls to March 1, so the day no longer matches the wheel and the
				// wheel is moved to February's last day, index 27.
				if (day != wheelDay.getCurrentItem() + 1) {// ホイールの項目は0始まり
					cal.set(Calendar.DAY_OF_MONTH, 15);
					// The calendar's month may have rolled, so it is set again from the wheel
					// before the month length is taken.
					cal.set(Calendar.MONTH, wheelMonth.getCurrentItem());
					final int targetItem = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
					wheelDay.setCurrentItem(targetItem);
				}
				// The calendar is rebuilt after the day correction so the month limits match what
				// the wheels now show.
				dayListener.setMonthLimits(views.buildCalendar().getTime());

				final Spannable str = formatWheelTime(BaseSearchConfigActivity.this, views);
				dateLabel.setText(str);
			}
		};

		final WheelChangeListener monthAdapter = new WheelChangeListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				final Calendar cal = views.buildCalendar();

				// 12月と1月をまたいだら年を送る
				if (9 < oldValue && oldValue <= 11 && 0 <= newValue && newValue < 2) {
					// Going from November or December to January or February moves the year
					// forward; going the other way moves it back. The year is also changed on the
					// local calendar so the day check below uses the year the wheel is scrolling
					// to.
					cal.add(Calendar.YEAR, 1);
					wheelYear.scroll(1, 200);
				} else if (9 < newValue && newValue <= 11 && 0 <= oldValue && oldValue < 2) {
					cal.add(Calendar.YEAR, -1);
					wheelYear.scroll(-1, 200);
				}

				final int day = cal.get(Calendar.DATE);
				if (day != wheelDay.getCurrentItem() + 1) {// ホイールの項目は0始まり
					cal.set(Calendar.DAY_OF_MONTH, 15);
					// Uses newValue because the month wheel may not yet report its new position.
					cal.set(Calendar.MONTH, newValue);
					final int targetItem = cal.getActualMaximum(Calendar.DAY_OF_MONTH) - 1;
					wheelDay.setCurrentItem(targetItem);
				}
				dayListener.setMonthLimits(views.buildCalendar().getTime());

				final Spannable str = formatWheelTime(BaseSearchConfigActivity.this, views);
				dateLabel.setText(str);
			}
		};

		final int startYear = 1900;
		final int endYear = 2100;
		final NumericWheelAdapter yearAdapterData = new NumericWheelAdapter(context, startYear, endYear, null);
		wheelYear.setViewAdapter(yearAdapterData);
		wheelYear.setCyclic(true);
		// The item index is the year minus 1900, the same value Date.getYear returns, and
		// buildCalendar adds 1900 back. The range 1900–2100 gives 201 items.
		wheelYear.setCurrentItem(srcCal.getYear());
		// Each listener is added after setCurrentItem, so positioning a wheel at the start does
		// not fire it.
		wheelYear.addChangingListener(yearAdapter);

		final NumericWheelAdapter monthAdapterData = new NumericWheelAdapter(context, 1, 12, null);
		wheelMonth.setViewAdapter(monthAdapterData);
		wheelMonth.setCyclic(true);
		// Both Date.getMonth and the item index are 0-based; the adapter shows 1–12.
		wheelMonth.setCurrentItem(srcCal.getMonth());
		wheelMonth.addChangingListener(monthAdapter);

		final Calendar now = Calendar.getInstance();
		final int maxDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);

		// 日数は月に応じて変わる
		final DayWheelAdapter dayAdapterData = dayAdapter;
		wheelDay.setViewAdapter(dayAdapterData);
		wheelDay.setCyclic(true);
		// Day items are 0-based, so the 1st is item 0.
		wheelDay.setCurrentItem(srcCal.getDate() - 1);
		// Sets the wheel length from the starting date before the day listener is attached.
		dayListener.setMonthLimits(srcCal);
		wheelDay.addChangingListener(dayListener);

		final NumericWheelAdapter hourAdapterData = new NumericWheelAdapter(context, 0, 23, null);
		wheelHour.setViewAdapter(hourAdapterData);
		wheelHour.setCyclic(true);
		wheelHour.setCurrentItem(srcCal.getHours());
		wheelHour.addChangingListener(new WheelChangeListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				final Spannable str = formatWheelTime(BaseSearchConfigActivity.this, views);
				dateLabel.setText(str);
			}
		});

		// "%02d" shows minutes with two digits, for example 5 as "05".
		final NumericWheelAdapter minuteAdapterData = new NumericWheelAdapter(context, 0, 59, "%02d");
		wheelMinute.setViewAdapter(minuteAdapterData);
		wheelMinute.setCyclic(true);
		wheelMinute.setCurrentItem(srcCal.getMinutes());
		wheelMinute.addChangingListener(new WheelChangeListener() {

			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				// 59分と0分をまたいだら時を送る
				if (50 < oldValue && oldValue <= 59 && 0 <= newValue && newValue < 10) {
					// Wrapping from 51–59 to 0–9 moves the hour forward, for example 58 → 2. The
					// reverse moves it back. An hour wrap does not move the day.
					wheelHour.scroll(1, 200);
				} else if (50 < newValue && newValue <= 59 && 0 <= oldValue && oldValue < 10) {
					wheelHour.scroll(-1, 200);
				}
				final Spannable str = formatWheelTime(BaseSearchConfigActivity.this, views);
				dateLabel.setText(str);
			}
		});

		builder.setView(dialogView);
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				useNow = false;
				offsetMinutes = 0;

				// Item indexes fit the Date constructor directly: the year index is already the
				// year minus 1900, and the month is 0-based. Only the day needs 1 added.
				currentDate = new Date(wheelYear.getCurrentItem(), wheelMonth.getCurrentItem(), wheelDay.getCurrentItem() + 1,
						wheelHour.getCurrentItem(), wheelMinute.getCurrentItem());
				updateTimeLabel(currentDate);
				lastTrainShifted = false;
			}
		});
		builder.setNegativeButton(R.string.cancel, null);
		final Dialog dialog = builder.create();

		final CheckBox modeChange = (CheckBox)dialogView.findViewById(R.id.cbModeToWheelMode);

		final CompoundButton.OnCheckedChangeListener wheelListener = new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
				final SharedPreferences.Editor editor = sp.edit();

				editor.putBoolean(PREF_KEY_USE_WHEEL_PICKER, isChecked);
				editor.commit();

				// In the wheel dialog, unchecking the box switches back to the platform dialog;
				// checking only stores true.
				if (!isChecked) {
					dialog.dismiss();
					showTimeDialog();
				}
			}
		};

		modeChange.setOnCheckedChangeListener(wheelListener);
		dialog.show();
		// The label is set once after show, because no wheel listener has fired yet.
		dateLabel.setText(formatWheelValue(views));
	}

	/**
	 * Static forwarders that let listeners built in the dialogs reach the instance formatters.
	 */
	public static Spannable formatPickerTime(final BaseSearchConfigActivity a, final DatePicker datePicker, final SearchFragment.TimeState pickedValue) {
		return a.formatDateTime(datePicker, pickedValue);
	}

	public static Spannable formatWheelTime(final BaseSearchConfigActivity a, final WheelPickerViews object) {
		return a.formatWheelValue(object);
	}

	public static class WheelPickerViews {

		public WheelPickerViews(final WheelView wheelYear, final WheelView wheelMonth, final WheelView wheelDay,
				final WheelView wheelHour, final WheelView wheelMinute) {
			this.wheelYear = wheelYear;
			this.wheelMonth = wheelMonth;
			this.wheelDay = wheelDay;
			this.wheelHour = wheelHour;
			this.wheelMinute = wheelMinute;

		}

		/**
		 * Converts wheel indexes to a Calendar: the year item plus 1900, a 0-based month, and the
		 * day item plus 1. set() is lenient, so a day past the month's end rolls over. Seconds and
		 * milliseconds keep the values from getInstance.
		 */
		public Calendar buildCalendar() {
			final Calendar cal = Calendar.getInstance();
			int year = this.wheelYear.getCurrentItem() + 1900;// 年のホイールは1900年始まり
			int month = this.wheelMonth.getCurrentItem();
			int day = this.wheelDay.getCurrentItem() + 1;
			int hour = this.wheelHour.getCurrentItem();
			int minute = this.wheelMinute.getCurrentItem();
			cal.set(year, month, day, hour, minute);

			return cal;
		}

		public WheelView wheelYear;
		public WheelView wheelMonth;
		public WheelView wheelDay;
		public WheelView wheelHour;
		public WheelView wheelMinute;

	}

	@Override
	public final View getDialogView() {
		// Null until showTimeDialog has run once.
		return dialogView;
	}

	@Override
	public final Spannable formatDateTime(final DatePicker datePicker, final SearchFragment.TimeState pickedValue) {
		// DatePicker months are 0-based and are passed as 1-based. The time comes from
		// pickedValue, not from the TimePicker, and a ParseException gives an empty label.
		Spannable dateTime;
		String str = "" + datePicker.getYear() + " " + datePicker.getMonth() + " " + datePicker.getDayOfMonth();
		try {
			dateTime = CalendarFormatter.formatDate(getApplicationContext(),
					datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(), pickedValue.hour, pickedValue.minute, false);
		} catch (ParseException e) {
			e.printStackTrace();
			dateTime = new SpannableString("");
		}
		return dateTime;
	}

	/**
	 * Gives the DatePicker's three inner text fields and the TimePicker's two fixed ids. It chains
	 * their next-focus links so the keyboard moves through the date fields, then the hour and the
	 * minute. The minute field finishes with DONE.
	 */
	public final void setupFocusOrder(final DatePicker datePicker, final TimePicker timePicker, final SearchFragment.TimeState pickedTime) {
		// 日付のフォーカス関連の調整
		EditText previousEditTxt = null;
		// Exceptions are ignored, so a picker without the expected fields keeps its default focus
		// order.
		try {
			ArrayList<EditText> designatedEditTexts = new ArrayList<EditText>();
			collectEditTexts(datePicker, designatedEditTexts);
			if (designatedEditTexts.size() == 3) {
				// Next-focus links refer to view ids, so each field gets a fixed resource id
				// first.
				int[] uids = new int[] {R.id.uniqueId3, R.id.uniqueId4, R.id.uniqueId5};

				for (int idx = 0; idx < designatedEditTexts.size(); idx++) {
					EditText elemEditText = designatedEditTexts.get(idx);
					elemEditText.setSelectAllOnFocus(true);
					elemEditText.setId(uids[idx]);

					// Forward, down and right focus all point to the next field.
					if (previousEditTxt != null) {
						previousEditTxt.setNextFocusForwardId(elemEditText.getId());
						previousEditTxt.setNextFocusDownId(elemEditText.getId());
						previousEditTxt.setNextFocusRightId(elemEditText.getId());
					}

					previousEditTxt = elemEditText;
				}
			}
		} catch (Exception e) {
		}

		// 時刻値のフォーカス関連の調整(日付の最後の欄から続けてつなぐ)
		ArrayList<EditText> timeEditTexts = new ArrayList<EditText>();
		try {
			collectEditTexts(timePicker, timeEditTexts);
		} catch (Exception e) {
		}

		// If the date fields were not found, previousEditTxt is still null and the hour field is
		// not linked from them. Otherwise the last date field leads to the hour.
		if (timeEditTexts.size() == 2) {
			int[] uids = new int[] {R.id.uniqueId1, R.id.uniqueId2};

			// Fields are collected in view-tree order; the first is taken as the hour and the
			// second as the minute.
			minuteInput = timeEditTexts.get(1);
			hourInput = timeEditTexts.get(0);

			for (int idx = 0; idx < timeEditTexts.size(); idx++) {

				EditText elemEditText = timeEditTexts.get(idx);

				elemEditText.setSelectAllOnFocus(true); // フォーカス時に全選択
				elemEditText.setId(uids[idx]);

				if (previousEditTxt != null) {
					// 次のフォーカス先を設定する
					previousEditTxt.setNextFocusForwardId(elemEditText.getId());
					previousEditTxt.setNextFocusDownId(elemEditText.getId());
					previousEditTxt.setNextFocusRightId(elemEditText.getId());
				}

				// 最終要素は完了、それ以外は次へ
				if (idx == timeEditTexts.size() - 1) {
					elemEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				} else {
					elemEditText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}

				elemEditText.setOnClickListener(new FieldClickHandler());

				// Each handler gets the same field list, pickedTime and both pickers.
				elemEditText.setOnFocusChangeListener(new FocusChangeHandler(this, timeEditTexts, pickedTime, datePicker, timePicker));

				previousEditTxt = elemEditText;

			}
		}
	}

	/**
	 * 与えられたviewを含め、再帰的にEdittextを見ていく
	 * 
	 * @param picker
	 * @param editTxtContainer
	 */
	public static void collectEditTexts(View picker, ArrayList<EditText> editTxtContainer) {
		ViewGroup group;
		try {
			// A view that is not a ViewGroup fails the cast and ends the recursion.
			group = (ViewGroup)picker;
		} catch (ClassCastException e) {
			// ViewGroupでなければ子はない
			return;
		}
		// Depth-first, in child order, so fields are added in layout order. The search does not go
		// inside an EditText.
		for (int idx = 0; idx < group.getChildCount(); idx++) {
			View child = group.getChildAt(idx);
			if (child instanceof EditText) {
				EditText editTxt = (EditText)child;
				String text = "" + editTxt.getText();
				editTxtContainer.add(editTxt);

			} else {
				collectEditTexts(child, editTxtContainer);
			}
		}
	}

	/**
	 * DBのst_nameから駅コードを検索する
	 */
	public int findStationCode(String stationName) {
		// MATCH is SQLite full-text matching on st_name, bound as a parameter. The loop keeps the
		// _id of the last row, read as a string and parsed; with no match the result is -1.
		Cursor stCdCursor = stationDb.query("station_master", new String[] {"_id", "st_name"},
				"st_name" + " MATCH ?", new String[] {stationName}, null, null, null);

		int stCdIdx = stCdCursor.getColumnIndex("_id");
		int stCd = -1;
		if (stCdCursor.moveToFirst()) {
			do {
				stCd = Integer.parseInt(stCdCursor.getString(stCdIdx));
				String message = stationName + " : Matched stCode = " + stCd;
			} while (stCdCursor.moveToNext());
		}
		// The cursor is closed before returning on both paths.
		stCdCursor.close();
		return stCd;
	}

	/**
	 * 日時を設定し、UIを更新
	 * @param dateTimeToSet
	 */
	public void setDateTime(final Date dateTimeToSet) {
		// useNow and offsetMinutes are left as they are; the "now" button sets those itself.
		this.currentDate = dateTimeToSet;
		updateTimeLabel(dateTimeToSet);
	}

	/**
	 * 日時ボタンのラベルを更新
	 * @param date
	 */
	public final void updateTimeLabel(final Date date) {

		int year = date.getYear() + 1900;

		String dateTimeText = "" + date.getYear() + " " + date.getMonth() + " " + date.getDate();

		try {
			Spannable dateTimeString;

			// 選択肢に応じて日時の書式を変える
			if (((RadioButton)findViewById(R.id.radioLsatTrain)).isChecked()) {
				// Last train shows only the date, so -1 is passed for hour and minute.
				dateTimeString = CalendarFormatter.formatDate(getApplicationContext(), year, date.getMonth() + 1, date.getDate(), -1, -1, true);
			} else if (useNow) {
				dateTimeString = new SpannableStringBuilder();
				// Relative mode shows text instead of a date, for example an offset of -10 gives
				// "今から 10分前".
				if(offsetMinutes > 0){
					((SpannableStringBuilder)dateTimeString).append("今から " + offsetMinutes + "分後");
				}
				else if(offsetMinutes < 0){
					((SpannableStringBuilder)dateTimeString).append("今から " + offsetMinutes * -1 + "分前");
				}
				else{
					((SpannableStringBuilder)dateTimeString).append("現在");
				}
			} else {
				dateTimeString = CalendarFormatter.formatDate(getApplicationContext(), year, date.getMonth() + 1, date.getDate(), date.getHours(), date.getMinutes(), true);
			}
			Button dateButton = ((Button)findViewById(R.id.ButtonDate));
			LinearLayout dateSettingLayout = (LinearLayout)findViewById(R.id.LinearLayoutTimeSetting);
			LinearLayout.LayoutParams dateButtonLayoutParams = (LinearLayout.LayoutParams)dateButton.getLayoutParams();
			// In relative mode the date button fills the row; a fixed time makes it only as wide
			// as its text.
			if(useNow){
				dateButtonLayoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
			}
			else{
				dateButtonLayoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			}
			dateSettingLayout.requestLayout();
			dateButton.setLayoutParams(dateButtonLayoutParams);
			dateButton.setText(dateTimeString);

		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 駅、年月日、時分、出発種別を設定する。
	 * @param params
	 * @param fromStationCodeStr 出発駅
	 * @param toStationCodeStr   到着駅
	 * @param passStationCodeStr 経由駅
	 */
	public void fillSearchParams(SearchRecord params, String fromStationCodeStr, String toStationCodeStr, String passStationCodeStr) {
		params.onStation = fromStationCodeStr;
		params.setOffStation(toStationCodeStr);
		params.byStation = passStationCodeStr;

		if (useNow) {
			// A relative time is rebuilt from the clock at search time and stored back into
			// currentDate.
			currentDate = new Date(new Date().getTime() + 1000 * 60 * offsetMinutes);
		}
		// SearchRecord takes a full year and a 1-based month.
		params.setDate(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());
		params.setTime(currentDate.getHours(), currentDate.getMinutes());

		// 0: 出発, 1: 到着, 2: 終電
		int type = 0;
		// Any button other than arrival or last train leaves the type at 0, departure.
		int checked = ((RadioGroup)findViewById(R.id.radioGroupSearchType)).getCheckedRadioButtonId();
		switch (checked) {
			case R.id.radioArrival:
				type = 1;
				break;
			case R.id.radioLsatTrain:
				type = 2;
				break;
		}
		// A fixed time was moved back a day when last train was checked; the current time, just
		// recomputed, still belongs to the day before until 3 o'clock, and the search takes that day.
		if (type == 2) {
			if (useNow && this.currentDate.getHours() < 3) {
				// For example, 01:20 becomes 22:20 of the previous day. Only the record's date is
				// replaced; its time was already set to 01:20 above.
				this.currentDate = new Date(this.currentDate.getTime() - 1000 * 3600 * 3);
				params.setDate(currentDate.getYear() + 1900, currentDate.getMonth() + 1, currentDate.getDate());
			}
		}
		// Set last, after the date adjustment that depends on it.
		params.searchType = type;
	}
}
