/*
 * Robolectric tests for the search page's station fields: the departure star's favourites dialog
 * (adding, moving one up, picking one into the field), a kana suggestion and the clear cross,
 * highlighting of history rows, full-width symbols, and deleting a history suggestion. Each test
 * starts its own viewer with RouteSearchTest's helpers. addFavorite needs the star's dialog to be
 * open already, so the star is clicked first.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.page;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.suggestions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import app.search.time.MainSearchFragment;
import app.station.FavoriteStationDao;
import jp.ne.telriro.ccice.norikae.ui.AddFavoriteStationButton;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

@RunWith(RobolectricTestRunner.class)
public class StationFieldTest extends AppTest {
    /**
     * Presses the dialog's add button, types the name into star.editingTextView and confirms with
     * the positive button of the AlertDialog that press opened; idle() runs before anything reads
     * the saved favourites.
     */
    static void addFavorite(AddFavoriteStationButton star, String name) {
        star.favoriteDialog.findViewById(R.id.btnAddFavoriteStation).performClick();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        star.editingTextView.setText(name);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void favouritesAreAddedReorderedAndPickedIntoTheField() {
        NorikaeViewer viewer = start();
        MainSearchFragment page = page(viewer);
        AddFavoriteStationButton star = page.rootView.findViewById(R.id.btnDepartureFavorite);
        star.performClick();
        addFavorite(star, "東京");
        addFavorite(star, "横浜");
        ListView list = star.favoriteDialog.findViewById(R.id.lvStationList);
        assertEquals(2, list.getAdapter().getCount());

        // A long press on row 1, the second favourite 横浜, opens the up/down dialog; pressing up
        // moves it to row 0, so the saved order becomes 横浜 then 東京.
        list.getOnItemLongClickListener().onItemLongClick(list, list, 1, 1);
        android.app.Dialog upDown = ShadowDialog.getLatestDialog();
        upDown.findViewById(R.id.btnUp).performClick();
        upDown.dismiss();
        idle();
        assertEquals(Arrays.asList("横浜", "東京"), new FavoriteStationDao(viewer).loadFavorites());

        // Read from the dialog again after the reorder; row 0 now holds 横浜, and clicking it fills
        // the departure field.
        list = star.favoriteDialog.findViewById(R.id.lvStationList);
        list.performItemClick(list, 0, 0);
        assertEquals("横浜", page.stationField(R.id.etDeparture).getText().toString());
    }

    @Test
    public void aSuggestionFillsTheFieldAndTheCrossClearsIt() {
        MainSearchFragment page = page(start());
        AutoCompleteTextEditWithDelButton field = page.rootView.findViewById(R.id.etArrival);
        AutoCompleteTextView edit = field.getEditText();
        // The reading is typed in kana; the first suggestion's row, built straight from the
        // adapter, fills in the kanji name 渋谷 when clicked.
        suggestions(edit, "しぶや");
        edit.getAdapter().getView(0, null, field).performClick();
        assertEquals("渋谷", edit.getText().toString());
        field.clearButton.performClick();
        assertEquals("", edit.getText().toString());
    }

    @Test
    public void onlyTheHistoryRowsShownAreMarkedAndSymbolsTakeTheirFullWidthForms() {
        NorikaeViewer viewer = start();
        // The history limit is stored as the string "1". 新宿 and 新宿三丁目 are both used and both match
        // 新宿, so more than one row is suggested but only one is highlighted.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putString("pref_key_station_history_limit_num", "1").commit();
        app.station.StationHistory.getInstance(viewer).recordUse("新宿");
        app.station.StationHistory.getInstance(viewer).recordUse("新宿三丁目");
        AutoCompleteTextView edit = page(viewer).stationField(R.id.etArrival);
        assertTrue(suggestions(edit, "新宿").size() > 1);
        assertEquals(1, ((app.station.StationAdapter) edit.getAdapter()).highlightedCount);

        // convertKana turns ASCII & and % into their full-width forms.
        assertEquals("＆％", app.holiday.KanaUtils.convertKana("&%"));
    }

    @Test
    public void aHistorySuggestionIsDeletedOnLongPress() {
        NorikaeViewer viewer = start();
        // A finished search from 新宿御苑前 puts it in the station history, so etBy suggests it for 新宿.
        SearchFormTest.search(viewer, "新宿御苑前", "渋谷");
        viewer.showSearchPane();
        AutoCompleteTextView edit = page(viewer).stationField(R.id.etBy);
        assertTrue(suggestions(edit, "新宿").contains("新宿御苑前"));
        // Row 0 must be the 新宿御苑前 history row, since confirming its long-press dialog is expected
        // to remove that entry; the last check asks the history itself.
        View row = edit.getAdapter().getView(0, null, (android.view.ViewGroup) edit.getParent());
        row.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(app.station.StationHistory.getInstance(viewer).suggest(5, "新宿", true).contains("新宿御苑前"));
    }
}
