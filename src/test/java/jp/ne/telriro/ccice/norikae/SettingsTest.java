/*
 * Checks the preference screen's actions against the data they drive: the delete entries, the
 * station history limit dialog, the engine switch, the error-report switch and the layout used
 * when the result pane has no tabs. settings builds the preference activity. clickAndConfirm and
 * choose stand in for the user by calling a preference's own listeners. findEditText searches a
 * dialog's view tree for its input field. Each test starts the main viewer first, changes a
 * setting through the preference activity, and then checks stores, preferences or the viewer's
 * views.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.page;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.suggestions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import app.station.HistoryStore;
import app.station.StationHistory;
import crash.CrashReporter;
import jp.ne.telriro.ccice.norikae.ui.HistoryListFragment;
import jp.ne.telriro.ccice.norikae.ui.NorikaePreferenceActivity;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {
    /**
     * setup runs the preference activity's lifecycle, so findPreference works on its loaded
     * screen.
     */
    static NorikaePreferenceActivity settings() {
        return Robolectric.buildActivity(NorikaePreferenceActivity.class).setup().get();
    }

    /** Clicks the preference as the settings list does, then OK on the dialog it shows. */
    static void clickAndConfirm(NorikaePreferenceActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        // The key must name a preference whose click listener shows an alert dialog. The listener
        // is called directly, as a tap on the row would.
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        // OK is pressed on the alert dialog shown last. The looper is then drained so the deletion
        // or change has finished before the caller checks it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Chooses a new value as the settings screen does. */
    static void choose(NorikaePreferenceActivity settings, int keyId, Object value) {
        Preference preference = settings.findPreference(settings.getString(keyId));
        // A change listener, when present, may refuse the value. The value is stored only when no
        // listener is set or the listener returns true, which is what a real change on the screen
        // does.
        if (preference.getOnPreferenceChangeListener() == null || preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)) {
            // Only two kinds are handled: a String goes to a ListPreference, and any other
            // preference is cast to CheckBoxPreference and given a Boolean.
            if (preference instanceof ListPreference) ((ListPreference) preference).setValue((String) value);
            else ((CheckBoxPreference) preference).setChecked((Boolean) value);
        }
    }

    @Test
    public void eachDeleteEmptiesWhatItNames() throws Exception {
        NorikaeViewer viewer = start();
        // Two history rows are made and the first is starred as a favourite, so the delete that
        // keeps favourites has exactly one row to keep.
        HistoryListFragment history = HistoryTabTest.withTwoRows(viewer);
        HistoryTabTest.row(history, 0).findViewById(R.id.imageViewStar).performClick();
        File saveDir = new File(viewer.getFilesDir(), "saved");
        saveDir.mkdirs();
        // The save directory preference points at a folder inside the app's files, so the full
        // delete can be shown to empty it.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putString("pref_key_save_dir", saveDir.getAbsolutePath()).commit();

        NorikaePreferenceActivity settings = settings();
        clickAndConfirm(settings, "pref_screen_key_delete_input_history");
        // Once the input history is deleted, a suggestion query with an empty prefix finds
        // nothing.
        assertEquals(0, StationHistory.getInstance(viewer).suggest(5, "", true).size());
        clickAndConfirm(settings, "pref_screen_key_delete_search_history_exclude_favorites");
        // Deleting everything except favourites leaves only the starred row.
        assertEquals(1, HistoryTabTest.rowCount(viewer));
        // A file made in the save directory after the first two deletes must be removed by the
        // full delete, together with every row.
        new File(saveDir, "1.html").createNewFile();
        clickAndConfirm(settings, "pref_screen_key_delete_all_search_history");
        assertEquals(0, HistoryTabTest.rowCount(viewer));
        assertEquals(0, saveDir.listFiles().length);

        // onResume is called by hand, so the history list reads the emptied store again.
        history.onResume();
        assertEquals(0, HistoryTabTest.list(history).getAdapter().getCount());
    }

    @Test
    public void theStationHistoryLimitIsOneDialogKeptBetweenOneAnd999() {
        NorikaeViewer viewer = start();
        // Three used stations that share a reading prefix give the limit something to cut.
        for (String station : new String[]{"新宿", "新宿三丁目", "新宿御苑前"}) StationHistory.getInstance(viewer).recordUse(station);
        NorikaePreferenceActivity settings = settings();
        Preference limit = settings.findPreference(settings.getString(R.string.pref_key_station_history_limit_num));
        // 1000 and 0 lie outside the range of 1 to 999 and are expected to leave the value
        // unchanged, so only 2 is stored. Each click must open exactly one new dialog.
        for (String typed : new String[]{"1000", "0", "2"}) {
            int shown = ShadowDialog.getShownDialogs().size();
            limit.getOnPreferenceClickListener().onPreferenceClick(limit);
            assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's input is found by walking its decor view, not by id.
            findEditText(dialog.getWindow().getDecorView()).setText(typed);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        }
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(viewer).getString("pref_key_station_history_limit_num", ""));
        // With the limit at 2, a one-character prefix returns only two of the three used stations.
        assertEquals(2, suggestions(page(viewer).stationField(R.id.etDeparture), "し").size());

        // Once the limitation is turned off, all three used stations must come back. The check is
        // done in the arrival field after the departure field is cleared.
        choose(settings, R.string.pref_key_enable_station_history_limitation, false);
        page(viewer).stationField(R.id.etDeparture).setText("");
        assertTrue(suggestions(page(viewer).stationField(R.id.etArrival), "しん").containsAll(
                java.util.Arrays.asList("新宿", "新宿三丁目", "新宿御苑前")));
    }

    static EditText findEditText(View view) {
        // Depth-first search that returns the first EditText it meets, or null when the tree has
        // none.
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void aNewEngineRebuildsTheTitleAndTabs() {
        NorikaeViewer viewer = start();
        // The engine is changed on a separate settings activity. Calling onResume on the viewer
        // then rebuilds the title and the first page for engine 2.
        choose(settings(), R.string.pref_searchEngineId, "2");
        viewer.onResume();
        idle();
        assertEquals("乗換案内(ジョルダン)", viewer.getTitle().toString());
        assertTrue(page(viewer) instanceof app.search.time.JorudanSearchFragment);
    }

    @Test
    public void theErrorReportSwitchTurnsCrashReportingOffAndOn() {
        start();
        NorikaePreferenceActivity settings = settings();
        // The switch changes CrashReporter's enabled flag straight away. Turning it back on must
        // leave a non-empty user id stored.
        choose(settings, R.string.pref_key_send_errors_to_developer, false);
        assertFalse(CrashReporter.getInstance().enabled);
        choose(settings, R.string.pref_key_send_errors_to_developer, true);
        assertTrue(CrashReporter.getInstance().enabled);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(settings).getString("PREF_KEY_CRASHLYTICS_UID", "").isEmpty());
    }

    @Test
    public void withoutTabsTheMenuGoesBelowThePage() {
        // Tabs are turned off before start. The tab layout then has height 0, and the menu buttons
        // show below the page instead.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
                .putBoolean("pref_key_search_result_display_tab", false).commit();
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = ResultPaneTest.searchAndShow(viewer);
        assertEquals(0, result.tabLayout.getLayoutParams().height);
        assertEquals(View.VISIBLE, result.rootView.findViewById(R.id.menuButtonContainer).getVisibility());
    }
}
