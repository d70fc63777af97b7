/*
 * Drives the route-search form that every engine shares. onCreateView wires the three station
 * fields to suggestions and favourite buttons, and sets up the swap and voice buttons. Voice
 * results come back through voiceLauncher to VoiceSearchCallback, which calls applySearch.
 * performSearch reads the fields, gets an engine-specific record from the subclass's createRecord,
 * stores it in history and hands its row id to NorikaeViewer. rootView, activity, selectedTime,
 * useCurrentTime and dbHelper are inherited from SearchFragment.
 */
package app.search.time;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.station.HistoryStore;
import app.station.StationAdapter;
import app.station.StationDbHelper;
import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.AddFavoriteStationButton;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.NotificationDialog;
import jp.ne.telriro.ccice.norikae.ui.StationSuggestItemClickListener;
import route.SearchRecord;

/**
 * The route-search page: departure, arrival and via stations with their favourites, the express
 * option, voice input, and the search that saves a history row and shows it in the result pane.
 * Subclasses give the engine's record and detail options.
 */
public abstract class MainSearchFragment extends SearchFragment {
    /**
     * Registered as a field initialiser because the result API needs registration before the
     * fragment is created. The callback's target is this fragment, so its MainSearchFragment cast
     * holds.
     */
    public final ActivityResultLauncher<Intent> voiceLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new VoiceSearchCallback(this));

    /** A new record of the page's engine, with its detail options applied. */
    public abstract SearchRecord createRecord();

    /**
     * Each station field is a composite widget, and this returns its inner AutoCompleteTextView,
     * so it only works once rootView holds the inflated layout.
     */
    public final AutoCompleteTextView stationField(int id) {
        return ((AutoCompleteTextEditWithDelButton) rootView.findViewById(id)).getEditText();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // fields and favorites are parallel arrays: index 0 is departure, 1 is arrival and 2 is
        // via, and each favourite button is tied to the field at the same index.
        int[] fields = {R.id.etDeparture, R.id.etArrival, R.id.etBy};
        int[] favorites = {R.id.btnDepartureFavorite, R.id.btnArrivalFavorite, R.id.btnByFavorite};
        for (int i = 0; i < fields.length; i++) {
            AutoCompleteTextEditWithDelButton field = rootView.findViewById(fields[i]);
            // Suggestions come from the station database and the input history; a long press on a
            // history suggestion offers to delete it.
            StationAdapter adapter = new StationAdapter(activity);
            // Every field's adapter queries the same shared station database instance.
            adapter.database = StationDbHelper.getInstance(activity).getWritableDatabase();
            adapter.longClickListener = new HistoryLongClickHandler(this);
            adapter.itemClickListener = new StationSuggestItemClickListener(field);
            field.getEditText().setAdapter(adapter);
            // A threshold of 1 starts suggestions from the first typed character.
            field.getEditText().setThreshold(1);
            ((AddFavoriteStationButton) rootView.findViewById(favorites[i])).setAutoCompleteTextView(field.getEditText());
        }

        // 出発地・到着地入れ替えボタンのリスナ
        rootView.findViewById(R.id.buttonExchangeArrivalDeparture).setOnClickListener(v -> {
            AutoCompleteTextView departureEdit = stationField(R.id.etDeparture);
            AutoCompleteTextView arrivalEdit = stationField(R.id.etArrival);
            // The departure text is copied into a String first, because departureEdit's text is
            // replaced before arrival receives it.
            String departure = "" + departureEdit.getText();
            // The high thresholds stop the swapped-in text from opening a suggestion dropdown.
            departureEdit.setThreshold(99999);
            arrivalEdit.setThreshold(99999);
            departureEdit.setText(arrivalEdit.getText());
            arrivalEdit.setText(departure);
        });

        rootView.findViewById(R.id.buttonRecognizer).setOnClickListener(v -> {
            String key = getString(R.string.pref_tips_recognize_usage);
            // The tip dialog keeps showing while the preference under key is false, and voice
            // input then waits until the dialog is dismissed.
            if (!PreferenceManager.getDefaultSharedPreferences(activity).getBoolean(key, false)) {
                NotificationDialog tipDialog = new NotificationDialog(activity, (String) getText(R.string.dialog_description_recognization), "Tips", key);
                tipDialog.setOnDismissListener(dialog -> startVoiceInput());
                tipDialog.show();
            } else {
                startVoiceInput();
            }
        });
        return rootView;
    }

    /**
     * Launches free-form recognition with a prompt listing the spoken forms that
     * VoiceSearchCallback parses. If no recognizer is installed, launch throws
     * ActivityNotFoundException and a toast is shown instead.
     */
    public final void startVoiceInput() {
        try {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "◯◯から☓☓まで \n+ 今発 or △時□分発 or △時□分着 or 終電");
            voiceLauncher.launch(intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(activity, "お使いの端末では音声認識検索をご利用いただけません", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onSearchParamsReady(SearchRecord record) {
        // The express box is checked only when useExpress is exactly 1.
        applySearch(record);
        ((CheckBox) rootView.findViewById(R.id.cbUseExpress)).setChecked(record.useExpress == 1);
    }

    /**
     * Fills the stations and the search type from the record, and its date and time unless the
     * form is in "now" mode, where the search uses the current time.
     */
    public final void applySearch(SearchRecord record) {
        stationField(R.id.etDeparture).setText(record.onStation);
        stationField(R.id.etArrival).setText(record.offStation);
        stationField(R.id.etBy).setText(record.byStation);
        int[] radios = {R.id.radioDeparture, R.id.radioArrival, R.id.radioLsatTrain};
        // A searchType outside 0 to 2 leaves the current radio selection as it is.
        if (record.searchType >= 0 && record.searchType < radios.length) {
            lastTrainShifted = false;
            ((android.widget.RadioButton) rootView.findViewById(radios[record.searchType])).setChecked(true);
        }
        // In now mode selectedTime is kept, and the time button is still refreshed with it.
        if (!useCurrentTime) selectedTime = record.getDate();
        updateTimeButton(selectedTime);
    }

    /**
     * An empty departure or arrival is told and nothing else happens. Otherwise the record is saved
     * in history (an equal URL reuses its row), its stations go into the input history, and the
     * single result pane shows it.
     */
    @Override
    public void performSearch() {
        // Spaces of both widths are removed so that a field holding only spaces counts as empty
        // and names are compared without them.
        String departure = ("" + stationField(R.id.etDeparture).getText()).replace(" ", "").replace("　", "");
        String arrival = ("" + stationField(R.id.etArrival).getText()).replace(" ", "").replace("　", "");
        String via = ("" + stationField(R.id.etBy).getText()).replace(" ", "").replace("　", "");
        if (departure.length() == 0) {
            Toast.makeText(activity, "出発駅を入力して下さい", Toast.LENGTH_SHORT).show();
            return;
        }
        if (arrival.length() == 0) {
            Toast.makeText(activity, "到着駅を入力して下さい", Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is hidden only after both empty checks have passed.
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);

        // createRecord supplies the engine's record type. useExpress and the stations are set
        // before buildUrl, and its result is the key that findIdByUrl matches.
        SearchRecord record = createRecord();
        record.useExpress = ((CheckBox) rootView.findViewById(R.id.cbUseExpress)).isChecked() ? 1 : 0;
        fillSearchParams(record, departure, arrival, via);
        record.url = record.buildUrl();
        record.htmlFilename = "";

        HistoryStore store = HistoryStore.getInstance(activity);
        // A result of -1 means no stored row has this URL. Repeating a search reuses the existing
        // row instead of adding a duplicate.
        int rowId = store.findIdByUrl(record.url);
        if (rowId == -1) {
            rowId = store.insertHistory(record.toHistoryValues());
        }
        // All three names go to recordUse, including a via that may be empty.
        dbHelper.recordUse(departure);
        dbHelper.recordUse(arrival);
        dbHelper.recordUse(via);

        // The result pane receives only the history row id, not the record itself.
        Intent intent = new Intent();
        intent.putExtra("rowId", rowId);
        ((NorikaeViewer) activity).showResult(intent, false);
    }
}
