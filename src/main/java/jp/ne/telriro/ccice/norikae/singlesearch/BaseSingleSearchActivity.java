/*
 * Runs a single route-search screen built from three station fields (departure, arrival and via)
 * that suggest names from the station database, plus a swap button, an express checkbox,
 * search-type radio buttons and voice input. The focus and click listeners share cursorPositions,
 * lastFocusedView, suppressFocus and restoringFromPause to run a placeholder scheme: a field
 * holding a single space shows suggestions, and removing that space hides them. onPause writes the
 * current inputs to a file in the files directory, and broadcastReceiver2 reads that same file
 * back. broadcastReceiver loads a stored history row instead. Voice results are parsed into
 * candidate searches, and the most common values among them fill the fields.
 */
package jp.ne.telriro.ccice.norikae.singlesearch;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.holiday.KanaUtils;
import app.station.HistoryStore;
import app.station.StationAdapter;
import app.station.StationDbHelper;
import app.station.StationHistory;
import app.station.SearchUtils;
import route.SearchRecord;
import route.YahooTransitSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.AddFavoriteStationButton;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;
import jp.ne.telriro.ccice.norikae.ui.NorikaeWebViewActivity;
import jp.ne.telriro.ccice.norikae.ui.NotificationDialog;

/**
 * useNow, offsetMinutes, currentDate, context, searchManager, stationDb, setDateTime and
 * fillSearchParams are not declared here and come from BaseSearchConfigActivity; onSearch does
 * nothing here and is what Enter on the via field calls.
 */
public class BaseSingleSearchActivity extends BaseSearchConfigActivity {
    /**
     * Filled in onCreate in the order departure, arrival, via; the favorite buttons are bound by
     * index, so they depend on this order.
     */
    public ArrayList<AutoCompleteTextEditWithDelButton> editTexts;

    /**
     * Starts true so the first focus event is cancelled instead of inserting a placeholder space;
     * onResume clears it after one second if no event has used it.
     */
    public boolean suppressFocus = true;
    /**
     * Set in onPause so that the first focus event after returning changes nothing, and so that
     * onResume mutes an empty departure field.
     */
    public boolean restoringFromPause = false;

    /**
     * Caret position recorded at each field's last tap; reset to 0 whenever a field is emptied so
     * that a later tap is not taken for a repeat.
     */
    public HashMap<View, Integer> cursorPositions = new HashMap<View, Integer>();

    /**
     * A second tap at the same caret on the field tapped last toggles a trailing space: adding it
     * shows suggestions, and removing it hides the keyboard and mutes the dropdown.
     */
    public class CursorClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            AutoCompleteTextView et = (AutoCompleteTextView) v;
            // Threshold 1 re-enables suggestions on any tap, undoing an earlier 9999 or 99999
            // mute.
            et.setThreshold(1);
            int pos = et.getSelectionStart();
            String text = "" + et.getText();
            String msg = "lastCursorPosition=" + cursorPositions.get(v) + " ," + "pos=" + pos;
            // && binds tighter than ||, so a field holding only " " always enters the toggle.
            // Example: "Tokyo" tapped at caret 5 stores 5; a second tap at 5 gives "Tokyo " with
            // caret 6; a third tap at 6 removes the space and clamps the caret to 5.
            if (cursorPositions.containsKey(v) && cursorPositions.get(v) == pos && lastFocusedView == et || text.equals(" ")) {
                if (!text.endsWith(" ")) {
                    et.setText(text + " ");
                    pos += 1;
                    et.setSelection(pos);
                } else if(text.endsWith(" ")) {
                    // replaceAll removes every space in the text, inner ones included, so the
                    // caret is clamped to the shorter length before it is set.
                    et.setText(text.replaceAll(" ", ""));
                    if (pos > et.length()) {
                        pos = et.length();
                    }
                    if (pos < 0) {
                        pos = 0;
                    }
                    et.setSelection(pos);
                    // 9999 characters can't be reached by typing, so the dropdown stays closed
                    // until the next tap resets the threshold to 1.
                    et.setThreshold(9999);
                    ((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                }
            }
            // Stored for comparison at the next tap, whether or not the toggle ran.
            cursorPositions.put(v, pos);
            lastFocusedView = et;
        }

    };

