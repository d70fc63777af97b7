/*
 * Starts NorikaeViewer with default preferences and checks the default engine's title, the three
 * labelled tabs and the route form shown on tab 0. It also checks that the single and multiple
 * result panes start INVISIBLE, and that the result pane's ad container, with ads loading, is only
 * shown once a search has filled the pane.
 */
package jp.ne.telriro.ccice.norikae;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTest {
    @Test
    public void startsOnTheRouteSearchTabOfTheDefaultEngine() {
        NorikaeViewer viewer = Robolectric.buildActivity(NorikaeViewer.class).setup().get();
        // Runs the work that setup() posted, so the tabs and the first page exist before they are
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("乗換案内(Yahoo)", viewer.getTitle().toString());
        TabLayout tabs = viewer.findViewById(R.id.tab_layout);
        // The labels below come from each tab's custom view, not from the tab's own text.
        assertEquals(3, tabs.getTabCount());
        String[] labels = {"経路検索", "複数経路検索", "検索履歴"};
        for (int i = 0; i < 3; i++) {
            TextView label = tabs.getTabAt(i).getCustomView().findViewById(R.id.text);
            assertEquals(labels[i], label.getText().toString());
        }
        assertEquals(0, viewer.pager.getCurrentItem());
        assertNotNull(viewer.findViewById(R.id.etDeparture));
        assertNotNull(viewer.findViewById(R.id.buttonSearch));
    }

    @Test
    public void theResultPanesStartHiddenAndTheirAdShowsOnlyWithAResult() {
        NorikaeViewer viewer = Robolectric.buildActivity(NorikaeViewer.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.singleResultFragment).getVisibility());
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.multiResultFragment).getVisibility());
        // Set after start, so the ad is only allowed from here on, and it still must not show
        // until a result is there.
        app.station.AdManager.adsLoading.setValue(true);
        View resultAd = viewer.getSingleResultFragment().rootView.findViewById(R.id.llAdContainerResult);
        assertFalse(resultAd.isShown());

        SearchFormTest.search(viewer, "新宿", "渋谷");
        assertTrue(resultAd.isShown());
        // Once shown, the container holds at least one child view.
        assertTrue(((android.view.ViewGroup) resultAd).getChildCount() > 0);
    }
}
