/*
 * Drives the result pane of NorikaeViewer. Each test starts the viewer, runs a Shinjuku-to-Shibuya
 * search from the form, and then works on the ResultWebViewFragment the pane shows. The fragment's
 * WebViewClient and JavaScript interface are called directly, standing in for a loaded page.
 * Preferences such as the search engine and the header display are written before start, so the
 * viewer reads them when it starts. Menu actions go through chooseMenuItem, which opens the popup
 * from the last tab and selects entries by item id.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.time.Duration;

import app.station.HistoryStore;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import jp.ne.telriro.ccice.norikae.ui.NorikaeWebViewFragment;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;
import route.SearchRecord;

@RunWith(RobolectricTestRunner.class)
public class ResultPaneTest extends AppTest {
    /**
     * Writes the engine id and also versionCode 1 in one commit. It must be called before start
     * for the viewer to search with that engine.
     */
    static void useEngine(String engineId) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_searchEngineId", engineId).putInt("versionCode", 1).commit();
    }

    static ResultWebViewFragment searchAndShow(NorikaeViewer viewer) {
        SearchFormTest.search(viewer, "新宿", "渋谷");
        return viewer.getSingleResultFragment().resultFragment;
    }

    /** Opens the menu tab's popup and taps the item with this id. */
    static void chooseMenuItem(NorikaeViewer viewer, ResultWebViewFragment result, int itemId) {
        // The menu tab is the last child of the tab layout, and clicking it opens the popup whose
        // list is searched below.
        result.tabLayout.getChildAt(result.tabLayout.getChildCount() - 1).performClick();
        NorikaeWebViewFragment pane = viewer.getSingleResultFragment();
        ListView list = pane.popupWindow.getContentView().findViewById(R.id.popup_list);
        for (int i = 0; i < pane.menuAdapter.getCount(); i++) {
            // Entries are matched by item id, not by position, so every entry carrying that id is
            // clicked.
            if (pane.menuAdapter.getItem(i).getItemId() == itemId) list.performItemClick(list, i, itemId);
        }
        idle();
    }

    @Test
    public void theHeaderShowsTheRowAndItsStarTogglesIt() {
        // With this display setting, the header holding the search condition gets a nonzero
        // height.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_key_search_result_display_search_condition_v2", "3").commit();
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        View header = result.infoFragment.rootView;
        assertTrue(((View) header.getParent()).getLayoutParams().height != 0);
        assertEquals("新宿 → 渋谷", ((TextView) header.findViewById(R.id.historyStationText)).getText().toString());
        String time = ((TextView) header.findViewById(R.id.historyTimeText)).getText().toString();
        assertTrue(time, time.contains("発"));
        // Tapping the star must store star = 1 on the history row the pane shows.
        header.findViewById(R.id.imageViewStar).performClick();
        assertEquals(1, HistoryStore.getInstance(viewer).getHistory(result.result.id).star);
    }

    @Test
    public void theMenuSwitchesTheEngineStepsTheTrainAndGoesBack() {
        NorikaeViewer viewer = start();
        ResultWebViewFragment yahoo = searchAndShow(viewer);
        // Item 5 runs the record's later-train script in the web view. Item 7 switches to engine
        // 2, which creates a new row and loads a page from that engine.
        chooseMenuItem(viewer, yahoo, 5);
        assertEquals(yahoo.result.getLaterTrainScript(), shadowOf(yahoo.webView).getLastEvaluatedJavascript());

        chooseMenuItem(viewer, yahoo, 7);
        ResultWebViewFragment jorudan = viewer.getSingleResultFragment().resultFragment;
        assertEquals(2, jorudan.result.engineId);
        assertNotEquals(yahoo.result.id, jorudan.result.id);
        assertTrue(shadowOf(jorudan.webView).getLastLoadedUrl().startsWith("https://www.jorudan.co.jp/"));

        // Item 0 opens the text-size dialog. The entered 150 is applied to the web view's text
        // zoom and kept in the "WEB_VIEW_TEXT_ZOOM" preference.
        chooseMenuItem(viewer, jorudan, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.etNumber)).setText("150");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(150, jorudan.webView.getSettings().getTextZoom());
        assertEquals(150, PreferenceManager.getDefaultSharedPreferences(viewer).getInt("WEB_VIEW_TEXT_ZOOM", 0));

        // Item 2 leaves the result pane, so the search form (isdlMain) is shown again.
        chooseMenuItem(viewer, jorudan, 2);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.isdlMain).getVisibility());
    }

    @Test
    public void routeBlocksShowTheTabsAndTheProgressEnds() {
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        // A delivered page with two route blocks makes tabs 1 to 3 visible and leaves tab 4 gone.
        result.new MyJavaScriptInterface().processHTML("norikaealert:5:<html><div id=\"route01\"></div><div id=\"route02\"></div></html>");
        idle();
        assertEquals(View.VISIBLE, result.tab1.getVisibility());
        assertEquals(View.VISIBLE, result.tab2.getVisibility());
        assertEquals(View.VISIBLE, result.tab3.getVisibility());
        assertEquals(View.GONE, result.tab4.getVisibility());

        // the delayed path: the page finished before the minimum time the rect ad stays
        try {
            // With a 2000 ms minimum and a load that started just now, finishing the page must not
            // end the progress at once. It ends only after the main looper is advanced 3 s.
            config.RemoteConfig.getInstance().defaultConfigs.snapshot.values.put("rect_ad_min_duration", 2000);
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
        result.loadStartTime = System.currentTimeMillis();
        shadowOf(result.webView).getWebViewClient().onPageFinished(result.webView, result.currentUrl);
        assertTrue(!result.progressDone);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(result.progressDone);
    }

    @Test
    public void aPageDeliveredThroughHtmloutIsSavedAndShownInTheHeader() {
        useEngine("2");
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        HistoryStore store = HistoryStore.getInstance(viewer);
        // The row is deleted first, so the page delivered with progress at 100 must be saved as a
        // new row found by its URL. The header must then show that new row.
        store.deleteById(result.result.id);
        result.progress = 100;
        result.new MyJavaScriptInterface().processHTML("norikaealert:1:<html><body><div id=\"id_nr_routeBlock_1\"></div>"
                + "<div id=\"id_nr_routeBlock_2\"></div></body></html>");
        idle();
        int saved = store.findIdByUrl(result.currentUrl);
        assertTrue(saved > 0);
        assertEquals("新宿 → 渋谷", ((TextView) result.infoFragment.rootView.findViewById(R.id.historyStationText)).getText().toString());
        assertEquals(saved, result.infoFragment.entry.id);
    }

    @Test
    public void mailAndMapLinksGiveTheirIntents() {
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        android.webkit.WebViewClient client = shadowOf(result.webView).getWebViewClient();
        // A mailto link with a body becomes an ACTION_SEND intent whose text is the decoded body.
        // A mailto link without a body gives empty text.
        assertTrue(client.shouldOverrideUrlLoading(result.webView, "mailto:?body=%E6%96%B0%E5%AE%BF"));
        Intent share = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("新宿", share.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(client.shouldOverrideUrlLoading(result.webView, "mailto:info@example.com"));
        assertEquals("", shadowOf(viewer).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // A map link with lat and lon is handled in the app and turned into a geo: intent starting
        // with the latitude.
        assertTrue(client.shouldOverrideUrlLoading(result.webView, "https://map.yahoo.co.jp/maps?lat=35.689&lon=139.700&z=16"));
        Intent map = shadowOf(viewer).getNextStartedActivity();
        assertTrue(map.getDataString(), map.getDataString().startsWith("geo:35.6"));
    }

    @Test
    public void theStationMapWithoutCoordinatesTellsSoOnTheUiThread() throws Exception {
        useEngine("2");
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        // The coordinates are fetched off the main thread. The loop polls for up to 100 × 50 ms,
        // idling the main looper each time so the toast posted from the worker can appear.
        assertTrue(shadowOf(result.webView).getWebViewClient()
                .shouldOverrideUrlLoading(result.webView, "https://www.jorudan.co.jp/eki/eki_1130208_map.html"));
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals("地図情報の取得に失敗しました", ShadowToast.getTextOfLatestToast());

        // readCoordinates reads lat and lon from a MapCnf script line and stores the latitude
        // string as the first element of the record's first point.
        route.JorudanSearch record = new route.JorudanSearch();
        new route.StationMapLoader(record, "1130208", null, viewer).readCoordinates(new java.io.BufferedReader(
                new java.io.StringReader("<script>\nvar MapCnf={lat:35.6896, lon:139.7006 };\n</script>")));
        assertEquals("35.6896", record.points.get(0).first);
    }

    @Test
    public void aLinkToAResultAlreadyInHistoryLoadsItsFile() throws Exception {
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        File page = new File(viewer.getFilesDir(), "saved.html");
        try (FileWriter w = new FileWriter(page)) {
            w.write("<html><body>saved</body></html>");
        }
        // Pointing the row's HTML_FILENAME at a saved file makes a link to that row's URL load the
        // file's contents through loadDataWithBaseURL, not the network URL.
        android.content.ContentValues values = new android.content.ContentValues();
        values.put("HTML_FILENAME", page.getAbsolutePath());
        HistoryStore.getInstance(viewer).db.update("norikae_history", values, "id=?", new String[]{"" + result.result.id});
        assertTrue(shadowOf(result.webView).getWebViewClient().shouldOverrideUrlLoading(result.webView, result.result.url));
        assertTrue(shadowOf(result.webView).getLastLoadDataWithBaseURL().data.contains("saved"));
    }

    @Test
    public void backStepsThroughThePaneThenReturnsToTheSearchPane() {
        NorikaeViewer viewer = start();
        ResultWebViewFragment result = searchAndShow(viewer);
        android.webkit.WebViewClient client = shadowOf(result.webView).getWebViewClient();
        String first = result.currentUrl;
        // The first page is registered as started, and a second entry is pushed onto the pane's
        // history with the web view marked able to go back.
        client.onPageStarted(result.webView, first, null);
        String later = first.replace("hh=", "hh=2");
        result.history.add(new ResultWebViewFragment.HistoryEntry(later, -1, 0));
        result.webView.loadUrl(later);
        shadowOf(result.webView).setCanGoBack(true);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back reloads the earlier URL and stays in the result pane. The second returns
        // to the search pane and stores the shown row's id as the last viewed one.
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(first, shadowOf(result.webView).getLastLoadedUrl());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.singleResultFragment).getVisibility());
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.isdlMain).getVisibility());
        assertEquals(result.result.id, PreferenceManager.getDefaultSharedPreferences(viewer).getInt("PREF_LAST_VIEWED_HISTORY_ID", -1));
    }
}
