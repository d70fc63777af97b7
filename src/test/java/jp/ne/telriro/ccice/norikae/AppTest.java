package jp.ne.telriro.ccice.norikae;

import org.junit.Before;

/**
 * Each Robolectric test gets a new app with empty files; the app's singletons would still hold the
 * databases of the test before, so they are dropped first.
 */
public abstract class AppTest {
    @Before
    public void dropSingletons() {
        app.station.HistoryStore.instance = null;
        app.station.HistoryDbHelper.instance = null;
        app.station.StationHistory.instance = null;
        app.station.StationDbHelper.instance = null;
        app.station.AdManager.adsLoading.setValue(false);
    }
}