    public AutoCompleteTextView lastFocusedView = null;
    /**
     * On gaining focus, an empty field gets the placeholder space (threshold 1, so suggestions
     * open) and a lone-space field is emptied; on losing focus a lone space is removed and the
     * caret record reset.
     */
    public class FocusChangeListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            String msg = "onFocusChangedTo:" + v + ", hasFocus:" + hasFocus;

            // Only one event is cancelled, because the flag is cleared here; later events take the
            // normal path.
            if (suppressFocus) {
                v.clearFocus();
                suppressFocus = false;
                return;
            }
            ScrollView sv = (ScrollView)findViewById(R.id.scrollSearchMain);
            // The first event after a pause only clears the flag, so restoring the screen neither
            // adds nor strips a placeholder.
            if (restoringFromPause) {
                restoringFromPause = false;
                return;
            }
            if (hasFocus) {
                AutoCompleteTextView et = (AutoCompleteTextView)v;
                if (("" + et.getText()).equals("")) {
                    et.setThreshold(1);
                    et.setText(" ");
                } else if (("" + et.getText()).equals(" ")) {
                    et.setText("");
                }
            } else {
                AutoCompleteTextView et = (AutoCompleteTextView)v;
                if (("" + et.getText()).equals(" ")) {
                    et.setText("");
                    cursorPositions.put(v, 0);
                }
            }
            if (v instanceof AutoCompleteTextView) {
                // Kept for CursorClickListener, which only toggles when the tap lands on this same
                // view.
                lastFocusedView = (AutoCompleteTextView) v;
            }
        }
    }

    /**
     * Picking a suggestion closes the keyboard and scrolls the form back to the top.
     */
    public class ItemClickListener implements OnItemClickListener {
        @Override
        public void onItemClick(AdapterView l, View v, int position, long id) {
            InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
            ScrollView sv = (ScrollView)findViewById(R.id.scrollSearchMain);
            sv.scrollTo(0, 0);
        }
    }

    public BroadcastReceiver broadcastReceiver;
    public BroadcastReceiver broadcastReceiver2;

    @Override
    public void onDestroy() {
        // The receivers registered in onCreate go with the screen.
        unregisterReceiver(broadcastReceiver);
        unregisterReceiver(broadcastReceiver2);
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Read by the next focus event and by onResume; both reset or check it.
        restoringFromPause = true;
        SearchRecord params = new YahooTransitSearch();
        // update=true skips the empty-field checks, so this never returns null; as a side effect
        // the spaces are stripped from the visible fields.
        params = readInputs(params, true);
        params.useNow = useNow;
        // 現在時刻からのオフセット指定は絶対時刻に変換して保存する
        if (params.useNow && offsetMinutes != 0) {
            // Example: offsetMinutes 15 adds 15*60*1000 = 900000 ms to now, and useNow is cleared
            // so a later restore shows that fixed time instead of a fresh "now".
            Date date = new Date();
            date.setTime(new Date().getTime() + offsetMinutes * 60 * 1000);
            params.setDateTime(date);
            params.useNow = false;
        }
        // broadcastReceiver2 reads this same path, so the file name must match in both places.
        KanaUtils.writeObjectToFile(this.getFilesDir().getAbsolutePath() + "/bssaSavedInstance", params);
        hideKeyboardAndClearBlanks();
        super.onPause();
    }

    /**
     * Hides the keyboard, removes lone-space placeholders and zeroes the caret record of every
     * empty field, so the next tap on a cleared field is not matched against a stale position.
     */
    public void hideKeyboardAndClearBlanks() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getApplicationWindowToken(), 0);
        for (AutoCompleteTextEditWithDelButton edit : editTexts) {
            AutoCompleteTextView editText = edit.getEditText();
            if (("" + editText.getText()).equals(" ")) {
                editText.setText("");
            }
            if (editText.getText().length() == 0) {
                cursorPositions.put(editText, 0);
            }
        }
    }

    /**
     * Request code 1 is what onActivityResult checks; on a device with no recognizer the launch
     * throws and a toast is shown instead.
     */
    public void startVoiceInput() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "◯◯から☓☓まで \n+ 今発 or △時□分発 or △時□分着 or 終電");
            // The prompt shows the spoken format the parser in onActivityResult expects: origin,
            // destination, then a time or last-train option.
            startActivityForResult(intent, 1);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(context, "お使いの端末では音声認識検索をご利用いただけません", Toast.LENGTH_LONG).show();
        }
    }

    public void showSearchResult(SearchRecord params) {
        HistoryStore searchConfigLoader = HistoryStore.getInstance(getApplicationContext());
        // The row of the same search, if any, goes; a row of the same URL is then reused.
        int sameSearch = searchConfigLoader.findId(params.toContentValues());
        if (sameSearch != -1) searchConfigLoader.deleteById(sameSearch);
        int foundId = searchConfigLoader.findIdByUrl(params.url);
        // If a row with the same URL exists, its id is reused without inserting; otherwise the id
        // returned by insertHistory becomes rowId.
        int rowId = foundId == -1 ? searchConfigLoader.insertHistory(params.toHistoryValues()) : foundId;
        // Each of the three stations of the search is recorded as used, via included.
        searchManager.recordUse(params.onStation);
        searchManager.recordUse(params.offStation);
        searchManager.recordUse(params.byStation);
        Intent intent = new Intent(this, NorikaeWebViewActivity.class);
        // The web view activity gets only the row id and reads the search from the history store
        // itself.
        intent.putExtra("rowId", rowId);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause, an empty or placeholder departure field gets a threshold it can't reach,
        // so no dropdown opens on return.
        if (restoringFromPause) {
            AutoCompleteTextEditWithDelButton edit0 = (AutoCompleteTextEditWithDelButton)findViewById(R.id.etDeparture);
            AutoCompleteTextView edit = edit0.getEditText();

            String editText = "" + edit.getText();
            if (editText.equals("") || editText.equals(" ")) {
                edit.setThreshold(99999);
            }
        }

        Handler handler = new Handler();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                suppressFocus = false;
            }
        };
        // Clears suppressFocus one second after every resume, so focus changes after that are
        // handled normally.
        handler.postDelayed(r, 1000);
    }

    /**
     * Static entry used by broadcastReceiver2; it only forwards to fillFields.
     */
    public static void restoreState(BaseSingleSearchActivity baseSingleSearchActivity, SearchRecord params) {
        baseSingleSearchActivity.fillFields(params);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        /**
         * Receive audio recognization results.
         */
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            for (int i = 0; i < results.size(); i++) {
                String result = results.get(i);
            }
            // Baseline filled by the vote below: current date and departure-time type unless a
            // voted time replaces them.
            SearchRecord today = new YahooTransitSearch();
            today.setDateTime(currentDate);
            today.searchType = 0; // 出発時刻指定

            // Parallel lists: entry i of trainUndecidedArray is true when candidate i carried no
            // time option, so its time is left out of the vote.
            ArrayList<SearchRecord> paramArray = new ArrayList<SearchRecord>();
            ArrayList<Boolean> trainUndecidedArray = new ArrayList<Boolean>();
            for (int i = 0; i < results.size(); i++) {
                // Half-width and full-width spaces are removed so that the substring offsets below
                // count only spoken characters.
                String result = results.get(i).replaceAll(" ", "").replaceAll("　", "");
                SearchRecord sp = new YahooTransitSearch();
                // indexOf > 0 needs at least one character before から; a result that starts with it
                // or lacks it yields no candidate.
                if (result.indexOf("から") > 0) {
                    sp.onStation = result.substring(0, result.indexOf("から"));
                    // The origin must match at least one station, or the result is dropped without
                    // further parsing.
                    if (SearchUtils.findStations(this, sp.onStation).size() != 0) {
                        // 到着駅の後ろで読み飛ばす文字数
                        int skip = 2;
                        // With an explicit まで, skip stays 2 for that marker's length.
                        if (result.indexOf("まで") > 0) {
                            sp.setOffStation(result.substring(result.indexOf("から") + 2, result.indexOf("まで")));
                        } else {
                            // Without まで, the destination ends where one of the fixed time words
                            // begins, and skip is 0 so the option starts at that word.
                            boolean matched = false;
                            for (String suffix : new String[]{"今発", "今出発", "今着", "今到着", "終電"}) {
                                if (result.contains(suffix)) {
                                    sp.setOffStation(result.substring(result.indexOf("から") + 2, result.indexOf(suffix)));
                                    matched = true;
                                    break;
                                }
                            }
                            if (!matched) {
                                // With 発 or 着, the destination ends at the first digit; since \d
                                // matches one character, end minus start minus one makes skip 0.
                                if (result.contains("発") || result.contains("着")) {
                                    Pattern p = Pattern.compile("\\d");
                                    Matcher m = p.matcher(result);
                                    if (m.find()) {
                                        sp.setOffStation(result.substring(result.indexOf("から") + 2, m.start()));
                                        skip = m.end() - m.start() - 1;
                                    } else {
                                        // A 発 or 着 with no digit can't be split, so the result is
                                        // dropped.
                                        continue;
                                    }
                                } else {
                                    // With no marker at all, the rest after から is the destination
                                    // and the option comes out empty.
                                    String arrival = result.substring(result.indexOf("から") + 2);
                                    if (arrival != null) {
                                        sp.setOffStation(arrival);
                                    }
                                    skip = 0;
                                }
                            } else {
                                skip = 0;
                            }
                        }
                        // The destination must also match a station, or no candidate is added.
                        if (SearchUtils.findStations(this, sp.offStation).size() != 0) {
                            String optionMsg = "";
                            // Example: "AAからBBまで今発" gives onStation "AA", offStation "BB" and skip
                            // 2, so the option starts at 2+2+2+2 = 8 and reads "今発".
                            String option = result.substring(sp.onStation.length() + 2 + sp.offStation.length() + skip, result.length());
                            boolean trainDecided = false;
                            if (!option.equals("")) {
                                optionMsg = "オプションが指定された :" + option;
                                // Group 1 holds the text before 出 and group 2 the text before 発;
                                // greedy (.*) takes everything up to the last marker.
                                Matcher dm = Pattern.compile("(.*)出|(.*)発").matcher(option);
                                boolean hasDepartureTime = false;
                                if (dm.find()) {
                                    String depTime = dm.group(1);
                                    if (depTime == null) {
                                        depTime = dm.group(2);
                                    }
                                    if (depTime != null) {
                                        hasDepartureTime = true;
                                        // "今" or "いま" means now; any other text must parse as a
                                        // time, or the whole candidate is dropped.
                                        if ((depTime.contains("今") | depTime.contains("いま"))) {
                                            sp.searchType = 0; // 出発時刻指定
                                            sp.setDateTime(new Date());
                                        } else {
                                            Date d = SearchUtils.parseTime(depTime);
                                            if (d == null) {
                                                continue;
                                            }
                                            sp.setDateTime(d);
                                        }
                                    }
                                }
                                boolean hasArrivalTime = false;
                                if (!hasDepartureTime) {
                                    // Arrival is tried only when no departure was found: 到着 or
                                    // とうちゃく after any text, or 着 right after 時, 分 or 今; the first
                                    // non-null group is used.
                                    Matcher sm = Pattern.compile("(.*)到着|(.*)とうちゃく|(.*時)着|(.*分)着|(.*今)着").matcher(option);
                                    String arrTime = null;
                                    if (sm.find()) {
                                        arrTime = sm.group(1);
                                        if (arrTime == null) {
                                            arrTime = sm.group(2);
                                        }
                                        if (arrTime == null) {
                                            arrTime = sm.group(3);
                                        }
                                        if (arrTime == null) {
                                            arrTime = sm.group(4);
                                        }
                                        if (arrTime == null) {
                                            arrTime = sm.group(5);
                                        }
                                    }
                                    if (arrTime != null) {
                                        hasArrivalTime = true;
                                        if ((arrTime.contains("今") | arrTime.contains("いま"))) {
                                            sp.searchType = 1; // 到着時刻指定
                                            sp.setDateTime(new Date());
                                        } else {
                                            Date d = SearchUtils.parseTime(arrTime);
                                            if (d == null) {
                                                continue;
                                            }
                                            sp.searchType = 1; // 到着時刻指定
                                            sp.setDateTime(d);
                                        }
                                    }
                                }
                                // With no time at all, only a last-train word keeps the candidate,
                                // with type 2; any other option drops it.
                                if (!(hasDepartureTime | hasArrivalTime)) {
                                    boolean has19 = option.contains("最終電車");
                                    boolean hasLastTrain = option.contains("終電") | has19;
                                    trainDecided = hasLastTrain;
                                    if (hasLastTrain) {
                                        Date now = new Date();
                                        // Before 03:00 the date moves back 24 hours (86400000 ms),
                                        // so a request at 01:30 searches with the previous day's
                                        // date.
                                        if (now.getHours() < 3) {
                                            now.setTime(now.getTime() - 24 * 1000 * 60 * 60);
                                        }
                                        sp.setDateTime(now);
                                        sp.searchType = 2; // 終電
                                    } else {
                                        continue;
                                    }
                                } else {
                                    trainDecided = true;
                                }
                            } else {
                                // An empty option keeps the candidate for the station vote but
                                // leaves its time out of the time vote.
                                trainDecided = false;
                            }
                            trainUndecidedArray.add(!trainDecided);
                            paramArray.add(sp);
                        }
                    }
                }
            }
            // Tallies per value: d departure, a arrival, h hour, n minute, t search type.
            HashMap<String, Integer> dcount = new HashMap<String, Integer>();
            HashMap<String, Integer> acount = new HashMap<String, Integer>();
            HashMap<Integer, Integer> hcount = new HashMap<Integer, Integer>();
            HashMap<Integer, Integer> ncount = new HashMap<Integer, Integer>();
            HashMap<Integer, Integer> tcount = new HashMap<Integer, Integer>();

            // まず個数を調べる
            for (int i = 0; i < paramArray.size(); i++) {
                SearchRecord sp = paramArray.get(i);
                SearchUtils.count(dcount, sp.onStation);
                SearchUtils.count(acount, sp.offStation);
                if (!trainUndecidedArray.get(i)) {
                    SearchUtils.count(hcount, sp.getHour());
                    SearchUtils.count(ncount, sp.getMinute());
                    SearchUtils.count(tcount, sp.searchType);
                }
            }
            // Each pass assigns the same winners; hour, minute and type are applied when at least
            // one candidate carried a time, otherwise today keeps currentDate and type 0.
            for (int i = 0; i < paramArray.size(); i++) {
                today.onStation = (String) SearchUtils.mostCommon(dcount);
                today.setOffStation((String) SearchUtils.mostCommon(acount));
                if (!trainUndecidedArray.get(i)) {
                    Integer hour = (Integer) SearchUtils.mostCommon(hcount);
                    Integer minute = (Integer) SearchUtils.mostCommon(ncount);
                    Integer type = (Integer) SearchUtils.mostCommon(tcount);
                    today.searchType = type;
                    today.setTime(hour, minute);
                }
            }
            // 以下、GooSearchActivity固有の操作
            boolean success = (paramArray.size() != 0);
            boolean focusMoved = false;
            // In GooSearchActivity, a name without a station code is replaced by the top
            // suggestion, or, if there is none, focus moves to that field for correction.
            if (success) {
                if (this instanceof GooSearchActivity) {
                    StationHistory searchManager = StationHistory.getInstance(context);
                    ArrayList<String> arrivalCandidates = searchManager.suggest(50, today.offStation, true);
                    if (arrivalCandidates.size() != 0) {
                        if (((GooSearchActivity) this).findStationCode(today.offStation) == -1) {
                            today.setOffStation(arrivalCandidates.get(0));
                        }
                    } else {
                        if (((GooSearchActivity) this).findStationCode(today.offStation) == -1) {
                            AutoCompleteTextEditWithDelButton edit0 = (AutoCompleteTextEditWithDelButton) findViewById(R.id.etArrival);
                            edit0.requestFocus();
                            focusMoved = true;
                        }
                    }
                    ArrayList<String> departureCandidates = searchManager.suggest(1, today.onStation, true);
                    if (departureCandidates.size() != 0) {
                        if (((GooSearchActivity) this).findStationCode(today.onStation) == -1) {
                            today.onStation = departureCandidates.get(0);
                        }
                    } else {
                        if (((GooSearchActivity) this).findStationCode(today.onStation) == -1) {
                            AutoCompleteTextEditWithDelButton edit0 = (AutoCompleteTextEditWithDelButton) findViewById(R.id.etDeparture);
                            edit0.requestFocus();
                            focusMoved = true;
                        }
                    }
                }
                // ここまでGooSearchActivity固有の操作

                if (today.getDate().getTime() != currentDate.getTime()) {
                    useNow = false;
                }
                fillFields(today);
            } else {
                Toast.makeText(this, "認識できませんでした", Toast.LENGTH_LONG).show();
            }
            // Unless focus was sent to a field needing correction, it goes to the via field, muted
            // with threshold 9999 so no dropdown opens.
            if (!focusMoved) {
                AutoCompleteTextView edit = ((AutoCompleteTextEditWithDelButton) findViewById(R.id.etBy)).getEditText();
                edit.requestFocus();
                edit.setThreshold(9999);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("乗換案内");

        // Held for the anonymous listeners and receivers below, which need the activity itself
        // rather than the inner instance.
        final Activity acthis = this;

        // 出発地・到着地入れ替えボタンのリスナ
        Button exchangeButton = (Button)findViewById(R.id.buttonExchangeArrivalDeparture);
        // Swaps the texts of the two station fields; thresholds are raised first so the new text
        // doesn't open dropdowns.
        OnClickListener exchangeClicked = new OnClickListener() {
            @Override
            public void onClick(View view) {
                AutoCompleteTextEditWithDelButton departureEdit0 = (AutoCompleteTextEditWithDelButton)findViewById(R.id.etArrival);
                AutoCompleteTextView departureEdit = departureEdit0.getEditText();
                AutoCompleteTextEditWithDelButton arrivalEdit0 = (AutoCompleteTextEditWithDelButton)findViewById(R.id.etDeparture);
                AutoCompleteTextView arrivalEdit = arrivalEdit0.getEditText();
                Editable tmp = departureEdit.getText();
                departureEdit.setThreshold(99999);
                departureEdit.setText(arrivalEdit.getText());
                arrivalEdit.setText(tmp);
                arrivalEdit.setThreshold(99999);
                hideKeyboardAndClearBlanks();
            }
        };
        exchangeButton.setOnClickListener(exchangeClicked);

        // Enter on departure or arrival is turned into a D-pad down to move to the next field;
        // Enter on via calls onSearch. Returning true consumes every Enter press on these fields.
        final OnKeyListener on_key = new OnKeyListener(){
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                if(keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER){
                    switch(view.getId()){
                        case R.id.etArrival:
                        case R.id.etDeparture:
                            // 下キー扱いに
                            KeyEvent kd = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN);
                            acthis.dispatchKeyEvent(kd);
                            break;
                        case R.id.etBy:
                            // 決定キー扱いで検索開始
                            onSearch();
                            break;
                    }

                    return true;
                }
                return false;
            }
        };

        // One writable database is shared by the suggestion adapter and the stationDb field.
        SQLiteDatabase sdb = StationDbHelper.getInstance(this).getWritableDatabase();
        StationAdapter stationAdapter = new StationAdapter(this);
        stationAdapter.database = sdb;

        stationDb = sdb;

        editTexts = new ArrayList<AutoCompleteTextEditWithDelButton>();
        editTexts.add((AutoCompleteTextEditWithDelButton)findViewById(R.id.etDeparture));
        editTexts.add((AutoCompleteTextEditWithDelButton)findViewById(R.id.etArrival));
        editTexts.add((AutoCompleteTextEditWithDelButton)findViewById(R.id.etBy));

        List<View> paddingViews = new ArrayList<View>();
        // All three fields get the same adapter, listeners and IME settings; the via field's
        // action is changed to Done afterwards.
        for (int i = 0; i < editTexts.size(); i++) {
            final AutoCompleteTextView editText = editTexts.get(i).getEditText();
            editText.setOnKeyListener(on_key);
            editText.setAdapter(stationAdapter);
            editText.setOnItemClickListener(new ItemClickListener());
            editText.setThreshold(1);
            editText.setOnFocusChangeListener(new FocusChangeListener());
            editText.setOnClickListener(new CursorClickListener());
            editText.setInputType(InputType.TYPE_CLASS_TEXT);
            editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // Clearing a field with its delete button zeroes the caret record, so the next tap
            // isn't taken for a repeat.
            editTexts.get(i).setOnDelButtonClickedListener(new AutoCompleteTextEditWithDelButton.DelButtonClickedListener() {
                @Override
                public void onDelButtonClicked(String s) {
                    cursorPositions.put(editText, 0);
                }
            });
        }

        final AutoCompleteTextView byEditText = ((AutoCompleteTextEditWithDelButton)findViewById(R.id.etBy)).getEditText();
        byEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // On Done, the threshold is raised and the text re-set so the dropdown doesn't reopen;
        // returning false leaves the default Done handling in place.
        byEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    byEditText.setThreshold(99999);
                    byEditText.setText(byEditText.getText());
                }
                return false;
            }
        });

        ArrayList<AddFavoriteStationButton> favBtnArray = new ArrayList<AddFavoriteStationButton>();
        favBtnArray.add((AddFavoriteStationButton)findViewById(R.id.btnDepartureFavorite));
        favBtnArray.add((AddFavoriteStationButton)findViewById(R.id.btnArrivalFavorite));
        favBtnArray.add((AddFavoriteStationButton)findViewById(R.id.btnByFavorite));
        int index = 0;
        // Button i is bound to editTexts entry i, so both lists must keep the departure, arrival,
        // via order.
        for (AddFavoriteStationButton favBtn : favBtnArray) {
            favBtn.setAutoCompleteTextView(editTexts.get(index).getEditText());
            index++;
        }

        final LinearLayout rootLinearLayout = (LinearLayout) findViewById(R.id.rootLL);
        // Tapping empty background closes the keyboard and clears placeholders.
        rootLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndClearBlanks();
            }
        });

        ((ImageButton)findViewById(R.id.buttonRecognizer)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
                // While the tips preference is false, the tips dialog comes first and voice input
                // starts only once it is dismissed.
                boolean usageShown = sp.getBoolean(getString(R.string.pref_tips_recognize_usage), false);
                if (!usageShown) {
                    NotificationDialog tipDialog = new NotificationDialog(BaseSingleSearchActivity.this, (String)getText(R.string.dialog_description_recognization), "Tips", getString(R.string.pref_tips_recognize_usage));
                    tipDialog.show();
                    tipDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            startVoiceInput();
                        }
                    });
                } else {
                    startVoiceInput();
                }
            }
        });

        // Loads the history row named by the "history_id" extra; useNow and the offset are cleared
        // first so the stored time is shown as is.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Bundle extras = intent.getExtras();
                int historyId = extras.getInt("history_id");
                useNow = false;
                offsetMinutes = 0;
                loadSearch(historyId);
            }
        };
        // Receivers for this app's own broadcasts, which targeting API 34 requires to say so.
        ContextCompat.registerReceiver(this, broadcastReceiver, new IntentFilter("jzp.ne.sakura.ccice.norikae.SET_SEARCH_CONF_1"), ContextCompat.RECEIVER_NOT_EXPORTED);

        // Restores the fields and useNow from the file written in onPause.
        broadcastReceiver2 = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SearchRecord params = KanaUtils.readObjectFromFile(getFilesDir().getAbsolutePath() + "/bssaSavedInstance");
                useNow = params.useNow;
                BaseSingleSearchActivity.restoreState((BaseSingleSearchActivity) acthis, params);
            }
        };
        ContextCompat.registerReceiver(this, broadcastReceiver2, new IntentFilter("jp.ne.telriro.ccice.norikae.SET_RESTORE_LAST_ACTIVITY_STATE"), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Fills the fields from the history row, then lets onSearchParams apply the express setting.
     */
    public void loadSearch(int id) {
        HistoryStore searchConfigLoader = HistoryStore.getInstance(getApplicationContext());
        SearchRecord params = searchConfigLoader.getHistory(id);
        fillFields(params);
        onSearchParams(params);
    }

    @Override
    public void onSearchParams(SearchRecord params) {
        CheckBox cb = (CheckBox)findViewById(R.id.cbUseExpress);
        if (params.useExpress == 1) {
            cb.setChecked(true);
        } else {
            cb.setChecked(false);
        }
    }

    /**
     * Overwrites all three station fields and the date, then checks the radio for searchType: 0
     * departure, 1 arrival, 2 last train.
     */
    public final void fillFields(SearchRecord params) {
        ((AutoCompleteTextEditWithDelButton)findViewById(R.id.etDeparture)).getEditText().setText(params.onStation);
        ((AutoCompleteTextEditWithDelButton)findViewById(R.id.etArrival)).getEditText().setText(params.offStation);
        ((AutoCompleteTextEditWithDelButton)findViewById(R.id.etBy)).getEditText().setText(params.byStation);
        setDateTime(params.getDate());
        RadioButton rb;
        int id = 0;

        switch(params.searchType){
            case 0:
                id = R.id.radioDeparture;
                break;
            case 1:
                id = R.id.radioArrival;
                break;
            case 2:
                id = R.id.radioLsatTrain;
                break;
        }
        rb = (RadioButton)findViewById(id);
        rb.setChecked(true);
    }

    /**
     * Strips half-width and full-width spaces from each field and writes the result back. With
     * update false, an empty departure or arrival shows a toast and returns null, so callers must
     * check; the via field may always be empty.
     */
    public SearchRecord readInputs(SearchRecord searchParams, boolean update) {
        AutoCompleteTextEditWithDelButton departure0 = (AutoCompleteTextEditWithDelButton)findViewById(R.id.etDeparture);
        AutoCompleteTextView departure = departure0.getEditText();

        String departureString = ("" + departure.getText()).replace(" ", "").replace("　","");
        departure.setText(departureString);
        if (!update) {
            if (departureString.length() == 0) {
                Toast.makeText(this, "出発駅を入力して下さい", Toast.LENGTH_SHORT).show();
                return null;
            }
        }
        AutoCompleteTextEditWithDelButton arrival0 = (AutoCompleteTextEditWithDelButton)findViewById(R.id.etArrival);
        AutoCompleteTextView arrival = arrival0.getEditText();
        String arrivalString = ("" + arrival.getText()).replace(" ", "").replace("　","");
        arrival.setText(arrivalString);
        if (!update) {
            if (arrivalString.length() == 0) {
                Toast.makeText(this, "到着駅を入力して下さい", 5).show();

                return null;
            }
        }

        AutoCompleteTextEditWithDelButton by0 = (AutoCompleteTextEditWithDelButton)findViewById(R.id.etBy);
        AutoCompleteTextView by = by0.getEditText();
        String byString = ("" + by.getText()).replace(" ", "").replace("　","");
        by.setText(byString);

        // Station strings go through fillSearchParams from BaseSearchConfigActivity; the express
        // flag is set here afterwards as 1 or 0.
        fillSearchParams(searchParams, departureString, arrivalString, byString);
        CheckBox cb = (CheckBox)findViewById(R.id.cbUseExpress);
        if (cb.isChecked()) {
            searchParams.useExpress = 1;
        } else {
            searchParams.useExpress = 0;
        }

        return searchParams;
    }

    /**
     * Does nothing here; the Enter key on the via field calls it, so search behaviour depends on
     * what an activity puts in its place.
     */
    @Override
    public void onSearch() {}

}
