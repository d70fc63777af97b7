/*
 * Drives the single-engine search screens under Robolectric. Each test opens a screen with a
 * layout extra, fills the station fields and sets the time through the standard or wheel dialog.
 * It then presses search and reads back, from HistoryStore, the SearchRecord whose row id the
 * result screen was started with. The helpers share state only through the app's singletons,
 * preferences and files. So a row written by save is seen only by a screen opened, or a broadcast
 * sent, after it. Both open and ok idle the main looper, so work posted by the screen has run
 * before anything is asserted.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.suggestions;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.holiday.KanaUtils;
import app.station.HistoryStore;
import app.station.StationHistory;
import jp.ne.telriro.ccice.norikae.singlesearch.BaseSingleSearchActivity;
import jp.ne.telriro.ccice.norikae.singlesearch.GooSearchActivity;
import jp.ne.telriro.ccice.norikae.singlesearch.JorudanSearchActivity;
import jp.ne.telriro.ccice.norikae.singlesearch.YahooSearchActivity;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;
import jp.ne.telriro.ccice.norikae.ui.NorikaeWebViewActivity;
import kankan.wheel.widget.WheelView;
import route.GooSearchParams;
import route.JorudanSearch;
import route.SearchRecord;
import route.YahooTransitSearch;

/** The older version's route-search screens, started as the older viewer started them. */
@RunWith(RobolectricTestRunner.class)
public class OlderSearchScreensTest extends AppTest {
    /**
     * The layout is passed as the "layout_id" extra rather than fixed by the class, so any screen
     * class can be paired with any layout, as the Goo test does with the Jorudan layout.
     */
    static YahooSearchActivity yahoo() {
        return open(YahooSearchActivity.class, R.layout.search_main_yahoo);
    }

    static JorudanSearchActivity jorudan() {
        return open(JorudanSearchActivity.class, R.layout.search_main_jorudan);
    }

    /**
     * setup takes the activity through create, start and resume. The idle that follows runs what
     * startup posted to the main looper, such as loading options from the last saved row, before
     * the caller looks at the views.
     */
    static <T extends Activity> T open(Class<T> screen, int layout) {
        T activity = Robolectric.buildActivity(screen, new Intent().putExtra("layout_id", layout)).setup().get();
        idle();
        return activity;
    }

    /**
     * The station inputs are composite widgets, and the text lives in their inner
     * AutoCompleteTextView. Suggestions, setText and getText must all go through that inner field,
     * not the wrapper.
     */
    static AutoCompleteTextView field(Activity screen, int id) {
        return ((AutoCompleteTextEditWithDelButton) screen.findViewById(id)).getEditText();
    }

    static void fill(Activity screen, String from, String to) {
        field(screen, R.id.etDeparture).setText(from);
        field(screen, R.id.etArrival).setText(to);
    }

    static String timeLabel(Activity screen) {
        return ((Button) screen.findViewById(R.id.ButtonDate)).getText().toString();
    }

    /**
     * Acts on whichever alert dialog was shown last, so it must run right after the wanted dialog
     * opens and before any other dialog replaces it as the latest.
     */
    static void ok() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Presses search; returns the history row that the result screen opened on, or null. */
    static SearchRecord search(BaseSingleSearchActivity screen) {
        // onSearch either starts the result screen or, for rejected input such as an empty
        // arrival, shows a toast and starts nothing. In that case there is no next intent and the
        // helper returns null.
        screen.onSearch();
        Intent next = shadowOf(screen).getNextStartedActivity();
        if (next == null) return null;
        assertEquals(NorikaeWebViewActivity.class.getName(), next.getComponent().getClassName());
        // The result screen is opened on the history row whose id is in the "rowId" extra. A
        // missing extra gives -1 here.
        return HistoryStore.getInstance(screen).getHistory(next.getIntExtra("rowId", -1));
    }

