/*
 * Exercises the search form: station suggestion order, the five-minute and current-time buttons,
 * the date and time dialog, the last-train day shift, detail options, the position of the search
 * button, and restoring the last search for each engine. It reuses RouteSearchTest's start, page,
 * idle and suggestions helpers. It adds timeLabel and search, which RouteSearchTest also calls.
 * Tests check that state set in one step is still there later: station history, stored options and
 * the last search are read back by a later search or a later activity within the same test.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.page;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.suggestions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

import app.search.time.MainSearchFragment;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;
import route.SearchRecord;

@RunWith(RobolectricTestRunner.class)
public class SearchFormTest extends AppTest {
    /**
     * Tests read the time button's text rather than the stored Date, because the text is the
     * summary of the chosen time that the user sees.
     */
    static String timeLabel(MainSearchFragment page) {
        return ((Button) page.rootView.findViewById(R.id.ButtonDate)).getText().toString();
    }

    /**
     * Fills both station fields on the first pager page, clicks search and idles the looper.
     * Callers then read the shown record through viewer.getSingleResultFragment().
     */
    static void search(NorikaeViewer viewer, String from, String to) {
        MainSearchFragment page = page(viewer);
        page.stationField(R.id.etDeparture).setText(from);
        page.stationField(R.id.etArrival).setText(to);
        viewer.findViewById(R.id.buttonSearch).performClick();
        idle();
    }

    @Test
    public void aStationUsedBeforeComesFirst() {
        NorikaeViewer viewer = start();
        // After one search, typing part of a name must list the station used before it ahead of
        // the other matches. showSearchPane brings the form back before the suggestions are read.
        search(viewer, "新宿御苑前", "渋谷");
        viewer.showSearchPane();
        assertEquals("新宿御苑前", suggestions(page(viewer).stationField(R.id.etArrival), "新宿").get(0));
    }

    @Test
    public void nowAndFiveMinuteStepsMoveTheTime() {
        MainSearchFragment page = page(start());
        // Each step moves the time relative to now. One step forward and two back leave a net five
        // minutes earlier, and the current-time button resets the label to now.
        page.rootView.findViewById(R.id.buttonChangeTimePlus5).performClick();
        assertEquals("今から 5分後", timeLabel(page));
        page.rootView.findViewById(R.id.buttonChangeTimeMinus5).performClick();
        page.rootView.findViewById(R.id.buttonChangeTimeMinus5).performClick();
        assertEquals("今から 5分前", timeLabel(page));
        page.rootView.findViewById(R.id.buttonChangeTimeToCurrent).performClick();
        assertEquals("現在", timeLabel(page));
    }

    @Test
    public void theDialogSetsTheDateAndTypedTime() {
        MainSearchFragment page = page(start());
        page.rootView.findViewById(R.id.ButtonDate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        DatePicker datePicker = dialog.findViewById(R.id.datePicker1);
        // DatePicker months count from zero, so the summary below shows a month number one higher
        // than the value passed here.
        datePicker.updateDate(2027, 2, 3);
        page.hourInput.setText("9");
        // The hour and minute fields are read when they lose focus. setText alone does not change
        // focus, so the test calls each field's focus listener by hand before it reads the
        // summary.
        page.hourInput.getOnFocusChangeListener().onFocusChange(page.hourInput, false);
        page.minuteInput.setText("30");
        page.minuteInput.getOnFocusChangeListener().onFocusChange(page.minuteInput, false);
        String summary = ((TextView) dialog.findViewById(R.id.textViewDialogDate)).getText().toString();
        assertTrue(summary, summary.contains("3月 3日") && summary.contains("09時30分"));
        // The positive button commits the dialog's date and time into selectedTime. The idle lets
        // any label update posted by that click run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The expected Date uses the same 1900-based year and zero-based month that the picker
        // values above use.
        assertEquals(new Date(127, 2, 3, 9, 30), page.selectedTime);
        assertTrue(timeLabel(page), timeLabel(page).contains("09時30分"));
        // the row keeps its own width while the button wraps the time
        assertEquals(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                page.rootView.findViewById(R.id.LinearLayoutTimeSetting).getLayoutParams().width);
    }

    @Test
    public void lastTrainBeforeThreeMovesTheDateBackADay() {
        NorikaeViewer viewer = start();
        MainSearchFragment page = page(viewer);
        page.useCurrentTime = false;
        // Checking last train with a time before three moves selectedTime back one day and keeps
        // the hour and minute.
        page.selectedTime = new Date(127, 2, 3, 1, 30);
        ((RadioButton) page.rootView.findViewById(R.id.radioLsatTrain)).setChecked(true);
        assertEquals(new Date(127, 2, 2, 1, 30), page.selectedTime);
        // the search takes that day and leaves the chosen time as it is
        search(viewer, "東京", "横浜");
        // The ym and d parameters must carry the moved day, and the search must leave selectedTime
        // as the form set it.
        assertTrue(viewer.getSingleResultFragment().resultFragment.result.url.contains("&ym=202703&d=02&"));
        assertEquals(new Date(127, 2, 2, 1, 30), page.selectedTime);
        ((RadioButton) page.rootView.findViewById(R.id.radioDeparture)).setChecked(true);
        assertEquals(new Date(127, 2, 3, 1, 30), page.selectedTime);
    }

    @Test
    public void detailOptionsAreKeptForTheNextSearch() {
        NorikaeViewer viewer = start();
        page(viewer).rootView.findViewById(R.id.btnDetailOption).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((android.widget.CheckBox) dialog.findViewById(R.id.cbFerry)).setChecked(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        search(viewer, "東京", "横浜");
        SearchRecord shown = viewer.getSingleResultFragment().resultFragment.result;
        assertTrue(shown.url, shown.url.endsWith("&lb=1"));
    }

    @Test
    public void theSearchButtonGoesWhereTheSettingSays() {
        NorikaeViewer viewer = start();
        // The position preference is written after start, so onResume is called by hand to make
        // the form read it again. The search button must then be the first child of the station
        // input row.
        PreferenceManager.getDefaultSharedPreferences(viewer).edit()
                .putString(viewer.getString(R.string.pref_key_search_button_position), "1").commit();
        MainSearchFragment page = page(viewer);
        page.onResume();
        android.view.ViewGroup inputs = page.rootView.findViewById(R.id.llStationInputs);
        assertEquals(R.id.buttonSearch, inputs.getChildAt(0).getId());
    }

    @Test
    public void theTabRestoresTheLastSearchOfItsEngine() {
        NorikaeViewer viewer = start();
        search(viewer, "品川", "上野");
        // A fresh activity started after one search must refill the departure field from the last
        // search saved for the current engine.
        NorikaeViewer again = start();
        assertEquals("品川", page(again).stationField(R.id.etDeparture).getText().toString());
        assertNotNull(again);
    }
}
