/*
 * Builds the settings screen from R.xml.pref and attaches click and change listeners to its
 * entries. The delete entries open confirmation dialogs whose OK handlers clear station input
 * history through StationHistory, or search history through HistoryStore. The history-limit entry
 * opens a numeric input dialog and stores the value through Prefs. A change of search engine
 * rebuilds the tabs of a NorikaeViewer parent. Changes to the error-report and usage-statistics
 * switches are passed to CrashReporter and FirebaseAnalytics.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.widget.EditText;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.UUID;

import crash.CrashReporter;
import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;
import app.preference.StationHistoryLimitListener;
import route.SearchRecord;
import app.station.HistoryStore;
import app.station.Prefs;
import app.station.StationHistory;

public class NorikaePreferenceActivity extends PreferenceActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref);

        PreferenceManager.getDefaultSharedPreferences(this);
        // This station-history-limit preference gets this change listener here and, further down,
        // a click listener that shows its own input dialog.
        Preference historyLimiter = (Preference) findPreference(getText(R.string.pref_key_station_history_limit_num));
        historyLimiter.setOnPreferenceChangeListener(new HistoryLimitPreferenceListener(getApplicationContext()));
        Activity activity = this;
        Preference deleteInputHistoryBtn = (Preference) findPreference("pref_screen_key_delete_input_history");
        deleteInputHistoryBtn.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog.Builder b = new ThemedAlertDialogBuilder(activity);
                b.setTitle("入力履歴の削除");
                b.setMessage("駅名の入力履歴を全て削除します。よろしいですか？");
                // A null negative listener only dismisses the dialog, so nothing is deleted.
                b.setNegativeButton("キャンセル", null);
                b.setPositiveButton("OK", new OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The null where clause deletes every row of stationHistory inside a
                        // transaction. setTransactionSuccessful must come before endTransaction,
                        // or the delete is rolled back.
                        SQLiteDatabase db = StationHistory.getInstance(getApplicationContext()).db;
                        db.beginTransaction();
                        db.delete("stationHistory", null, null);
                        db.setTransactionSuccessful();
                        db.endTransaction();
                    }

                });
                b.show();
                return true;
            }

        });

        Preference deleteAllSearchHistoryBtn = (Preference) findPreference("pref_screen_key_delete_all_search_history");
        deleteAllSearchHistoryBtn.setOnPreferenceClickListener(new DeleteAllHistoryClickListener(this));

        Preference deleteSearchHistoryExcludeFavoritesBtn = (Preference) findPreference("pref_screen_key_delete_search_history_exclude_favorites");
        deleteSearchHistoryExcludeFavoritesBtn.setOnPreferenceClickListener(new DeleteUnfavoredHistoryClickListener(this));

        Preference stationHistoryLimit = (Preference) findPreference(getString(R.string.pref_key_station_history_limit_num));
        stationHistoryLimit.setOnPreferenceClickListener(new HistoryLimitClickListener(this, this));

        Preference searchEngineId = (Preference) findPreference(getText(R.string.pref_searchEngineId));
        searchEngineId.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // getParent is non-null only when this activity is embedded in another. The
                // refresh is posted to the current thread's queue, so it runs after this listener
                // returns. Returning true keeps the new value.
                Activity parent = getParent();
                if (parent instanceof NorikaeViewer) {
                    new Handler().post(new ViewerRefreshRunnable(parent, newValue));
                }
                return true;
            }
        });

        Preference sendErrors = (Preference) findPreference(getText(R.string.pref_key_send_errors_to_developer));
        sendErrors.setOnPreferenceChangeListener(new ErrorReportingChangeListener());

        Preference sendAnalytics = (Preference) findPreference(getText(R.string.pref_key_send_usage_statistics));
        sendAnalytics.setOnPreferenceChangeListener(new UsageStatisticsChangeListener());
    }

    /**
     * Carries the parent activity and the new engine value into the posted refresh.
     */
    public static final class ViewerRefreshRunnable implements Runnable {

        public final Activity activity;
        public final Object value;

        public ViewerRefreshRunnable(Activity activity, Object value) {
            this.activity = activity;
            this.value = value;
        }

        @Override
        public final void run() {
            NorikaeViewer viewer = (NorikaeViewer) activity;
            // The new value arrives as a string and is compared as a number with the viewer's
            // current engine. For example, "2" against 1 rebuilds the tabs with -1, -1, while the
            // same engine does nothing.
            if (Integer.parseInt((String) value) != viewer.searchEngine) {
                viewer.setupTabs(-1,-1);
            }
        }

    }

    public static final class ErrorReportingChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            // The switch delivers a Boolean, which is unboxed here, and crash reporting is set to
            // match it.
            boolean enabled = (boolean) newValue;
            CrashReporter.getInstance().setEnabled(enabled);

            // Every toggle, on or off, makes a new random id. The id is saved under
            // PREF_KEY_CRASHLYTICS_UID and given to the reporter, so later reports carry the fresh
            // id.
            String uuid = UUID.randomUUID().toString();
            Prefs.putString("PREF_KEY_CRASHLYTICS_UID", uuid);
            CrashReporter.getInstance().setUserId(uuid);

            return true;
        }

    }

    public static final class UsageStatisticsChangeListener implements Preference.OnPreferenceChangeListener {

        @Override
        public final boolean onPreferenceChange(Preference preference, Object newValue) {
            boolean enabled = (boolean) newValue;
            // The instance is taken from the application context, and the collection flag follows
            // the switch in both directions.
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(App.getAppContext());
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(enabled);

            return true;
        }

    }

    /**
     * Asks for confirmation, in a dialog built on the given activity, before clearing all search
     * history.
     */
    public static final class DeleteAllHistoryClickListener implements Preference.OnPreferenceClickListener {

        public final Activity activity;

        public DeleteAllHistoryClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder b = new ThemedAlertDialogBuilder(activity);
            b.setTitle("検索履歴の一括削除");
            b.setMessage("全ての検索履歴を全て削除します。よろしいですか？\"");
            b.setNegativeButton("キャンセル", null);
            b.setPositiveButton("OK", new DeleteAllHistoryConfirmListener());
            b.show();
            return true;
        }

        /**
         * Fetches HistoryStore from the application context when OK is pressed and clears it. An
         * open HistoryListFragment shows the change only after it reloads, which it does on
         * resume.
         */
        public static final class DeleteAllHistoryConfirmListener implements OnClickListener {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                HistoryStore database = HistoryStore.getInstance(App.getAppContext());
                database.clearAll();
            }

        }

    }

    public static final class DeleteUnfavoredHistoryClickListener implements Preference.OnPreferenceClickListener {

        public final Activity activity;

        public DeleteUnfavoredHistoryClickListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            AlertDialog.Builder b = new ThemedAlertDialogBuilder(activity);
            b.setTitle("お気に入り以外の一括削除");
            b.setMessage("お気に入り(星マークが黄色くなっているもの)以外の全ての検索履歴を全て削除します。よろしいですか？");
            b.setNegativeButton("キャンセル", null);
            b.setPositiveButton("OK", new DeleteUnfavoredHistoryConfirmListener());
            b.show();
            return true;
        }

        /**
         * Works like the clear-all confirmation but calls deleteUnstarred on the store.
         */
        public static final class DeleteUnfavoredHistoryConfirmListener implements OnClickListener {

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                HistoryStore database = HistoryStore.getInstance(App.getAppContext());
                database.deleteUnstarred();
            }

        }

    }

    /**
     * Shows a numeric dialog for the station history limit. preferenceActivity supplies the string
     * resources and activity hosts the dialog; onCreate passes the same object for both.
     */
    public static final class HistoryLimitClickListener implements Preference.OnPreferenceClickListener {

        public final NorikaePreferenceActivity preferenceActivity;
        public final Activity activity;

        public HistoryLimitClickListener(NorikaePreferenceActivity preferenceActivity, Activity activity) {
            this.activity = activity;
            this.preferenceActivity = preferenceActivity;
        }

        @Override
        public final boolean onPreferenceClick(Preference preference) {
            EditText text = new EditText(activity);
            // Pre-fills the field with the stored limit, or with the default resource value when
            // none is saved.
            text.setText(Prefs.getDefaultPrefs().getString(preferenceActivity.getString(R.string.pref_key_station_history_limit_num), preferenceActivity.getString(R.string.pref_defaultValue_station_history_limit)));
            text.setInputType(InputType.TYPE_CLASS_NUMBER);
            // setMaxEms caps the field's width, not how many digits can be typed; the range is
            // checked when OK is pressed.
            text.setMaxEms(3);
            AlertDialog.Builder b = new ThemedAlertDialogBuilder(activity);
            b.setTitle(R.string.pref_title_station_history_limit_num);
            b.setMessage(R.string.pref_message_station_history_limit);
            b.setView(text);
            b.setNegativeButton("キャンセル", null);
            b.setPositiveButton("OK", new HistoryLimitDialogListener(this, text));
            b.show();
            return true;
        }

        /**
         * Parses the typed text when OK is pressed, then either stores it as the limit or acts on
         * one of the fixed values below.
         */
        public static final class HistoryLimitDialogListener implements OnClickListener {

            public final HistoryLimitClickListener listener;
            public final EditText text;

            public HistoryLimitDialogListener(HistoryLimitClickListener listener, EditText text) {
                this.listener = listener;
                this.text = text;
            }

            @Override
            public void onClick(DialogInterface dialog, int which) {
                String enteredValue = text.getText().toString();
                int value;
                try {
                    // Parsing as a double and rounding up accepts decimals: "12.3" becomes 13 and
                    // "0.5" becomes 1. Empty or non-numeric text throws, and the method returns
                    // with no change.
                    value = (int) Math.ceil(Double.parseDouble(enteredValue));
                } catch (NumberFormatException e) {
                    // Ignore empty or non-numeric input
                    return;
                }
                HistoryLimitClickListener myListener = listener;
                // Only 1 to 999 is stored, as a string such as "13". Zero, negatives and the
                // larger values checked below leave the stored limit unchanged.
                if (value > 0 && value < 1000) {
                    String value2 = value + "";
                    Prefs.putString(myListener.preferenceActivity.getString(R.string.pref_key_station_history_limit_num), value2);
                }
                // Values of 1000 and above are matched against fixed numbers. This one flips
                // PREF_KEY_SHOW_AD, read with a default of true, and sets PREF_KEY_RUN_ADREMOVER.
                if (value == 10203040) {
                    Prefs.putBoolean("PREF_KEY_SHOW_AD", !Prefs.getBoolean("PREF_KEY_SHOW_AD", true));
                    Prefs.putBoolean("PREF_KEY_RUN_ADREMOVER", true);
                } else if (value == 10203041) {
                    HistoryStore store = HistoryStore.getInstance(myListener.preferenceActivity.getApplicationContext());
                    // Takes the store's record for engine 1, sets its id to -1 and inserts one row
                    // every 10 minutes from 9:00 to 20:50, which is 12 hours times 6 minute
                    // values, or 72 rows. The same object is reused, and toHistoryValues captures
                    // each time before the next setTime.
                    SearchRecord input = store.findByEngineId(1);
                    input.id = -1;
                    for (int hour = 9; hour < 21; hour++) {
                        for (int minute = 0; minute < 60; minute += 10) {
                            input.setTime(hour, minute);
                            ContentValues row = input.toHistoryValues();
                            store.insertHistory(row);
                        }
                    }
                } else if (value == 10203042) {
                    // The exception propagates out of the click handler; nothing here catches it.
                    throw new RuntimeException("This is Dummy Simple Exception!!");
                } else if (value == 10203043) {
                    // Sets PREF_KEY_SHOW_AD on and PREF_KEY_RUN_ADREMOVER off; the next value only
                    // sets PREF_KEY_RUN_ADREMOVER on.
                    Prefs.putBoolean("PREF_KEY_SHOW_AD", true);
                    Prefs.putBoolean("PREF_KEY_RUN_ADREMOVER", false);
                } else if (value == 10203044) {
                    Prefs.putBoolean("PREF_KEY_RUN_ADREMOVER", true);
                }
            }

        }

    }

    /**
     * Passes the application context, not the activity, to StationHistoryLimitListener and adds no
     * behaviour of its own.
     */
    public static final class HistoryLimitPreferenceListener extends StationHistoryLimitListener {

        public HistoryLimitPreferenceListener(Context applicationContext) {
            super(applicationContext);
        }

    }
}
