/*
 * Runs the older Yahoo, Jorudan and Goo multiple-route activities, each opened through
 * OlderSearchScreensTest.open with its layout. search() calls onSearch, runs the posted work, and
 * returns the intent it started, or null. pages() checks that intent, builds the
 * MultiWebViewActivity it names, and reads each page's history row through pagerAdapter.rowIds.
 * searchesEveryPairOnce holds the checks shared by the Yahoo and Jorudan screens.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.OlderSearchScreensTest.open;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.suggestions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.multisearch.BaseMultiSearchActivity;
import jp.ne.telriro.ccice.norikae.multisearch.GooMultiSearchActivity;
import jp.ne.telriro.ccice.norikae.multisearch.JorudanMultiSearchActivity;
import jp.ne.telriro.ccice.norikae.multisearch.MultiWebViewActivity;
import jp.ne.telriro.ccice.norikae.multisearch.YahooMultiSearchActivity;
import jp.ne.telriro.ccice.norikae.ui.StationInput;
import route.SearchRecord;

/** The older version's multiple-route search screens, started as the older viewer started them. */
@RunWith(RobolectricTestRunner.class)
public class OlderMultiSearchScreensTest extends AppTest {
    static void fill(BaseMultiSearchActivity screen, String... names) {
        // The stations list is not typed, so each entry is cast to StationInput.
        for (int i = 0; i < names.length; i++) ((StationInput) screen.stations.get(i)).getEditText().setText(names[i]);
    }

    /** Presses search, which works a moment later on the main thread; returns the screen it opened, or null. */
    static Intent search(BaseMultiSearchActivity screen) {
        screen.onSearch();
        MultiSearchTest.runPostedSearch();
        // Returns null when the search started no screen, for example after a missing-arrival
        // message.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** The result screen the search opened, and the history rows of its pages. */
    static SearchRecord[] pages(Intent opened) {
        assertEquals(MultiWebViewActivity.class.getName(), opened.getComponent().getClassName());
        // The result screen is started with referer 1.
        assertEquals(1, opened.getIntExtra("referer", 0));
        MultiWebViewActivity result = Robolectric.buildActivity(MultiWebViewActivity.class, opened).setup().get();
        SearchRecord[] rows = new SearchRecord[result.pagerAdapter.getCount()];
        // Each page's row is read back from the store, so the checks see what was saved, not only
        // what was shown.
        for (int i = 0; i < rows.length; i++) rows[i] = HistoryStore.getInstance(result).getHistory(result.pagerAdapter.rowIds[i]);
        return rows;
    }

    /** Two departures and two arrivals: four rows, four pages in that order; a repeated pair once. */
    static void searchesEveryPairOnce(BaseMultiSearchActivity screen, int engineId) {
        fill(screen, "新宿", "");
        // A missing arrival starts no screen and shows the message instead.
        assertNull(search(screen));
        assertEquals("到着駅を入力して下さい", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.btnAddDepartureStation).performClick();
        screen.findViewById(R.id.btnAddArrivalStation).performClick();
        // inputs in order of creation: departure, arrival, departure, arrival
        fill(screen, "新宿", "渋谷", "東京", "横浜");
        SearchRecord[] rows = pages(search(screen));
        // Departures are the outer loop and arrivals the inner one, which gives this order.
        String[][] pairs = {{"新宿", "渋谷"}, {"新宿", "横浜"}, {"東京", "渋谷"}, {"東京", "横浜"}};
        assertEquals(4, rows.length);
        for (int i = 0; i < 4; i++) {
            assertEquals(pairs[i][0], rows[i].onStation);
            assertEquals(pairs[i][1], rows[i].offStation);
            // Every row carries the engine id of the screen that searched it.
            assertEquals(engineId, rows[i].engineId);
        }
        // The four rows are all in the table, and none is repeated.
        assertEquals(4, OlderResultScreensTest.rowCount());

        // The fourth input, an arrival, is empty and adds no pair. The second 新宿 → 渋谷 repeats the
        // first, so one page is left.
        fill(screen, "新宿", "渋谷", "新宿", "");
        assertEquals(1, pages(search(screen)).length);
        assertEquals("重複する検索は除外されます", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theYahooScreenSearchesEveryPairAndItsRowsComeAndGo() {
        YahooMultiSearchActivity screen = open(YahooMultiSearchActivity.class, R.layout.multi_search_yahoo);
        StationInput first = (StationInput) screen.stations.get(0);
        // A reading typed in hiragana suggests the station's written name.
        assertTrue(suggestions(first.getEditText(), "しぶや").contains("渋谷"));
        searchesEveryPairOnce(screen, 1);

        screen.findViewById(R.id.btnAddDepartureStation).performClick();
        MultiSearchTest.tapTwiceAtTheEnd(((StationInput) screen.stations.get(0)).getEditText());
        // Four inputs were made above, so the one just added is at index 4.
        StationInput added = (StationInput) screen.stations.get(4);
        added.editTextWithDelButton.clearButton.performClick();
        assertNull(added.getParent());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back on this screen finishes the activity.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theJorudanScreenSearchesEveryPairOnJorudan() {
        searchesEveryPairOnce(open(JorudanMultiSearchActivity.class, R.layout.multi_search_jorudan), 2);
    }

    @Test
    public void theGooScreenSearchesEachArrivalAsAGooRow() {
        // This screen is opened with the Jorudan screen's layout.
        GooMultiSearchActivity screen = open(GooMultiSearchActivity.class, R.layout.multi_search_jorudan);
        // With one added arrival, the inputs are one departure and two arrivals.
        screen.findViewById(R.id.btnAddArrivalStation).performClick();
        fill(screen, "新宿", "渋谷", "横浜");
        SearchRecord[] rows = pages(search(screen));
        // One departure times two arrivals gives two rows, each saved with engine id 0.
        assertEquals(2, rows.length);
        assertEquals(0, rows[0].engineId);
        assertTrue(rows[0].url, rows[0].url.startsWith("http://transit.goo.ne.jp/m/noutput.php?onStation=%E6%96%B0%E5%AE%BF"));
        // The station codes in the URL are checked as they stand.
        assertTrue(rows[0].url, rows[0].url.contains("&departureCode=1130102&arrivalCode=1130105&viaCode=0&"));
        assertEquals("横浜", rows[1].offStation);
    }
}
