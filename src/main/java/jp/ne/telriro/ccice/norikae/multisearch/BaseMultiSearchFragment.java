/*
 * Builds a search form with any number of departure and arrival station fields, and turns it into
 * one route query for each departure–arrival pair. Each field gets focus, click, delete-button and
 * dropdown listeners. These listeners share selectionPositions, focusedField and ignoreFocusChange
 * to add or remove a one-space placeholder that opens or closes the suggestion dropdown.
 * onCreateView creates stationInputs before adding the first two fields, because the add methods
 * append to it. performSearch strips spaces and builds each query through the subclass's
 * createQuery and fillSearchParams. It then stores or reuses history rows by URL, drops duplicate
 * rows and hands their ids to the result screen.
 */
package jp.ne.telriro.ccice.norikae.multisearch;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.holiday.KanaUtils;
import app.search.time.SearchFragment;
import app.station.HistoryStore;
import app.station.StationAdapter;
import app.station.StationDbHelper;

import route.SearchRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.StationInput;

public abstract class BaseMultiSearchFragment extends SearchFragment {

    public static final int LOG_LEVEL = 0;

    /**
     * Last cursor position recorded for each station field. A click at the same position as the
     * previous click on the same field toggles the trailing space. The position is reset to 0 when
     * a field loses focus or its delete button is pressed.
     */
    public final HashMap<View, Integer> selectionPositions = new HashMap<>();
    /**
     * Field that received the last click; it is part of the repeated-click test in
     * StationClickListener.
     */
    public AutoCompleteTextView focusedField = null;
    /**
     * One-shot flag set just before a station input is removed: the next onFocusChange call only
     * clears it and returns.
     */
    public boolean ignoreFocusChange = false;

    public final class StationFocusListener implements View.OnFocusChangeListener {
        @Override
        public final void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                Objects.toString(v);
            }

            if (ignoreFocusChange) {
                ignoreFocusChange = false;
                return;
            }

