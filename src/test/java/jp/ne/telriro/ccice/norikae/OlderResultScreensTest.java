/*
 * Tests the older result and history activities. Each test first writes rows through save(), which
 * fills a search record, builds its URL and inserts it with a rising SAVED_DATE. It then starts
 * NorikaeWebViewActivity, MultiWebViewActivity or HistoryListActivity with the intent extras those
 * screens read. The checks cover the loaded URL, menu items chosen by number, back stepping
 * through page history, paging, recreation, starring and deleting rows, searching again from the
 * list, the saved-HTML screen, and the three delete preferences.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import app.station.HistoryStore;
import app.station.StationHistory;
import jp.ne.telriro.ccice.norikae.multisearch.MultiWebViewActivity;
import jp.ne.telriro.ccice.norikae.ui.DeleteInputHistoryDialogPreference;
import jp.ne.telriro.ccice.norikae.ui.DeleteSearchHistoryDialogPreference;
import jp.ne.telriro.ccice.norikae.ui.DeleteSearchHistoryWithoutStartDialogPreference;
import jp.ne.telriro.ccice.norikae.ui.HistoryListActivity;
import jp.ne.telriro.ccice.norikae.ui.HistoryWebViewActivity;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.NorikaeWebViewActivity;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;
import route.JorudanSearch;
import route.SearchRecord;
import route.YahooTransitSearch;

/** The older version's result and history screens, each started from the intent that starts it. */
@RunWith(RobolectricTestRunner.class)
public class OlderResultScreensTest extends AppTest {
    static HistoryStore store() {
        return HistoryStore.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Saves a search as the search screens do, each later than the one before, and returns its row id. */
    static int save(SearchRecord record, String from, String to) {
        record.onStation = from;
        record.setOffStation(to);
        // Every row gets the same fixed time, so the search-again test can compare the form's time
        // with it.
        record.setDateTime(new Date(127, 2, 3, 9, 30));
        record.url = record.buildUrl();
        android.content.ContentValues values = record.toHistoryValues();
        // The current row count is used as the saved date: 0, then 1, and so on. Each save
        // therefore sorts after the one before, and the list puts the last save first.
        values.put("SAVED_DATE", rowCount());
        return store().insertHistory(values);
    }

    static NorikaeWebViewActivity resultScreen(int rowId) {
        NorikaeWebViewActivity screen = Robolectric.buildActivity(NorikaeWebViewActivity.class,
                new Intent().putExtra("rowId", rowId)).setup().get();
        // Runs the page load that setup() posted before the test reads the web view.
        idle();
        return screen;
    }

    static int rowCount() {
        return store().db.query("norikae_history", null, null, null, null, null, null).getCount();
    }

    @Test
    public void theResultScreenShowsItsRowAndItsMenuItemsDoWhatTheySay() {
        int yahooRow = save(new YahooTransitSearch(), "新宿", "渋谷");
        NorikaeWebViewActivity yahoo = resultScreen(yahooRow);
        ResultWebViewFragment shown = yahoo.getResultFragment();
        // The screen loads exactly the URL stored in its row.
        assertEquals(store().getHistory(yahooRow).url, shadowOf(shown.webView).getLastLoadedUrl());
        assertNotNull(yahoo.getActionBar());
        RoboMenu menu = new RoboMenu(yahoo);
        yahoo.onCreateOptionsMenu(menu);
        assertEquals("一本後", menu.findItem(5).getTitle().toString());

        yahoo.onOptionsItemSelected(new RoboMenuItem(5));
        // Item 5 runs the record's later-train script in the web view; it does not load a new
        // page.
        assertEquals(shown.result.getLaterTrainScript(), shadowOf(shown.webView).getLastEvaluatedJavascript());

        // the settings tab of the page opens the screen's own menu, not a pane's
        ((ViewGroup) shown.tabLayout).getChildAt(shown.tabLayout.getChildCount() - 1).performClick();

        // Item 7 starts another result screen with a different row id, and that row is saved under
        // engine 2.
        yahoo.onOptionsItemSelected(new RoboMenuItem(7));
        Intent other = shadowOf(yahoo).getNextStartedActivity();
        int jorudanRow = other.getIntExtra("rowId", -1);
        assertNotEquals(yahooRow, jorudanRow);
        NorikaeWebViewActivity jorudan = resultScreen(jorudanRow);
        assertEquals(2, jorudan.getCurrentRecord().engineId);
        assertTrue(shadowOf(jorudan.getResultFragment().webView).getLastLoadedUrl().startsWith("https://www.jorudan.co.jp/"));

        jorudan.onOptionsItemSelected(new RoboMenuItem(0));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etNumber)).setText("150");
        // Item 0 asks for a number, and 150, once confirmed, becomes the web view's text zoom.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(150, jorudan.getResultFragment().webView.getSettings().getTextZoom());