    /** Chooses the date and time in the standard dialog. */
    static void chooseInDialog(BaseSingleSearchActivity screen, int year, int month, int day, int hour, int minute) {
        // Month is zero-based, as DatePicker.updateDate takes it: 2 means March. The lookups by
        // datePicker1 and timePicker1 assume the standard dialog opens, not the wheel one.
        screen.findViewById(R.id.ButtonDate).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dialog.findViewById(R.id.datePicker1)).updateDate(year, month, day);
        TimePicker time = dialog.findViewById(R.id.timePicker1);
        time.setHour(hour);
        time.setMinute(minute);
        ok();
    }

    /**
     * Fills a bare record and stores it as a history row, returning the row id from insertHistory.
     * The fixed date Date(127, 2, 3, 9, 30) counts years from 1900 and months from zero, so it is
     * 2027-03-03 09:30.
     */
    static int save(SearchRecord record, String from, String to) {
        record.onStation = from;
        record.setOffStation(to);
        record.setDateTime(new Date(127, 2, 3, 9, 30));
        // buildUrl reads the stations and date set just above, so it must come after them, or the
        // stored URL would not match the record.
        record.url = record.buildUrl();
        // The application context is used because the row may be saved before any screen exists.
        return HistoryStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).insertHistory(record.toHistoryValues());
    }

    static boolean checked(Activity screen, int id) {
        return ((android.widget.CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void eachScreenStartsOnItsLayoutAndTakesTheOptionsOfItsEnginesLastSearch() {
        // Two rows from different engines are saved before either screen opens. The Yahoo screen
        // must take express from the Yahoo row (useExpress 1) while its shinkansen box stays off.
        // The Jorudan screen must not pick up the Yahoo row's express flag.
        save(new JorudanSearch(), "品川", "上野");
        YahooTransitSearch newer = new YahooTransitSearch();
        newer.useExpress = 1;
        save(newer, "新宿", "渋谷");

        YahooSearchActivity yahoo = yahoo();
        assertTrue(checked(yahoo, R.id.cbUseExpress));
        assertFalse(checked(yahoo, R.id.cbShinkansen));
        assertFalse(checked(jorudan(), R.id.cbUseExpress));
    }

    @Test
    public void theStationFieldsOfferStationsSwapAndClear() {
        // Both screen classes share BaseSingleSearchActivity, so the same field, swap and clear
        // checks run on each.
        for (BaseSingleSearchActivity screen : new BaseSingleSearchActivity[]{yahoo(), jorudan()}) {
            AutoCompleteTextView departure = field(screen, R.id.etDeparture);
            assertTrue(suggestions(departure, "新宿").contains("新宿"));
            // A kana query must still offer the kanji station name, so matching is not only on the
            // typed prefix of the name.
            assertTrue(suggestions(departure, "しぶや").contains("渋谷"));
            fill(screen, "新宿", "渋谷");
            screen.findViewById(R.id.buttonExchangeArrivalDeparture).performClick();
            assertEquals("渋谷", departure.getText().toString());
            assertEquals("新宿", field(screen, R.id.etArrival).getText().toString());
            ((AutoCompleteTextEditWithDelButton) screen.findViewById(R.id.etArrival)).clearButton.performClick();
            assertEquals("", field(screen, R.id.etArrival).getText().toString());
            MultiSearchTest.tapTwiceAtTheEnd(field(screen, R.id.etBy));
        }
    }

    @Test
    public void theTimeRowStepsAndBothDialogsSetTheTime() {
        YahooSearchActivity screen = yahoo();
        // The +5 button changes the label to a relative time, and the current-time button resets
        // it to the "now" label.
        screen.findViewById(R.id.buttonChangeTimePlus5).performClick();
        assertEquals("今から 5分後", timeLabel(screen));
        screen.findViewById(R.id.buttonChangeTimeToCurrent).performClick();
        assertEquals("現在", timeLabel(screen));

        // Month 2 is March, so this sets 2027-03-31 09:50. currentDate must hold exactly that, and
        // the label must show the hour and minute zero-padded.
        chooseInDialog(screen, 2027, 2, 31, 9, 50);
        assertEquals(new Date(127, 2, 31, 9, 50), screen.currentDate);
        assertTrue(timeLabel(screen), timeLabel(screen).contains("09時50分"));

        // the box in the standard dialog switches to the wheels, and the setting keeps them
        screen.findViewById(R.id.ButtonDate).performClick();
        CheckBox toWheels = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cbModeToWheelMode);
        assertEquals(View.VISIBLE, toWheels.getVisibility());
        toWheels.setChecked(true);
        // The preference is written as soon as the box is checked, before the dialog is confirmed.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(screen).getBoolean("use_wheel_picker", false));
        // Checking the box replaces the open dialog with the wheel dialog, so the latest dialog is
        // fetched again. Its minute wheel starts on the 50 chosen above.
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        WheelView minute = wheels.findViewById(R.id.wheelMinute);
        assertEquals("50", minute.getText().toString());
        // turning the minutes past 59 turns the hour, the days past the month's end the month
        minute.setCurrentItem(59);
        minute.scroll(1, 200);
        WheelView day = wheels.findViewById(R.id.wheelDay);
        day.scroll(1, 200);
        // Trace: the minute goes 59 → 0 and carries the hour 9 → 10, and day 31 → 1 carries March
        // into April. So the confirmed time is Date(127, 3, 1, 10, 0), which is 2027-04-01 10:00.
        ok();
        assertEquals(new Date(127, 3, 1, 10, 0), screen.currentDate);

        // Reopening shows the wheels directly, because the "use_wheel_picker" preference set above
        // is still true.
        screen.findViewById(R.id.ButtonDate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.wheelYear) instanceof WheelView);
    }

    @Test
    public void aLastTrainAfterMidnightSearchesAndKeepsTheDayBefore() {
        // 01:30 on March 3 with the last-train option counts as the night of March 2. The search
        // URL carries d=02, and currentDate itself is moved back a day to 2027-03-02 01:30.
        YahooSearchActivity screen = yahoo();
        fill(screen, "東京", "横浜");
        chooseInDialog(screen, 2027, 2, 3, 1, 30);
        ((RadioButton) screen.findViewById(R.id.radioLsatTrain)).setChecked(true);
        assertTrue(search(screen).url.contains("&ym=202703&d=02&"));
        assertEquals(new Date(127, 2, 2, 1, 30), screen.currentDate);
    }

    @Test
    public void aClosedScreenTakesNoMoreBroadcasts() {
        // After destroy, no receiver may remain for the SET_SEARCH_CONF_1 action, so the screen
        // must unregister what it registered at startup.
        Robolectric.buildActivity(YahooSearchActivity.class, new Intent().putExtra("layout_id", R.layout.search_main_yahoo))
                .setup().destroy();
        assertFalse(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).hasReceiverForIntent(
                new Intent("jzp.ne.sakura.ccice.norikae.SET_SEARCH_CONF_1")));
    }

    @Test
    public void theDetailOptionsGoIntoTheSearch() {
        YahooSearchActivity yahoo = yahoo();
        // Unchecking the ferry option in the detail dialog and confirming must change the built
        // URL; the assertion pins its ending to "&lb=1".
        yahoo.findViewById(R.id.btnDetailOption).performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cbFerry)).setChecked(false);
        ok();
        fill(yahoo, "東京", "横浜");
        SearchRecord searched = search(yahoo);
        assertTrue(searched.url, searched.url.endsWith("&lb=1"));

        // a saved Jorudan search's options are the next Jorudan screen's
        JorudanSearchActivity jorudan = jorudan();
        jorudan.findViewById(R.id.btnDetailOption).performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cbAirLine)).setChecked(false);
        ok();
        fill(jorudan, "東京", "横浜");
        assertTrue(search(jorudan).url.contains("C2=1&"));
        // A new Jorudan screen takes its options from the last Jorudan row, which the search above
        // saved. So the unchecked air-line option still gives C2=1 without the dialog being opened
        // again.
        JorudanSearchActivity again = jorudan();
        fill(again, "品川", "上野");
        assertTrue(search(again).url.contains("C2=1&"));
    }

    @Test
    public void aSearchSavesItsRowOpensTheResultScreenAndKeepsTheFormWhenPaused() {
        YahooSearchActivity yahoo = yahoo();
        // An empty arrival stops the search: no result screen starts, search returns null, and a
        // toast asks for the arrival station.
        fill(yahoo, "新宿", "");
        assertNull(search(yahoo));
        assertEquals("到着駅を入力して下さい", ShadowToast.getTextOfLatestToast());

        fill(yahoo, "新宿", "渋谷");
        chooseInDialog(yahoo, 2027, 2, 3, 9, 30);
        ((RadioButton) yahoo.findViewById(R.id.radioArrival)).setChecked(true);
        SearchRecord searched = search(yahoo);
        assertTrue(searched.url, searched.url.startsWith("https://transit.yahoo.co.jp/search/result?from=新宿&to=渋谷&via=&type=4"
                + "&ym=202703&d=03&hh=09&m1=3&m2=0"));
        assertEquals(1, searched.engineId);
        // A successful search adds both stations to StationHistory, so they appear among the
        // suggestions for an empty query.
        assertTrue(StationHistory.getInstance(yahoo).suggest(5, "", true).containsAll(Arrays.asList("新宿", "渋谷")));

        JorudanSearchActivity jorudan = jorudan();
        fill(jorudan, "東京", "横浜");
        jorudan.findViewById(R.id.ButtonDate).performClick();
        ((CheckBox) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.cbModeToWheelMode)).setChecked(true);
        AlertDialog wheels = ShadowAlertDialog.getLatestAlertDialog();
        ((WheelView) wheels.findViewById(R.id.wheelYear)).setCurrentItem(127);
        ((WheelView) wheels.findViewById(R.id.wheelMonth)).setCurrentItem(4);
        ((WheelView) wheels.findViewById(R.id.wheelDay)).setCurrentItem(4);
        // the minute first: crossing the hour carries into the hour wheel
        ((WheelView) wheels.findViewById(R.id.wheelMinute)).setCurrentItem(5);
        ((WheelView) wheels.findViewById(R.id.wheelHour)).setCurrentItem(7);
        ok();
        searched = search(jorudan);
        assertTrue(searched.url, searched.url.startsWith("https://www.jorudan.co.jp/norikae/cgi/nori.cgi?eki1=%E6%9D%B1%E4%BA%AC"
                + "&eki2=%E6%A8%AA%E6%B5%9C&eki3=&Cway=0&Dym=202705&Ddd=05&Dhh=07&Dmn1=0&Dmn2=5&"));
        // a repeated search keeps one row
        assertEquals(searched.url, search(jorudan).url);
        // Two rows in all: the Yahoo search and a single Jorudan row, since the rejected search
        // saved nothing and the repeat reused its row.
        assertEquals(2, OlderResultScreensTest.rowCount());

        // onPause writes the form to the "bssaSavedInstance" file. useNow is false there because
        // an explicit time was chosen in the wheels.
        jorudan.onPause();
        SearchRecord kept = KanaUtils.readObjectFromFile(jorudan.getFilesDir().getAbsolutePath() + "/bssaSavedInstance");
        assertEquals("東京", kept.onStation);
        assertFalse(kept.useNow);
    }

    @Test
    public void aSpokenPhraseFillsTheForm() {
        for (BaseSingleSearchActivity screen : new BaseSingleSearchActivity[]{yahoo(), jorudan()}) {
            // The tips preference is marked, so pressing the button goes straight to the speech
            // recognizer, as the next assertion expects.
            PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("pref_tips_recognize_usage", true).commit();
            screen.findViewById(R.id.buttonRecognizer).performClick();
            Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
            // One recognized phrase must fill the departure, the arrival, the arrival-time option
            // and the 9:30 time of currentDate.
            shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("東京から横浜まで9時30分着"))));
            assertEquals("東京", field(screen, R.id.etDeparture).getText().toString());
            assertEquals("横浜", field(screen, R.id.etArrival).getText().toString());
            assertTrue(((RadioButton) screen.findViewById(R.id.radioArrival)).isChecked());
            assertEquals(9, screen.currentDate.getHours());
            assertEquals(30, screen.currentDate.getMinutes());
        }
    }

    @Test
    public void theBroadcastsLoadARowAndRestoreThePausedForm() {
        // The row is saved first and the form paused with its own stations. The first broadcast
        // then loads the row by "history_id": stations, options and the 2027-03-03 09:30 date. The
        // second broadcast brings back the paused form, including its "now" time.
        int rowId = save(new YahooTransitSearch(), "品川", "上野");
        YahooSearchActivity screen = yahoo();
        fill(screen, "東京", "横浜");
        screen.onPause();

        screen.sendBroadcast(new Intent("jzp.ne.sakura.ccice.norikae.SET_SEARCH_CONF_1").setPackage(screen.getPackageName()).putExtra("history_id", rowId));
        idle();
        assertEquals("品川", field(screen, R.id.etDeparture).getText().toString());
        assertFalse(checked(screen, R.id.cbShinkansen));
        assertEquals(new Date(127, 2, 3, 9, 30), screen.currentDate);

        screen.sendBroadcast(new Intent("jp.ne.telriro.ccice.norikae.SET_RESTORE_LAST_ACTIVITY_STATE").setPackage(screen.getPackageName()));
        idle();
        assertEquals("東京", field(screen, R.id.etDeparture).getText().toString());
        assertTrue(screen.useNow);
    }

    @Test
    public void theGooScreenSearchesWithTheStationsCodesOrAsksToConfirmThem() {
        // GooSearchActivity runs on the Jorudan layout. Station names it can resolve go out as
        // codes, and the record must be a GooSearchParams.
        GooSearchActivity goo = open(GooSearchActivity.class, R.layout.search_main_jorudan);
        fill(goo, "新宿", "渋谷");
        chooseInDialog(goo, 2027, 2, 3, 9, 30);
        SearchRecord row = search(goo);
        assertTrue(row instanceof GooSearchParams);
        assertTrue(row.url, row.url.startsWith("http://transit.goo.ne.jp/m/noutput.php?onStation=%E6%96%B0%E5%AE%BF"
                + "&offStation=%E6%B8%8B%E8%B0%B7&byStation=&departureCode=1130102&arrivalCode=1130105&viaCode=0"
                + "&year=2027&month=03&day=03&hour=09&minute=30&searchType=0&"));
        // the row and a page's link of that URL read back as the same record
        assertEquals(row.url, row.buildUrl());
        SearchRecord linked = row.createRecord();
        linked.url = row.url;
        assertTrue(linked.parseUrl());
        assertEquals(row.url, linked.buildUrl());
        // The result screen opened on this row loads exactly the row's URL into its web view.
        NorikaeWebViewActivity shown = OlderResultScreensTest.resultScreen(row.id);
        assertEquals(row.url, shadowOf(shown.getResultFragment().webView).getLastLoadedUrl());

        // A departure name that does not resolve to one station gives the confirm page with
        // departureCode=-1, plus a toast saying the search runs in confirm mode.
        fill(goo, "霞ヶ関", "渋谷");
        row = search(goo);
        assertEquals("駅候補を一つに絞れませんでした。\n確認モードで検索します", ShadowToast.getTextOfLatestToast());
        assertTrue(row.url, row.url.startsWith("http://transit.goo.ne.jp/m/nconfirm.php?") && row.url.contains("&departureCode=-1&"));
    }
}