            if (hasFocus) {
                // フォーカスを受け取った場合にわざと1バイトスペースを入れる仕様
                AutoCompleteTextView edt = (AutoCompleteTextView) v;
                // An empty field gets threshold 1 and the text " ", so its length reaches the
                // threshold and the dropdown can filter and appear without typing. A field holding
                // only the placeholder is cleared instead.
                if ((edt.getText() + "").equals("")) {
                    edt.setThreshold(1);
                    edt.setText(" ");
                } else {
                    if ((edt.getText() + "").equals(" ")) {
                        edt.setText("");
                    }
                }
            } else {
                // 1バイトスペースの文字は削除する
                AutoCompleteTextView edt = (AutoCompleteTextView) v;
                if ((edt.getText() + "").equals(" ")) {
                    edt.setText("");
                }
                // Forgets the last click position, so the first click after refocusing counts as a
                // repeat only if the cursor happens to be at 0.
                selectionPositions.put(v, 0);
            }
        }
    }

    /**
     * A click counts as repeated when it lands at the position recorded by the previous click on
     * the same field, or when the field holds only the placeholder; a repeated click toggles a
     * trailing space.
     */
    public final class StationClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            final AutoCompleteTextView edt = (AutoCompleteTextView) v;
            edt.setThreshold(1);

            int currentCursorPos = edt.getSelectionStart();
            final String txt = edt.getText() + "";
            Objects.toString(selectionPositions.get(v));

            // && binds tighter than ||, so the lone-space case matches whatever was recorded.
            // Example: clicking "abc" at cursor 3 records 3; a second click there gives "abc "
            // with the cursor at 4, and records 4.
            if (selectionPositions.containsKey(v)
                    && selectionPositions.get(v) == currentCursorPos
                    && focusedField == edt
                    || txt.equals(" ")) {
                if (!txt.endsWith(" ")) {
                    // EditTexがクリックされた時に1バイトスペースをつける
                    edt.setText(txt + " ");
                    ++currentCursorPos;
                    edt.setSelection(currentCursorPos);
                } else if (txt.endsWith(" ")) {
                    // 同じEditTexがクリックされた時に1バイトスペースを削除する
                    edt.setText(txt.replaceAll(" ", ""));
                    // Keeps the cursor inside the shortened text: "abc " with the cursor at 4
                    // becomes "abc" with the cursor at 3, and "a bc " at 5 becomes "abc" at 3.
                    if (currentCursorPos > edt.length()) {
                        currentCursorPos = edt.length();
                    }
                    edt.setSelection(currentCursorPos);

                    // Closing the dropdown also hides the keyboard, and threshold 9999 keeps
                    // typing from reopening suggestions until a click or focus sets it back to 1.
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);

                    edt.setThreshold(9999);
                }
            }
            // The next click compares against this shifted position and this field.
            selectionPositions.put(v, currentCursorPos);
            focusedField = edt;
        }
    }

    /**
     * After a suggestion is picked, hides the keyboard and scrolls the form back to the top.
     */
    public final class DropdownItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);

            ((ScrollView) rootView.findViewById(R.id.scrollSearchMain)).scrollTo(0, 0);
        }
    }
    /**
     * Only useExpress 1 checks the box; any other value unchecks it.
     */
    @Override
    public void onSearchParamsReady(SearchRecord searchParam) {
        // 特急/急行
        CheckBox cbUseExpress = (CheckBox) rootView.findViewById(R.id.cbUseExpress);
        if (searchParam.useExpress == 1) {
            cbUseExpress.setChecked(true);
        } else {
            cbUseExpress.setChecked(false);
        }
    }

    /**
     * Called once per departure–arrival pair, and each returned record is filled and kept in the
     * list, so one shared instance would make every entry the same record.
     */
    public abstract SearchRecord createQuery();

    @Override
    public final void performSearch() {
        final ProgressDialog progDialog = new ProgressDialog(activity);
        progDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDialog.setMessage("処理中です");
        progDialog.setCancelable(true);
        progDialog.show();

        // The Handler is bound to the looper of the thread that calls performSearch. The
        // background thread only schedules the work, which runs back on that thread 400 ms later,
        // after the dialog is showing, where it can touch views and show toasts.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Integer> queryList = new ArrayList<>();
                        ArrayList<SearchRecord> queryRecList = new ArrayList<>();
                        // avoidEmpty stays true until a non-blank departure is found, and
                        // avoidEmpty2 until a non-blank arrival is found; together they pick the
                        // missing-input toast.
                        boolean avoidEmpty = true;
                        boolean avoidEmpty2 = true;

                        int overlapIgnored = 0;

                        // パラメータチェック
                        for (int i = 0; i < stationInputs.size(); ++i) {
                            StationInput stationInput = stationInputs.get(i);
                            if (stationInput.selectedIndex == 0) {
                                String onStation = "" + stationInput.getEditText().getText();
                                onStation = onStation.replaceAll(" ", "");
                                if (onStation.equals("")) {
                                    continue;
                                }
                                stationInput.getEditText().setText(onStation);
                                avoidEmpty = false;

                                for (int j = 0; j < stationInputs.size(); ++j) {
                                    StationInput stationInput2 = stationInputs.get(j);
                                    if (stationInput2.selectedIndex == 1) {
                                        String offStation = stationInput2.getEditText().getText().toString().replaceAll(" ", "");
                                        if (offStation.length() == 0) {
                                            continue;
                                        }
                                        stationInput2.getEditText().setText(offStation);
                                        avoidEmpty2 = false;

                                        // 検索クエリを作る
                                        SearchRecord tempQuery = createQuery();

                                        // 特急オプション適用
                                        CheckBox cbUseExpress = (CheckBox) rootView.findViewById(R.id.cbUseExpress);
                                        if (cbUseExpress.isChecked()) {
                                            tempQuery.useExpress = 1;
                                        } else {
                                            tempQuery.useExpress = 0;
                                        }

                                        // The by-station is passed empty, yet recordUse is still
                                        // called with the record's byStation alongside departure
                                        // and arrival.
                                        fillSearchParams(tempQuery, onStation, offStation, "");
                                        dbHelper.recordUse(tempQuery.onStation);
                                        dbHelper.recordUse(tempQuery.offStation);
                                        dbHelper.recordUse(tempQuery.byStation);

                                        tempQuery.url = tempQuery.buildUrl();
                                        tempQuery.htmlFilename = "";
                                        queryRecList.add(tempQuery);
                                    }
                                }
                            }
                        }
                        // Arrivals are scanned only under a non-blank departure, so a missing
                        // departure is reported first.
                        if (avoidEmpty) {
                            Toast.makeText(activity, "出発駅を入力して下さい", Toast.LENGTH_SHORT).show();
                            progDialog.dismiss();
                            return;
                        } else if (avoidEmpty2) {
                            Toast.makeText(activity, "到着駅を入力して下さい", Toast.LENGTH_SHORT).show();
                            progDialog.dismiss();
                            return;
                        }

                        // Reuses the history row with a matching URL, or inserts one, and keeps
                        // each id once. Two pairs resolving to the same row add one page and count
                        // as one overlap.
                        HashMap<Integer, Boolean> added = new HashMap<>();
                        for (SearchRecord query : queryRecList) {
                            HistoryStore hs = HistoryStore.getInstance(activity);
                            int id = hs.findIdByUrl(query.url);
                            if (id == -1) {
                                // かぶらなかったら 新規追加
                                id = hs.insertHistory(query.toHistoryValues());
                            }
                            if (added.containsKey(id)) {
                                // 経路共通
                                ++overlapIgnored;
                                continue;
                            }
                            queryList.add(id);
                            added.put(id, true);
                        }

                        if (overlapIgnored != 0) {
                            Toast.makeText(activity, "重複する検索は除外されます", Toast.LENGTH_LONG).show();
                        }

                        // row_ids carries the ids in query order, and referer 1 marks the request
                        // as coming from multi-search; MultiWebViewFragment reads both.
                        Intent tempIntent = new Intent(activity, MultiWebViewFragment.class);
                        tempIntent.putExtra("row_ids", KanaUtils.toIntArray(queryList));
                        tempIntent.putExtra("referer", 1);
                        progDialog.dismiss();
                        NorikaeViewer nvActivity = (NorikaeViewer) getActivity();
                        nvActivity.showResult(tempIntent, true);
                    }
                }, 400);
            }
        }).start();
    }

    /**
     * All fields from the add methods, departures and arrivals mixed in creation order;
     * performSearch tells them apart by selectedIndex.
     */
    public ArrayList<StationInput> stationInputs;

    public final void addDepartureStation() {
        LinearLayout llDeparture = (LinearLayout) rootView.findViewById(R.id.linearLayoutDeparture);
        StationInput stationInputSP = createStationInput();
        stationInputSP.selectedIndex = 0;
        stationInputs.add(stationInputSP);

        stationInputSP.getEditText().setHint(R.string.departure);
        stationInputSP.getEditText().setHintTextColor(
                getResources().getColor(R.color.reverse_hint_text_color, getContext().getTheme())
        );
        // Inserting at count - 1 places the field before the layout's last child, so that child
        // stays at the bottom.
        llDeparture.addView(stationInputSP, llDeparture.getChildCount() - 1);

    }

    public final void addArrivalStation() {
        LinearLayout llArrival = (LinearLayout) rootView.findViewById(R.id.linearLayoutArrival);
        StationInput stationInputEP = createStationInput();
        stationInputEP.selectedIndex = 1;
        stationInputs.add(stationInputEP);
        llArrival.addView(stationInputEP, llArrival.getChildCount() - 1);

        final AutoCompleteTextView edt = stationInputEP.getEditText();
        edt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        edt.setHint(R.string.arrival);
        edt.setHintTextColor(getResources().getColor(R.color.reverse_hint_text_color, getContext().getTheme()));
        edt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Done raises the threshold and re-sets the same text so the dropdown stays
                    // closed. Returning false leaves the action unconsumed, so the default Done
                    // handling still runs.
                    edt.setThreshold(99999);
                    edt.setText(edt.getText());
                }
                return false;
            }
        });
        // The new field sits at count - 2, so count - 3 is the field added just before it; that
        // field switches to Next so the keyboard moves on. With fewer than 4 children nothing else
        // changes.
        if (llArrival.getChildCount() >= 4) {
            ((StationInput) llArrival.getChildAt(llArrival.getChildCount() - 3)).getEditText().setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        Button btnAddDepartureStation = (Button) rootView.findViewById(R.id.btnAddDepartureStation);
        btnAddDepartureStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                addDepartureStation();
            }
        });
        Button btnAddArrivalStation = (Button) rootView.findViewById(R.id.btnAddArrivalStation);
        btnAddArrivalStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               addArrivalStation();
            }
        });

        StationDbHelper dbHelper = StationDbHelper.getInstance(activity);
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        StationAdapter dbHelper2 = new StationAdapter(activity);
        dbHelper2.database = writableDatabase;
        database = writableDatabase;
        // Must exist before the add calls below, which append to it.
        stationInputs = new ArrayList<>();

        addDepartureStation();
        addArrivalStation();

        // Tapping the form background hides the keyboard and clears every field still holding only
        // the placeholder.
        LinearLayout rootLL = (LinearLayout) rootView.findViewById(R.id.rootLL);
        rootLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
                for (StationInput stationInput : stationInputs) {
                    AutoCompleteTextView edt = stationInput.getEditText();
                    if ((edt.getText() + "").equals(" ")) {
                        edt.setText("");
                    }
                }
            }
        });
        return rootView;
    }

    public final StationInput createStationInput() {
        final StationInput stationInput = new StationInput(activity);
        stationInput.setOnDelButtonClickedListener(new AutoCompleteTextEditWithDelButton.DelButtonClickedListener() {
            @Override
            public void onDelButtonClicked(String text) {
                // The delete button always resets the field's click position. It removes the whole
                // input only when the text is empty after stripping spaces, and it first sets
                // ignoreFocusChange so the next focus callback skips placeholder handling.
                text = text.replaceAll(" ", "");
                selectionPositions.put(stationInput.getEditText(), 0);
                if (text.length() == 0) {
                    ignoreFocusChange = true;
                    ViewGroup parent = (ViewGroup) stationInput.getParent();
                    parent.removeView(stationInput);
                }
            }
        });
        stationInput.setOnItemClickListener(new DropdownItemClickListener());
        stationInput.setOnFocusChangeListener(new StationFocusListener());
        stationInput.setOnTextEditClickListener(new StationClickListener());
        return stationInput;
    }

    /**
     * This hook and onResume are final and only forward to super, so subclasses cannot override
     * them.
     */
    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }
}