        // back steps through the page's own history before it leaves the screen
        ResultWebViewFragment page = jorudan.getResultFragment();
        String first = page.currentUrl;
        // Starting the first page records it, and one more entry is then added to the fragment's
        // own history.
        shadowOf(page.webView).getWebViewClient().onPageStarted(page.webView, first, null);
        page.history.add(new ResultWebViewFragment.HistoryEntry(first + "&Dhh=10", -1, 0));
        shadowOf(page.webView).setCanGoBack(true);
        // Back is handled by the screen, which returns true and loads the earlier entry instead of
        // leaving.
        assertTrue(jorudan.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(first, shadowOf(page.webView).getLastLoadedUrl());

        // Item 2 starts NorikaeViewer and finishes this screen.
        jorudan.onOptionsItemSelected(new RoboMenuItem(2));
        assertEquals(NorikaeViewer.class.getName(), shadowOf(jorudan).getNextStartedActivity().getComponent().getClassName());
        assertTrue(jorudan.isFinishing());
    }

    @Test
    public void theMultiResultScreenPagesThroughItsRows() {
        int first = save(new YahooTransitSearch(), "新宿", "渋谷");
        int second = save(new JorudanSearch(), "東京", "横浜");
        MultiWebViewActivity screen = Robolectric.buildActivity(MultiWebViewActivity.class, new Intent()
                .putExtra("row_ids", new int[]{first, second}).putExtra("referer", 1)).setup().get();
        idle();
        assertEquals(first, screen.getCurrentRecord().id);

        screen.getResultFragment().rootView.findViewById(R.id.imageRightArrow).performClick();
        idle();
        assertEquals(second, screen.getCurrentRecord().id);
        // Page 1 holds the second row, which was saved under the other engine, and loads from that
        // engine's site.
        assertTrue(shadowOf(screen.getResultFragment().webView).getLastLoadedUrl().startsWith("https://www.jorudan.co.jp/"));
        screen.getResultFragment().rootView.findViewById(R.id.imageLeftArrow).performClick();
        idle();
        assertEquals(first, screen.getCurrentRecord().id);
    }

