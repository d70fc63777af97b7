/*
 * Covers what happens as the app and its launcher activity start: the rating prompt counters,
 * holiday and weekend colours on the time button, remote config defaults, crash reporting and its
 * user id, the order and loading of ads, upgrade and first-run preferences, and reopening the last
 * result through ShowLastHistoryActivity. Most tests write preferences or files before start, so
 * the first setup reads them, and then check dialogs, preferences, files or views. Some work runs
 * on other threads, so two tests poll for it, up to 40 times 50 ms, before they go on.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.page;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.Date;

import app.holiday.CalendarFormatter;
import app.holiday.HolidayDownloader;
import app.search.time.MainSearchFragment;
import app.station.AdManager;
import config.RemoteConfig;
import crash.CrashReporter;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppTest {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences rating() {
        // The rating counters live in their own preferences file, named from the package name,
        // apart from the default preferences.
        return app().getSharedPreferences(app().getPackageName() + ".appirater", 0);
    }

    static boolean promptShown() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Only a dialog whose title ends with the rating suffix counts, so other alert dialogs,
        // such as the upgrade notice, are not taken for the prompt.
        return dialog != null && shadowOf(dialog).getTitle().toString().endsWith("を評価");
    }

    @Test
    public void theRatingPromptShowsWhenTheCountersSay() {
        long fourDaysAgo = System.currentTimeMillis() - 4L * 24 * 60 * 60 * 1000;
        // Eight stored launches, a first launch four days back and a version code of 140 leave the
        // first start silent and make the second start show the prompt.
        rating().edit().putInt("versioncode", 140).putLong("launch_count", 8).putLong("date_firstlaunch", fourDaysAgo).commit();
        start();
        assertFalse(promptShown());
        start();
        assertTrue(promptShown());
        // The neutral button is the remind-later choice. It stores when it was pressed, and the
        // next start then stays silent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(rating().getLong("date_reminder_pressed", 0) > 0);

        // reset clears the recorded dialogs, so promptShown looks only at what the next start
        // shows.
        ShadowAlertDialog.reset();
        start();
        assertFalse(promptShown());
        // Moving the reminder time back to six days ago lets the prompt show again.
        rating().edit().putLong("date_reminder_pressed", fourDaysAgo - 2L * 24 * 60 * 60 * 1000).commit();
        start();
        assertTrue(promptShown());
        // The negative button stores dontshow, after which no later start shows the prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(rating().getBoolean("dontshow", false));
        ShadowAlertDialog.reset();
        start();
        assertFalse(promptShown());
    }

    @Test
    public void aServedHolidayIsRedInTheTimeButtonAndSaturdayBlue() throws Exception {
        File cache = new File(app().getDir("data", Context.MODE_PRIVATE), "holiday");
        // The saved text is one header line and one holiday row. It is written to the holiday
        // cache under the app's data folder before start.
        new HolidayDownloader(cache).save("国民の祝日・休日月日,国民の祝日・休日名称\n2027/3/22,春分の日\n");
        MainSearchFragment page = page(start());
        page.useCurrentTime = false;
        // With current time off, updateTimeButton writes the given time into the button label. The
        // holiday must get holidayColor as its first foreground colour span.
        page.updateTimeButton(new Date(127, 2, 22, 9, 0));
        Spanned label = (Spanned) ((Button) page.rootView.findViewById(R.id.ButtonDate)).getText();
        assertEquals(CalendarFormatter.holidayColor, label.getSpans(0, label.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        // formatDate takes a one-based month here, unlike Date. The Saturday gets saturdayColor,
        // and the weekday gets no colour span at all.
        Spanned saturday = CalendarFormatter.formatDate(app(), 2027, 3, 20, 9, 0, true);
        assertEquals(CalendarFormatter.saturdayColor, saturday.getSpans(0, saturday.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        Spanned weekday = CalendarFormatter.formatDate(app(), 2027, 3, 23, 9, 0, true);
        assertEquals(0, weekday.getSpans(0, weekday.length(), ForegroundColorSpan.class).length);
    }

    @Test
    public void remoteConfigDefaultsAreReadBackAndTheFetchFailsQuietly() throws Exception {
        start();
        RemoteConfig config = RemoteConfig.getInstance();
        // The defaults must be readable right after start, and activate must report false in this
        // environment.
        assertEquals(3000, config.getLong("rect_ad_max_duration"));
        assertEquals(16f, config.getNumber("main_rect_ad_margin"), 0);
        assertFalse(config.activate().getResult());
        // the settings are stored on the config's executor
        for (int i = 0; i < 40 && !config.fetchHandler.metadata.contains("minimum_fetch_interval_in_seconds"); i++) {
            Thread.sleep(50);
        }
        // After up to two seconds of polling, the stored minimum fetch interval must be 3600.
        assertEquals(3600, config.fetchHandler.metadata.getLong("minimum_fetch_interval_in_seconds", 0));
    }

    @Test
    public void crashReportingFollowsItsSettingAndKeepsOneUserId() {
        start();
        assertTrue(CrashReporter.getInstance().enabled);
        // The first start stores a user id. A second App.onCreate must reuse it rather than make a
        // new one.
        String id = PreferenceManager.getDefaultSharedPreferences(app()).getString("PREF_KEY_CRASHLYTICS_UID", "");
        assertFalse(id.isEmpty());
        ((App) app()).onCreate();
        assertEquals(id, CrashReporter.getInstance().userId);

        // With the setting off, App.onCreate must leave reporting disabled.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("pref_key_send_errors_to_developer", false).commit();
        ((App) app()).onCreate();
        assertFalse(CrashReporter.getInstance().enabled);
    }

    @Test
    public void adsGoInTheStoredOrderAndOnAfterAnAudienceNetworkFailure() throws Exception {
        NorikaeViewer viewer = start();
        // StartupTask stores its drawn order on its own thread; the test's order goes in after it
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(viewer);
        for (int i = 0; i < 40 && !prefs.contains("PREF_KEY_ORDERED_AD_IDS"); i++) Thread.sleep(50);
        // Writing 4,3 after the startup task's own write makes the test's order the one the ad
        // loader reads.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putString("PREF_KEY_ORDERED_AD_IDS", "4,3").commit();
        // Setting adsLoading to true starts loading into the main banner, which shows the view for
        // the first id in order at once.
        AdManager.adsLoading.setValue(true);
        LinearLayout banner = viewer.findViewById(R.id.llAdContainerMain);
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
        // Advancing the looper by two seconds lets the first ad fail, so the next id in order
        // fills the slot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(banner.getChildAt(0) instanceof MaxAdView);
        // the loading id leaves the result pane's place empty
        prefs.edit().putString("PREF_KEY_ORDERED_AD_IDS", "7").commit();
        AdManager.adsLoading.setValue(true);
        assertEquals(0, ((LinearLayout) viewer.getSingleResultFragment().rootView.findViewById(R.id.llAdContainerResult)).getChildCount());
    }

    @Test
    public void withAdsOffNothingLoads() {
        // With ads turned off, the banner stays empty and GONE even after loading is signalled.
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("PREF_KEY_SHOW_AD", false).commit();
        NorikaeViewer viewer = start();
        AdManager.adsLoading.setValue(true);
        LinearLayout banner = viewer.findViewById(R.id.llAdContainerMain);
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void startupTaskDrawsTheOrderFromTheWeights() {
        NorikaeViewer viewer = start();
        // run is called on the test thread, so the stored order can be checked without waiting.
        // Because the order is drawn from weights, either order of 3 and 4 is accepted.
        new NorikaeViewer.StartupTask(viewer).run();
        String order = PreferenceManager.getDefaultSharedPreferences(viewer).getString("PREF_KEY_ORDERED_AD_IDS", "");
        assertTrue(order, order.equals("3,4") || order.equals("4,3"));
    }

    @Test
    public void anUpgradeShowsTheNoticeAndRemovesFilesWithQuestionMarks() throws Exception {
        File files = new File(app().getFilesDir(), "files");
        files.mkdirs();
        // One file name has a question mark and one does not. Only the second file may survive the
        // upgrade.
        new File(files, "result?x=1.html").createNewFile();
        new File(files, "12.html").createNewFile();
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putInt("versionCode", 30).putString("pref_key_savenum", "50").putString("pref_searchEngineId", "1").commit();
        start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("お知らせ", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(prefs.getBoolean("PREF_NEED_TO_UPDATE_Y", false));
        assertEquals("2", prefs.getString("pref_key_search_result_display_search_condition_v2", ""));
        assertEquals("50", prefs.getString("pref_key_savenum", ""));
        // After the upgrade the stored versionCode is 140, and a notice dialog has been shown.
        assertEquals(140, prefs.getInt("versionCode", 0));
        assertEquals(java.util.Collections.singletonList("12.html"), java.util.Arrays.asList(files.list()));
    }

    @Test
    public void aFirstRunWritesItsDefaultsAndNoNotice() {
        // With no preferences written beforehand, the start stores engine 1 and savenum 20 and
        // shows no dialog.
        start();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app());
        assertEquals("1", prefs.getString("pref_searchEngineId", ""));
        assertEquals("20", prefs.getString("pref_key_savenum", ""));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void theLastResultReopensOrTheHistoryTabOpens() {
        NorikaeViewer viewer = start();
        SearchFormTest.search(viewer, "新宿", "渋谷");
        int shownId = viewer.getSingleResultFragment().resultFragment.result.id;
        viewer.getSingleResultFragment().saveScrollPosition();

        ShowLastHistoryActivity last = Robolectric.buildActivity(ShowLastHistoryActivity.class).setup().get();
        // ShowLastHistoryActivity starts another activity. Its intent is given to a new viewer,
        // which must open the result pane on the same record id.
        Intent next = shadowOf(last).getNextStartedActivity();
        NorikaeViewer reopened = Robolectric.buildActivity(NorikaeViewer.class, next).setup().get();
        idle();
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.singleResultFragment).getVisibility());
        assertEquals(shownId, reopened.getSingleResultFragment().resultFragment.result.id);

        // With the history cleared, the same path opens the viewer on pager position 2 instead.
        app.station.HistoryStore.getInstance(viewer).clearAll();
        last = Robolectric.buildActivity(ShowLastHistoryActivity.class).setup().get();
        NorikaeViewer onHistory = Robolectric.buildActivity(NorikaeViewer.class, shadowOf(last).getNextStartedActivity()).setup().get();
        idle();
        assertEquals(2, onHistory.pager.getCurrentItem());
    }
}
