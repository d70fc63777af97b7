/*
 * Runs the bulk-search screen, where the user can add any number of departure and arrival fields
 * and search every departure-arrival pair at once. onSearch pairs each non-empty departure with
 * each non-empty arrival and stores or reuses each search in HistoryStore by its URL. It skips
 * repeated ids and opens MultiWebViewActivity with the remaining row ids. Subclasses supply the
 * starting SearchRecord through createCondition and can add station codes in fillSearchParams. The
 * focus, click and delete listeners share the public flags below to manage a one-space placeholder
 * and the suggestion threshold of each field.
 */
package jp.ne.telriro.ccice.norikae.multisearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.holiday.KanaUtils;
import app.station.HistoryStore;
import app.station.StationDbHelper;
import route.SearchRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.singlesearch.BaseSearchConfigActivity;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;
import jp.ne.telriro.ccice.norikae.ui.StationInput;

/**
 * メンバ変数stationsから出発駅・到着駅のEditTextを取得して、検索ボタンを押したときの処理を行う
 */
public abstract class BaseMultiSearchActivity extends BaseSearchConfigActivity {
	/**
	 * Holds every StationInput of both kinds. selectedIndex 0 marks a departure field and 1 an
	 * arrival field. It is created in onCreate before the first fields are added.
	 */
	public ArrayList stations;
	/**
	 * Set in onPause so that the next focus change, the one delivered when the screen returns, is
	 * ignored and then cleared.
	 */
	public boolean skipFocus = false;
	/**
	 * Set when a field is deleted, so that the focus change that follows the removal does not
	 * insert a placeholder.
	 */
	public boolean stationRemoved = false;
	/**
	 * Together with lastFocusedText, lets TextEditClickListener spot a second tap at the same
	 * caret position in the same field.
	 */
	public int lastSelectionStart = 0;
	public AutoCompleteTextView lastFocusedText = null;

