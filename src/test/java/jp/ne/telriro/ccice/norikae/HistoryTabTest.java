/*
 * Drives the history tab of NorikaeViewer under Robolectric. withTwoRows makes two saved searches
 * and opens tab 2, and the helpers read rows straight from the ListView's adapter or count the
 * norikae_history table itself. The tests check the order, trimming, starring, opening,
 * re-searching, deleting and compare mode of the rows. Each test depends on RouteSearchTest's
 * start, idle and page helpers and on SearchFormTest.search, so changes there reach every test
 * here.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.page;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.search.time.MainSearchFragment;
import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.multisearch.MultiWebViewFragment;
import jp.ne.telriro.ccice.norikae.ui.HistoryListFragment;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import route.SearchRecord;

@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest extends AppTest {
    /** Searches Yahoo for 新宿→渋谷 and Jorudan for 東京→横浜 (newest), then opens the history tab. */
    static HistoryListFragment withTwoRows(NorikaeViewer viewer) {
        SearchFormTest.search(viewer, "新宿", "渋谷");
        viewer.showSearchPane();
        // The tabs are rebuilt between the two searches, so the second search is saved under
        // another engine. The re-search test depends on the viewer still showing that engine
        // afterwards.
        viewer.setupTabs(2, -1);
        idle();
        SearchFormTest.search(viewer, "東京", "横浜");
        viewer.showSearchPane();
        // Page 2 is the third tab, the history list. idle() lets the pager create it before the
        // adapter is asked for the fragment.
        viewer.pager.setCurrentItem(2);
        idle();
        return (HistoryListFragment) viewer.pagerAdapter.getFragment(2);
    }

    static ListView list(HistoryListFragment history) {
        return history.rootView.findViewById(R.id.listViewSearchHistory);
    }

    static View row(HistoryListFragment history, int position) {
        ListView list = list(history);
        // Passing null as the convert view builds a new row from the adapter's current item each
        // time. Calling this again after a change shows the new state.
        return list.getAdapter().getView(position, null, list);
    }

    static int rowCount(NorikaeViewer viewer) {
        // Counts the table directly, so starred or trimmed rows are counted even when the list
        // does not show them.
        return HistoryStore.getInstance(viewer).db.query("norikae_history", null, null, null, null, null, null).getCount();
    }

    @Test
    public void theListIsNewestFirstAndTrimmedToTheSavedNumber() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        // Row 0 is the later search, 東京 → 横浜, because the list is newest first.
        assertEquals("東京 → 横浜", ((TextView) row(history, 0).findViewById(R.id.historyStationText)).getText().toString());
        assertEquals("新宿 → 渋谷", ((TextView) row(history, 1).findViewById(R.id.historyStationText)).getText().toString());
        // Neither search chose an arrival time, so the time text carries the departure mark.
        assertTrue(((TextView) row(history, 0).findViewById(R.id.historyTimeText)).getText().toString().contains("発"));

        // The limit is stored as a string, and commit() writes it before refreshList reads it.
        // With two rows and a limit of 1, the list shows 1.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putString("pref_key_savenum", "1").commit();
        history.refreshList();
        assertEquals(1, list(history).getAdapter().getCount());
    }

    @Test
    public void trimmingCountsOnlyUnstarredRowsAndRowsWithoutAFileDelete() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        // Starring the newest row first means that, with a limit of 1, only one unstarred row is
        // left to count, and the list still shows both.
        row(history, 0).findViewById(R.id.imageViewStar).performClick();
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putString("pref_key_savenum", "1").commit();
        history.refreshList();
        assertEquals(2, list(history).getAdapter().getCount());

        android.content.ContentValues noFile = new android.content.ContentValues();
        noFile.putNull("HTML_FILENAME");
        // With a null HTML_FILENAME in every row, deleteUnstarred must still delete the one
        // unstarred row: 2 rows, 1 starred, 1 left.
        HistoryStore.getInstance(viewer).db.update("norikae_history", noFile, null, null);
        HistoryStore.getInstance(viewer).deleteUnstarred();
        assertEquals(1, rowCount(viewer));
    }

    @Test
    public void theStarTogglesAndShowsAtOnce() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        row(history, 1).findViewById(R.id.imageViewStar).performClick();
        // The adapter's item already carries star 1 right after the click, without a refreshList
        // call.
        SearchRecord starred = (SearchRecord) list(history).getAdapter().getItem(1);
        assertEquals(1, starred.star);
        assertEquals("新宿", starred.onStation);
    }

    @Test
    public void tappingARowOpensItInTheResultPane() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        ListView list = list(history);
        list.performItemClick(row(history, 1), 1, 1);
        // Opening the row is delayed, so the main looper's clock is moved 200 ms on before the
        // result pane is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.singleResultFragment).getVisibility());
        assertEquals("新宿", viewer.getSingleResultFragment().resultFragment.result.onStation);
    }

    @Test
    public void searchingAgainFillsTheRowsEngineTabAndDeleteRemovesARow() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        ListView list = list(history);
        // the Yahoo row, on a viewer now showing Jorudan
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 1), 1, 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 of the long-press dialog searches the row again.
        shadowOf(dialog).clickOnItem(0);
        idle();
        // The checks come after a pause and resume, so they show that the form still holds the row
        // once the viewer is back.
        viewer.onPause();
        viewer.onResume();
        idle();
        assertEquals("乗換案内(Yahoo)", viewer.getTitle().toString());
        MainSearchFragment page = page(viewer);
        assertEquals("新宿", page.stationField(R.id.etDeparture).getText().toString());
        assertEquals("渋谷", page.stationField(R.id.etArrival).getText().toString());
        assertTrue(((RadioButton) page.rootView.findViewById(R.id.radioDeparture)).isChecked());
        // The form takes the row's own time, so the current-time switch is off.
        assertFalse(page.useCurrentTime);

        viewer.pager.setCurrentItem(2);
        idle();
        // The fragment and its list are looked up again after moving back to the tab, not reused
        // from before.
        history = (HistoryListFragment) viewer.pagerAdapter.getFragment(2);
        list = list(history);
        list.getOnItemLongClickListener().onItemLongClick(list, row(history, 0), 0, 0);
        // Item 1 of the same dialog deletes the row. Both the table and the list drop from 2 to 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, rowCount(viewer));
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void theMenuDeletesAllOrAllButStarredAfterConfirmation() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        row(history, 0).findViewById(R.id.imageViewStar).performClick();
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history_del_without_star));
        // Deleting all but starred rows, once confirmed, leaves the one starred row.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, rowCount(viewer));
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history_del_all));
        // The negative button cancels, so the count stays at 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(1, rowCount(viewer));
        history.onOptionsItemSelected(new RoboMenuItem(R.id.menu_history_del_all));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rowCount(viewer));
        // After a confirmed delete-all, the list's adapter is empty as well as the table.
        assertEquals(0, list(history).getAdapter().getCount());
    }

    @Test
    public void compareModeChecksRowsInOrderThenComparesOrDeletesThem() {
        NorikaeViewer viewer = start();
        HistoryListFragment history = withTwoRows(viewer);
        history.rootView.findViewById(R.id.btnCompareMode).performClick();
        assertEquals(View.VISIBLE, history.rootView.findViewById(R.id.llCompareModeButtons).getVisibility());
        ((android.widget.CheckBox) row(history, 1).findViewById(R.id.cbSelected)).setChecked(true);
        ((android.widget.CheckBox) row(history, 0).findViewById(R.id.cbSelected)).setChecked(true);
        assertEquals("2", ((TextView) row(history, 0).findViewById(R.id.tvOrder)).getText().toString());

        history.rootView.findViewById(R.id.btnCompare).performClick();
        idle();
        MultiWebViewFragment pane = MultiSearchTest.multiPane(viewer);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.multiResultFragment).getVisibility());
        // The first checked row, 新宿 → 渋谷, is the first page, and each checked row gets its own
        // page.
        assertEquals("新宿", pane.getResultFragment().result.onStation);
        assertEquals(2, pane.pagerAdapter.getCount());

        viewer.showSearchPane();
        // The search pane is shown again before delete is pressed. Once confirmed, both checked
        // rows go from the table.
        history.rootView.findViewById(R.id.btnDelete).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, rowCount(viewer));

        history.rootView.findViewById(R.id.btnCancel).performClick();
        // Cancel leaves compare mode and brings back the button that starts it.
        assertEquals(View.VISIBLE, history.rootView.findViewById(R.id.btnCompareMode).getVisibility());
    }
}
