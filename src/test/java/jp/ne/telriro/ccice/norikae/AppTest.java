/*
 * Runs before every test of each subclass. It nulls the instance fields of four singletons so that
 * each test builds its own, sets AdManager.adsLoading back to false, and writes a one-row CSV
 * through HolidayDownloader.save into the holiday file in the app's private data directory.
 */
package jp.ne.telriro.ccice.norikae;

import org.junit.Before;

/**
 * Each Robolectric test gets a new app with empty files; the app's singletons would still hold the
 * databases of the test before, so they are dropped first. A fresh holiday cache stands in for the
 * holiday host, which the app would otherwise try to reach at start.
 */
public abstract class AppTest {
    @Before
    public void dropSingletons() {
        app.station.HistoryStore.instance = null;
        app.station.HistoryDbHelper.instance = null;
        app.station.StationHistory.instance = null;
        app.station.StationDbHelper.instance = null;
        // Tests that need the ad shown set this to true themselves after the screen has started.
        app.station.AdManager.adsLoading.setValue(false);
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        new app.holiday.HolidayDownloader(new java.io.File(app.getDir("data", android.content.Context.MODE_PRIVATE), "holiday"))
                .save("国民の祝日・休日月日,国民の祝日・休日名称\n2027/1/1,元日\n");
    }
}