    @Test
    public void aRecreatedResultScreenKeepsItsPagesAndOneHeader() {
        int first = save(new YahooTransitSearch(), "新宿", "渋谷");
        org.robolectric.android.controller.ActivityController<MultiWebViewActivity> multi = Robolectric.buildActivity(
                MultiWebViewActivity.class, new Intent().putExtra("row_ids", new int[]{first}).putExtra("referer", 1)).setup();
        idle();
        // After recreate, the result fragment still holds a single child fragment.
        multi.recreate().visible();
        idle();
        assertEquals(1, multi.get().getResultFragment().getChildFragmentManager().getFragments().size());
        // Pausing stores the row shown under the last-viewed preference.
        multi.pause();
        assertEquals(first, android.preference.PreferenceManager.getDefaultSharedPreferences(multi.get())
                .getInt("PREF_LAST_VIEWED_HISTORY_ID", -1));

        org.robolectric.android.controller.ActivityController<NorikaeWebViewActivity> single = Robolectric.buildActivity(
                NorikaeWebViewActivity.class, new Intent().putExtra("rowId", first)).setup();
        single.recreate().visible();
        // The single result screen likewise keeps one fragment after being recreated.
        assertEquals(1, single.get().getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void theHistoryListOpensStarsAndDeletesRows() {
        int older = save(new YahooTransitSearch(), "新宿", "渋谷");
        save(new JorudanSearch(), "東京", "横浜");
        HistoryListActivity list = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        assertNotNull(list.getActionBar());
        ListView rows = list.findViewById(R.id.listViewSearchHistory);
        // Both saved rows are listed, newest first.
        assertEquals(2, rows.getAdapter().getCount());

        // Position 1 is the older row. Opening it starts the result screen with that row's id and
        // the history-mode flag set.
        rows.performItemClick(rows, 1, 1);
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(NorikaeWebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(older, opened.getIntExtra("rowId", -1));
        assertTrue(opened.getBooleanExtra("IS_CALLED_FROM_HISTORY_MODE", false));

        // Starring from the list writes star 1 to the stored row.
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.imageViewStar).performClick();
        assertEquals(1, store().getHistory(older).star);

        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // Item 1 deletes row 0, the newer one, leaving 1 row in both the table and the list.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, rowCount());
        assertEquals(1, rows.getAdapter().getCount());

        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history_del_all));
        // Cancelling delete-all keeps the remaining row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rowCount());
        list.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history_del_all));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rows.getAdapter().getCount());

        list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(list.isFinishing());
    }

    @Test
    public void searchingAgainOpensTheRowInItsEnginesForm() {
        android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putString("pref_searchEngineId", "1").commit();
        SearchRecord saved = new JorudanSearch();
        // A searchType of 1 is what leads the form below to check arrival.
        saved.searchType = 1;
        save(saved, "大崎", "目黒");
        HistoryListActivity list = Robolectric.buildActivity(HistoryListActivity.class).setup().get();
        // The older list screen hides the compare-mode button.
        assertEquals(android.view.View.GONE, list.findViewById(R.id.btnCompareMode).getVisibility());
        ListView rows = list.findViewById(R.id.listViewSearchHistory);
        rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
        // Item 0 searches again and starts NorikaeViewer with the row in its intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);

        NorikaeViewer viewer = Robolectric.buildActivity(NorikaeViewer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(0, viewer.pager.getCurrentItem());
        app.search.time.MainSearchFragment form = (app.search.time.MainSearchFragment) viewer.pagerAdapter.getFragment(0);
        // The form opened belongs to the row's engine, not to the one in the preferences.
        assertTrue(form instanceof app.search.time.JorudanSearchFragment);
        assertEquals("大崎", form.stationField(R.id.etDeparture).getText().toString());
        assertEquals("目黒", form.stationField(R.id.etArrival).getText().toString());
        assertTrue(((android.widget.RadioButton) form.rootView.findViewById(R.id.radioArrival)).isChecked());
        // The form's time is the row's saved time, not the current time.
        assertEquals(new Date(127, 2, 3, 9, 30), form.selectedTime);
    }

    @Test
    public void theSavedHtmlShows() {
        HistoryWebViewActivity screen = Robolectric.buildActivity(HistoryWebViewActivity.class,
                new Intent().putExtra("html", "<html><body id=\"str1top\">保存した結果</body></html>")).setup().get();
        // The screen's content is a single WebView, read as the first child of the content view.
        WebView page = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The html extra is loaded as data with a base URL, not as a URL.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("保存した結果"));
    }

    @Test
    public void eachDeletePreferenceEmptiesWhatItNamesOnOkOnly() {
        android.content.Context app = RuntimeEnvironment.getApplication();
        save(new YahooTransitSearch(), "新宿", "渋谷");
        int starred = save(new JorudanSearch(), "東京", "横浜");
        android.content.ContentValues star = new android.content.ContentValues();
        star.put("STAR", 1);
        // The star is written straight into the table so that one row survives the unstarred
        // delete.
        store().db.update("norikae_history", star, "id=?", new String[]{"" + starred});
        StationHistory.getInstance(app).recordUse("新宿");

        DeleteInputHistoryDialogPreference input = new DeleteInputHistoryDialogPreference(app, null);
        input.onDialogClosed(false);
        // A dialog closed with false deletes nothing. With true, it empties only the store that
        // its class names.
        assertEquals(1, StationHistory.getInstance(app).suggest(5, "", true).size());
        input.onDialogClosed(true);
        assertEquals(0, StationHistory.getInstance(app).suggest(5, "", true).size());

        DeleteSearchHistoryWithoutStartDialogPreference unstarred = new DeleteSearchHistoryWithoutStartDialogPreference(app, null);
        unstarred.onDialogClosed(false);
        assertEquals(2, rowCount());
        unstarred.onDialogClosed(true);
        // Deleting unstarred rows takes the count from 2 to 1, leaving the starred row.
        assertEquals(1, rowCount());

        DeleteSearchHistoryDialogPreference all = new DeleteSearchHistoryDialogPreference(app, null);
        all.onDialogClosed(false);
        assertEquals(1, rowCount());
        all.onDialogClosed(true);
        // Delete-all also removes the starred row, taking the count from 1 to 0.
        assertEquals(0, rowCount());
    }
}
