/*
 * Drives the launcher activity under Robolectric through station suggestions, a search, the saved
 * history row and the empty-arrival check, and supplies the static helpers that SearchFormTest,
 * SettingsTest and StartupTest import. start builds the activity and drains the main looper. page
 * casts the first pager fragment to the search form. suggestions runs a field's filter and reads
 * back what its adapter then holds. Each test types stations, clicks the search button and idles
 * the looper before it reads the result pane, the web view's last URL or the history store, so
 * that any work posted by the click has already run.
 */
package jp.ne.telriro.ccice.norikae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.search.time.MainSearchFragment;
import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import route.SearchRecord;

@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest extends AppTest {
    /**
     * Runs every task already queued on the main looper, so results posted by clicks, filters or
     * fragment setup are in place before the caller reads views.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static NorikaeViewer start() {
        // setup() takes the activity through create, start, post-create, resume and visible. The
        // idle after it lets work posted during those steps finish before a test touches the form.
        NorikaeViewer viewer = Robolectric.buildActivity(NorikaeViewer.class).setup().get();
        idle();
        return viewer;
    }

    static MainSearchFragment page(NorikaeViewer viewer) {
        // Position 0 of the pager adapter is the search form. When the stored engine is different,
        // this cast still works because the page is a subclass of the form, as SettingsTest
        // checks.
        return (MainSearchFragment) viewer.pagerAdapter.getFragment(0);
    }

    static java.util.List<String> suggestions(AutoCompleteTextView field, String typed) {
        ListAdapter adapter = field.getAdapter();
        ((android.widget.Filterable) adapter).getFilter().filter(typed);
        idle();
        java.util.List<String> items = new java.util.ArrayList<>();
        // String.valueOf turns each adapter item, whatever its type, into text that can be
        // compared with station names. A null item becomes the text null instead of failing.
        for (int i = 0; i < adapter.getCount(); i++) items.add(String.valueOf(adapter.getItem(i)));
        return items;
    }

    @Test
    public void typingAStationNameOrItsReadingOffersTheStation() {
        MainSearchFragment page = page(start());
        AutoCompleteTextView departure = page.stationField(R.id.etDeparture);
        // Both the written name and its kana reading must find the station. The second call reuses
        // the same adapter with a new filter string.
        assertTrue(suggestions(departure, "新宿").contains("新宿"));
        assertTrue(suggestions(departure, "しぶや").contains("渋谷"));
    }

    @Test
    public void aSearchSavesAHistoryRowAndShowsItsUrlInTheResultPane() {
        NorikaeViewer viewer = start();
        MainSearchFragment page = page(viewer);
        page.stationField(R.id.etDeparture).setText("新宿");
        page.stationField(R.id.etArrival).setText("渋谷");
        viewer.findViewById(R.id.buttonSearch).performClick();
        idle();

        // The result pane must now be visible, and the record it shows must carry the two stations
        // exactly as they were typed.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.singleResultFragment).getVisibility());
        SearchRecord shown = viewer.getSingleResultFragment().resultFragment.result;
        assertEquals("新宿", shown.onStation);
        assertEquals("渋谷", shown.offStation);
        // The web view's last loaded URL is read through its shadow. The prefix check fixes the
        // default engine's host and the from and to parameters in the typed order, and it allows
        // further parameters after them.
        String url = shadowOf(viewer.getSingleResultFragment().resultFragment.webView).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://transit.yahoo.co.jp/search/result?from=新宿&to=渋谷"));
        // The store must map that exact URL back to the id of the record on screen, which ties the
        // saved history row to what was shown.
        assertEquals(shown.id, HistoryStore.getInstance(viewer).findIdByUrl(url));
    }

    @Test
    public void aJorudanSearchIsListedInTheHistoryTab() {
        // The engine id and a stored versionCode are written to the default preferences before the
        // activity exists, so the first setup already reads engine 2 and its title.
        android.preference.PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putString("pref_searchEngineId", "2").putInt("versionCode", 1).commit();
        NorikaeViewer viewer = start();
        assertEquals("乗換案内(ジョルダン)", viewer.getTitle().toString());
        MainSearchFragment page = page(viewer);
        page.stationField(R.id.etDeparture).setText("東京");
        page.stationField(R.id.etArrival).setText("横浜");
        viewer.findViewById(R.id.buttonSearch).performClick();
        idle();
        String url = shadowOf(viewer.getSingleResultFragment().resultFragment.webView).getLastLoadedUrl();
        // This engine's result URL has its own host and path, and it must carry the departure in
        // its eki1 parameter.
        assertTrue(url, url.startsWith("https://www.jorudan.co.jp/norikae/cgi/nori.cgi?") && url.contains("eki1=%E6%9D%B1%E4%BA%AC"));

        // showSearchPane leaves the result pane before the pager moves to position 2, the history
        // tab. The first row there must be this search, recorded with engine id 2.
        viewer.showSearchPane();
        viewer.pager.setCurrentItem(2);
        idle();
        android.widget.ListView list = viewer.findViewById(R.id.listViewSearchHistory);
        SearchRecord listed = (SearchRecord) list.getAdapter().getItem(0);
        assertEquals("東京", listed.onStation);
        assertEquals(2, listed.engineId);
    }

    @Test
    public void anEmptyArrivalIsToldAndNothingOpens() {
        NorikaeViewer viewer = start();
        MainSearchFragment page = page(viewer);
        page.stationField(R.id.etDeparture).setText("新宿");
        // Only the departure is filled, so the click must stop at the input check.
        viewer.findViewById(R.id.buttonSearch).performClick();
        idle();

        // The latest toast carries the missing-arrival message, and the main search layout stays
        // visible, meaning no result pane replaced it.
        assertEquals("到着駅を入力して下さい", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.isdlMain).getVisibility());
    }

    @Test
    public void aRestoredLastTrainSearchShowsTheDateThatTheNextSearchUses() throws Exception {
        // Engine 2 is chosen through ResultPaneTest's helper before the first start, because that
        // engine's URL carries the Dym, Ddd and Dhh parameters parsed below.
        ResultPaneTest.useEngine("2");
        NorikaeViewer viewer = start();
        MainSearchFragment page = page(viewer);
        // With current time off, selectedTime is the time the form searches with. java.util.Date
        // counts years from 1900 and months from zero.
        page.useCurrentTime = false;
        page.selectedTime = new java.util.Date(130, 4, 6, 12, 0);
        ((android.widget.RadioButton) page.rootView.findViewById(R.id.radioLsatTrain)).setChecked(true);
        SearchFormTest.search(viewer, "東京", "横浜");

        // A second activity reads the stored search back. Its date button label is captured before
        // the second search runs.
        NorikaeViewer again = start();
        String shown = SearchFormTest.timeLabel(page(again));
        SearchFormTest.search(again, "東京", "横浜");
        // The groups pull year, month, day and hour out of the new result URL, in that order.
        java.util.regex.Matcher date = java.util.regex.Pattern.compile("Dym=(\\d{4})(\\d\\d)&Ddd=(\\d\\d)&Dhh=(\\d\\d)")
                .matcher(again.getSingleResultFragment().resultFragment.result.url);
        assertTrue(date.find());
        // the search already carries the day before for a last train before three, as the form shows
        java.util.Date searched = new java.util.Date(Integer.parseInt(date.group(1)) - 1900, Integer.parseInt(date.group(2)) - 1,
                Integer.parseInt(date.group(3)));
        // The expected label is formatted from the searched day with -1 for both time fields, so
        // the restored button must show the same day the search actually sent.
        assertEquals(app.holiday.CalendarFormatter.formatDate(again, searched.getYear() + 1900, searched.getMonth() + 1,
                searched.getDate(), -1, -1, true).toString(), shown);
    }
}