	@Override
	public void onSearch() {
		final ProgressDialog progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setMessage("処理中です");
		progress.setCancelable(true);
		progress.show();
		// The handler is bound to the thread that calls onSearch, so the posted search loop runs
		// there, not on th. The thread only posts the work 400 ms later, so the dialog can show
		// first.
		final Handler handler = new Handler();
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						ArrayList<Integer> ids = new ArrayList<Integer>();
						ArrayList<SearchRecord> paramList = new ArrayList<SearchRecord>();
						boolean missingDeparture = true, missingArrival = true, hasDuplicate = false;
						// Every departure is paired with every arrival: two departures and three
						// arrivals give six records. missingArrival is only cleared inside this
						// loop, so it is checked after missingDeparture.
						for (int i = 0; i < stations.size(); i++) {
							StationInput input1 = (StationInput) stations.get(i);
							if (input1.selectedIndex != 0) continue;
							String departure_ = input1.getEditText().getText() + "";
							// Spaces, including the placeholder, are stripped, and the cleaned
							// text is written back to the field.
							departure_ = departure_.replaceAll(" ", "");
							if (departure_.equals("")) continue;
							missingDeparture = false;
							input1.getEditText().setText(departure_);
							for (int j = 0; j < stations.size(); j++) {
								StationInput input2 = (StationInput) stations.get(j);
								if (input2.selectedIndex != 1) continue;
								String arrival_ = input2.getEditText().getText().toString();
								arrival_ = arrival_.replaceAll(" ", "");
								if (arrival_.length() == 0) continue;
								missingArrival = false;
								input2.getEditText().setText(arrival_);
								// A fresh record is made for each pair, so the pairs do not share
								// fields.
								SearchRecord param = createCondition();
								if (((CheckBox) findViewById(R.id.cbUseExpress)).isChecked())
									param.useExpress = 1;
								else param.useExpress = 0;
								// Bulk search never passes a via station.
								fillSearchParams(param, departure_, arrival_, "");
								searchManager.recordUse(param.onStation);
								searchManager.recordUse(param.offStation);
								searchManager.recordUse(param.byStation);
								// The URL is built only after all fields are filled, because it is
								// the key used to find the history row below.
								param.url = param.buildUrl();
								paramList.add(param);
							}
						}
						if (missingDeparture) {
							Toast.makeText(getApplicationContext(), "出発駅を入力して下さい", Toast.LENGTH_SHORT).show();
							progress.dismiss();
							return;
						}
						if (missingArrival) {
							Toast.makeText(getApplicationContext(), "到着駅を入力して下さい", Toast.LENGTH_SHORT).show();
							progress.dismiss();
							return;
						}
						// Keys are history ids. If the same pair is entered twice, it yields the
						// same URL and id, so the second copy is skipped and the duplicate toast
						// is shown.
						HashMap<Integer, Boolean> doneMap = new HashMap<Integer, Boolean>();
						for (SearchRecord param : paramList) {
							HistoryStore loader = HistoryStore.getInstance(getApplicationContext());
							int id = loader.findIdByUrl(param.url);
							// -1 means no history row has this URL yet, so a new row is inserted
							// and its id is used.
							if (id == -1) {
								id = loader.insertHistory(param.toHistoryValues());
							}
							if (doneMap.containsKey(id)) {
								hasDuplicate = true;
								continue;
							}
							ids.add(id);
							doneMap.put(id, true);
						}
						if (hasDuplicate)
							Toast.makeText(getApplicationContext(), "重複する検索は除外されます", Toast.LENGTH_LONG).show();
						Intent intent = new Intent(getApplicationContext(), MultiWebViewActivity.class);
						intent.putExtra("row_ids", KanaUtils.toIntArray(ids));
						// In MultiWebViewActivity, referer 1 selects the bulk-search tip and keeps
						// four neighbour pages loaded.
						intent.putExtra("referer", 1);
						progress.dismiss();
						startActivity(intent);
					}
				}, 400);
			}
		});
		th.start();
	}

	/**
	 * Adds an arrival field (selectedIndex 1) just above the add button. The new field becomes the
	 * last one and gets the Done action.
	 */
	public void addArrivalStation() {
		LinearLayout lLayArrival = (LinearLayout) findViewById(R.id.linearLayoutArrival);
		StationInput stationInput = createStationInput();
		final AutoCompleteTextView editText = stationInput.getEditText();
		stationInput.selectedIndex = 1;
		stations.add(stationInput);
		lLayArrival.addView(stationInput, lLayArrival.getChildCount() - 1); // AddBtnの上に
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On Done, the huge threshold keeps the dropdown shut while the text is set again.
				// Returning false leaves the action to the default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					editText.setThreshold(99999);
					editText.setText(editText.getText());
				}
				return false;
			}
		});
		// With the new field at childCount-2 and the button last, childCount-3 is the field just
		// above it. That field is switched back to Next, so the keyboard moves on instead of
		// finishing. This happens only when the layout holds at least four children.
		if (lLayArrival.getChildCount() >= 4) {
			StationInput lastInput = (StationInput) lLayArrival.getChildAt(lLayArrival.getChildCount() - 3);
			lastInput.getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
		}
	}

	/**
	 * Adds a departure field (selectedIndex 0) above its add button, with no IME action set.
	 */
	public void addDepartureStation() {
		LinearLayout lLayDeparture = (LinearLayout) findViewById(R.id.linearLayoutDeparture);
		StationInput stationInput = createStationInput();
		stationInput.selectedIndex = 0;
		stations.add(stationInput);
		lLayDeparture.addView(stationInput, lLayDeparture.getChildCount() - 1); // AddBtnの上に
	}

	/**
	 * 検索条件の初期値を返す。
	 */
	public abstract SearchRecord createCondition();

	public StationInput createStationInput() {
		final StationInput inflatedInput = new StationInput(BaseMultiSearchActivity.this);
		// Delete removes the field from the layout only when it holds nothing but spaces.
		// Otherwise, the text is left to the widget.
		inflatedInput.setOnDelButtonClickedListener(new AutoCompleteTextEditWithDelButton.DelButtonClickedListener() {
			@Override
			public void onDelButtonClicked(String text) {
				text = text.replaceAll(" ", "");
				if (text.length() == 0) {
					// Flags the focus change that the removal is about to cause.
					stationRemoved = true;
					ViewGroup vg = (ViewGroup) inflatedInput.getParent();
					vg.removeView(inflatedInput);
				}
			}
		});
		inflatedInput.setOnItemClickListener(new ItemClickListener());
		inflatedInput.setOnFocusChangeListener(new FocusChangeListener());
		inflatedInput.setOnTextEditClickListener(new TextEditClickListener());
		return inflatedInput;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("一括検索");
		Button btnAdd = (Button) findViewById(R.id.btnAddDepartureStation);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addDepartureStation();
			}
		});
		btnAdd = (Button) findViewById(R.id.btnAddArrivalStation);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addArrivalStation();
			}
		});
		// Each StationInput suggests from the station database itself. It is stored so
		// findStationCode in subclasses can query station names.
		SQLiteDatabase db = StationDbHelper.getInstance(this).getWritableDatabase();
		stationDb = db;
		// Must exist before the two add calls below, which append to it.
		stations = new ArrayList<StationInput>();
		addDepartureStation();
		addArrivalStation();
		((LinearLayout) findViewById(R.id.rootLL)).setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("rawtypes")
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				for (Iterator it = stations.iterator(); it.hasNext();) {
					StationInput input = (StationInput) it.next();
					EditText editText = input.getEditText();
					if ((editText.getText() + "").equals(" ")) {
						editText.setText("");
					}
				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leaves the screen for the one it was opened from, where it was a tab that went
		// back to the first tab.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Flags the focus change that arrives when the screen comes back, so it does not alter the
		// field text.
		skipFocus = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onSearchParams(SearchRecord param) {
		CheckBox cbUseExpress = (CheckBox) findViewById(R.id.cbUseExpress);
		// Restores the express checkbox from a saved record before the base class applies the
		// rest.
		if (param.useExpress == 1) cbUseExpress.setChecked(true);
		else cbUseExpress.setChecked(false);
		super.onSearchParams(param);
	}

	public class FocusChangeListener implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View arg0, boolean arg1) {
			// Each flag swallows exactly one focus event and is then reset.
			if (skipFocus) {
				skipFocus = false;
				return;
			}
			if (stationRemoved) {
				stationRemoved = false;
				return;
			}
			// Only gaining focus does anything. An empty field gets one space and threshold 1, so
			// suggestions can be filtered. A field holding only that space is emptied again.
			if (arg1) {
				AutoCompleteTextView edit = (AutoCompleteTextView) arg0;
				String str = edit.getText() + "";
				if (str.equals("")) {
					edit.setText(" ");
					edit.setThreshold(1);
				} else if ((edit.getText() + "").equals(" ")) {
					edit.setText("");
				}
			}
		}
	}

	public class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView av, View arg1, int index, long id) {
			// After a suggestion is picked, the keyboard is hidden and the form scrolls back to
			// the top.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(arg1.getApplicationWindowToken(), 0);
			ScrollView scroll = (ScrollView) findViewById(R.id.scrollSearchMain);
			scroll.scrollTo(0, 0);
		}
	}

	public class TextEditClickListener implements View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			AutoCompleteTextView edit = (AutoCompleteTextView) arg0;
			edit.setThreshold(1);
			int currentSelectionStart = edit.getSelectionStart();
			String text = edit.getText() + "";
			// Runs on a second tap at the same caret in the same field, or on a tap in a
			// placeholder-only field.
			if ((lastSelectionStart == currentSelectionStart && lastFocusedText == edit) || text.equals(" ")) {
				// 一度空ボタンを押すとスペースが入る
				// もう一度押したら末尾に移動し、不要な文字を消す
				if (!text.endsWith(" ")) {
					// Appends a space and moves the caret past it: "東京" with caret 2 becomes "東京 "
					// with caret 3.
					edit.setText(text + " ");
					currentSelectionStart++;
					edit.setSelection(currentSelectionStart);
				} else if (text.endsWith(" ")) {
					edit.setText(text.replaceAll(" ", ""));
					// The caret stays inside the shortened text. Example: "東京 " with caret 3
					// becomes "東京" with caret 2.
					if (currentSelectionStart > edit.length()) {
						currentSelectionStart = edit.length();
					}
					edit.setSelection(currentSelectionStart);
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(arg0.getApplicationWindowToken(), 0);
					// A very high threshold keeps suggestions from reopening after the cleanup.
					edit.setThreshold(9999);
				}
			}
			// Always recorded, so the next tap can be compared with this one.
			lastSelectionStart = currentSelectionStart;
			lastFocusedText = edit;
		}
	}
}
