/*
 * Tests the multiple-route tab of NorikaeViewer. multiPage opens tab 1, fill types into the
 * station inputs in the order they were created, and pressSearch clicks search and then waits for
 * the work that the search posts late. The tests check adding and removing inputs, searching every
 * departure–arrival pair into MultiWebViewFragment pages and history rows, paging and text size,
 * back, engine choice, and the messages for a missing arrival or a repeated pair. runPostedSearch
 * and tapTwiceAtTheEnd are also used by the older screens' tests.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.multisearch.BaseMultiSearchFragment;
import jp.ne.telriro.ccice.norikae.multisearch.MultiWebViewFragment;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;
import jp.ne.telriro.ccice.norikae.ui.StationInput;

@RunWith(RobolectricTestRunner.class)
public class MultiSearchTest extends AppTest {
    static BaseMultiSearchFragment multiPage(NorikaeViewer viewer) {
        viewer.pager.setCurrentItem(1);
        idle();
        return (BaseMultiSearchFragment) viewer.pagerAdapter.getFragment(1);
    }

    static void fill(BaseMultiSearchFragment page, String... names) {
        // Index i follows the inputs' order of creation, not their place on screen.
        for (int i = 0; i < names.length; i++) page.stationInputs.get(i).getEditText().setText(names[i]);
    }

    static void pressSearch(BaseMultiSearchFragment page) {
        page.rootView.findViewById(R.id.buttonSearch).performClick();
        runPostedSearch();
    }

    /** A multiple-route search posts its work from a background thread, 400 ms on: lets it post, then runs it. */
    static void runPostedSearch() {
        try {
            // The search thread posts on real time, which the looper's clock does not govern, so
            // the test sleeps for real before advancing the looper.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // One second of looper time passes the 400 ms delay, and the posted search runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Two taps at the end of a name typed with spaces strip them all, and the caret stays in the text. */
    static void tapTwiceAtTheEnd(android.widget.AutoCompleteTextView field) {
        field.setText("新 宿 ");
        // "新 宿 " is 4 characters, so 4 puts the caret at the end. After the spaces are stripped,
        // the text is 2 characters and the caret ends at 2.
        field.setSelection(4);
        field.performClick();
        field.performClick();
        assertEquals("新宿", field.getText().toString());
        assertEquals(2, field.getSelectionStart());
    }

    static MultiWebViewFragment multiPane(NorikaeViewer viewer) {
        // Looked up by its tag in the viewer's fragment manager.
        return (MultiWebViewFragment) viewer.getSupportFragmentManager().findFragmentByTag("MultiResultViewFragment");
    }

    @Test
    public void rowsAreAddedAndAnEmptiedRowGoesWithItsDeleteButton() {
        BaseMultiSearchFragment page = multiPage(start());
        page.rootView.findViewById(R.id.btnAddDepartureStation).performClick();
        // The tab starts with two inputs, so one added departure makes 3.
        assertEquals(3, page.stationInputs.size());
        tapTwiceAtTheEnd(page.stationInputs.get(0).getEditText());
        StationInput added = page.stationInputs.get(2);
        // Clearing the empty, newly added input removes the whole row from its parent.
        added.editTextWithDelButton.clearButton.performClick();
        assertEquals(null, added.getParent());
    }

    @Test
    public void everyPairIsSearchedAndPagedThrough() {
        NorikaeViewer viewer = start();
        BaseMultiSearchFragment page = multiPage(viewer);
        page.rootView.findViewById(R.id.btnAddDepartureStation).performClick();
        page.rootView.findViewById(R.id.btnAddArrivalStation).performClick();
        // inputs in order of creation: departure, arrival, departure, arrival
        fill(page, "新宿", "渋谷", "東京", "横浜");
        pressSearch(page);

        assertEquals(View.VISIBLE, viewer.findViewById(R.id.multiResultFragment).getVisibility());
        MultiWebViewFragment pane = multiPane(viewer);
        // Two departures times two arrivals gives 4 pairs. Each pair becomes one page and one
        // saved history row.
        assertEquals(4, pane.pagerAdapter.getCount());
        assertEquals(4, HistoryStore.getInstance(viewer).db.query("norikae_history", null, null, null, null, null, null).getCount());
        ResultWebViewFragment first = pane.getResultFragment();
        assertTrue(first.result.url, first.result.url.contains("from=新宿&to=渋谷"));
        // The label right after vfMain in the page's root shows the page number over the page
        // count.
        assertTrue(((TextView) ((android.view.ViewGroup) first.rootView).getChildAt(
                ((android.view.ViewGroup) first.rootView).indexOfChild(first.rootView.findViewById(R.id.vfMain)) + 1)).getText().toString().equals("1/4"));

        first.rootView.findViewById(R.id.imageRightArrow).performClick();
        idle();
        assertEquals(1, pane.viewPager.getCurrentItem());
        // Page 1 pairs the first departure with the second arrival, so arrivals change fastest
        // within each departure.
        assertTrue(pane.getResultFragment().result.url.contains("from=新宿&to=横浜"));

        pane.applyTextSize(120);
        assertEquals(120, pane.getResultFragment().webView.getSettings().getTextZoom());

        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back hides the result pane and shows the search layout again.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.isdlMain).getVisibility());
        // Leaving the pane stores the row id of the page on show under this preference.
        assertEquals(pane.getResultFragment().result.id,
                PreferenceManager.getDefaultSharedPreferences(viewer).getInt("PREF_LAST_VIEWED_HISTORY_ID", -1));
    }

    @Test
    public void theJorudanTabSearchesOnJorudan() {
        ResultPaneTest.useEngine("2");
        NorikaeViewer viewer = start();
        BaseMultiSearchFragment page = multiPage(viewer);
        fill(page, "東京", "横浜");
        pressSearch(page);
        ResultWebViewFragment shown = multiPane(viewer).getResultFragment();
        assertEquals(2, shown.result.engineId);
        // The URL is built from the station name, percent-encoded.
        assertTrue(shown.result.url, shown.result.url.startsWith("https://www.jorudan.co.jp/norikae/cgi/nori.cgi?eki1=%E6%9D%B1%E4%BA%AC"));
    }

    @Test
    public void aMissingArrivalIsToldAndARepeatedPairSaysSo() {
        NorikaeViewer viewer = start();
        BaseMultiSearchFragment page = multiPage(viewer);
        fill(page, "新宿", "");
        pressSearch(page);
        assertEquals("到着駅を入力して下さい", ShadowToast.getTextOfLatestToast());
        // No result pane opens, and the search layout stays visible.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.isdlMain).getVisibility());

        page.rootView.findViewById(R.id.btnAddDepartureStation).performClick();
        // The two departures are the same station, so both pairs are 新宿 → 渋谷.
        fill(page, "新宿", "渋谷", "新宿");
        pressSearch(page);
        assertEquals("重複する検索は除外されます", ShadowToast.getTextOfLatestToast());
        // The repeated pair is left out, and only one page remains.
        assertEquals(1, multiPane(viewer).pagerAdapter.getCount());
    }
}
