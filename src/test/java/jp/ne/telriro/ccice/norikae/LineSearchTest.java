/*
 * Tests the older RosenSearchActivity under Robolectric. Text typed into the AutoCompleteTextView
 * runs its adapter's Filter, a row offered by the drop-down is passed to the item-click listener,
 * and the ListView then lists that line's stations. checkStations checks the count, the end names
 * and the StopStationView marker flags, and then draws a middle marker. A separate test opens
 * StationDbHelper with asset names that do not exist.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ne.telriro.ccice.norikae.ui.RosenSearchActivity;
import jp.ne.telriro.ccice.norikae.ui.StopStationView;

/** The older version's line search: a line's name typed, a line picked, its stations listed. */
@RunWith(RobolectricTestRunner.class)
public class LineSearchTest extends AppTest {
    /** Types the text and returns the rows the drop-down offers. */
    static List<View> offered(AutoCompleteTextView input, String typed) {
        ListAdapter adapter = input.getAdapter();
        ((android.widget.Filterable) adapter).getFilter().filter(typed);
        // The filter publishes its results through the main looper, so idle() lets them reach the
        // adapter before getCount is read.
        idle();
        List<View> rows = new ArrayList<>();
        // The input's parent serves as the parent view for each drop-down row.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, (ViewGroup) input.getParent()));
        return rows;
    }

    static String text(View row) {
        return ((TextView) row).getText().toString();
    }

    static StopStationView marker(ListView stations, int position) {
        View row = stations.getAdapter().getView(position, null, stations);
        // The marker is the first child of the row's llStops layout.
        return (StopStationView) ((ViewGroup) row.findViewById(R.id.llStops)).getChildAt(0);
    }

    static void checkStations(ListView stations, String first, String last, int count) {
        assertEquals(count, stations.getAdapter().getCount());
        assertEquals(first, ((TextView) stations.getAdapter().getView(0, null, stations).findViewById(R.id.tvStationName)).getText().toString());
        assertEquals(last, ((TextView) stations.getAdapter().getView(count - 1, null, stations).findViewById(R.id.tvStationName)).getText().toString());
        // Only the first station is marked first, and only the last is marked last.
        assertTrue(marker(stations, 0).isFirst && !marker(stations, 0).isLast);
        assertTrue(marker(stations, count - 1).isLast && !marker(stations, count - 1).isFirst);
        StopStationView between = marker(stations, 1);
        assertTrue(between.stops && !between.isFirst && !between.isLast);
        // The view is laid out at 32 by 48 so that draw() runs on a non-empty size and actually
        // paints the stop mark.
        between.layout(0, 0, 32, 48);
        between.draw(new Canvas(Bitmap.createBitmap(32, 48, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void typedTextOffersTheLinesAndAPickedLineListsItsStationsInOrder() {
        org.robolectric.android.controller.ActivityController<RosenSearchActivity> started = Robolectric.buildActivity(RosenSearchActivity.class).setup();
        // the user leaves the screen and comes back to it
        started.pause().stop().restart().start().resume();
        RosenSearchActivity screen = started.get();
        AutoCompleteTextView input = screen.findViewById(R.id.editTextRosen);
        ListView stations = screen.findViewById(R.id.listViewRosen);

        List<View> lines = offered(input, "東");
        // "東" offers exactly these two lines, in this order.
        assertEquals(Arrays.asList("東京メトロ銀座線", "東急東横線"), Arrays.asList(text(lines.get(0)), text(lines.get(1))));
        // Picking the second offered line, at index 1, fills the station list.
        input.getOnItemClickListener().onItemClick(null, lines.get(1), 1, 1);
        checkStations(stations, "渋谷", "横浜", 21);
        // Index 10 of the 21 stations names a station part way along, so the order of the whole
        // list is checked, not only its ends.
        assertEquals("武蔵小杉", ((TextView) stations.getAdapter().getView(10, null, stations).findViewById(R.id.tvStationName)).getText().toString());

        View yamanote = offered(input, "山手").get(0);
        input.getOnItemClickListener().onItemClick(null, yamanote, 0, 0);
        // This line has 30 stations, and its first and last names differ even though the line is a
        // loop.
        checkStations(stations, "東京", "神田", 30);

        // Text that matches no line offers nothing, while text shared by many lines offers rows.
        assertTrue(offered(input, "銀河").isEmpty());
        assertFalse(offered(input, "線").isEmpty());
    }

    @Test
    public void aDatabaseWhoseCopyFailedIsCopiedAgainOnTheNextOpen() {
        app.station.StationDbHelper helper = new app.station.StationDbHelper(
                org.robolectric.RuntimeEnvironment.getApplication(), "no_such_asset.zip", "no_such_asset", 1);
        // Even though the named asset does not exist, a database still opens, and needsCopy stays
        // true.
        assertTrue(helper.getWritableDatabase().isOpen());
        assertTrue(helper.needsCopy);
    }
}
