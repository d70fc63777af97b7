/*
 * Robolectric tests for voice search on the search page. speak presses the recogniser button,
 * checks that it started a free-form ACTION_RECOGNIZE_SPEECH request, and returns the phrases as a
 * RESULT_OK answer to that request. The tests then read the station fields, the search-type radio
 * buttons and the chosen time from the page. Two tests cover failure, each shown by a toast: no
 * activity handles the request, or a phrase names a station that is not known.
 */
package jp.ne.telriro.ccice.norikae;

import static jp.ne.telriro.ccice.norikae.RouteSearchTest.idle;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.page;
import static jp.ne.telriro.ccice.norikae.RouteSearchTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import app.search.time.MainSearchFragment;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

@RunWith(RobolectricTestRunner.class)
public class VoiceSearchTest extends AppTest {
    /** Presses the voice button and hands the phrases back as the recogniser's result. */
    static MainSearchFragment speak(String... phrases) {
        NorikaeViewer viewer = start();
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("pref_tips_recognize_usage", true).commit();
        MainSearchFragment page = page(viewer);
        page.rootView.findViewById(R.id.buttonRecognizer).performClick();
        Intent asked = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        assertEquals(RecognizerIntent.LANGUAGE_MODEL_FREE_FORM, asked.getStringExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL));
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(phrases)));
        // receiveResult finds the request by its intent and hands the answer to the activity's
        // onActivityResult, as a real recogniser's reply would arrive.
        shadowOf(viewer).receiveResult(asked, Activity.RESULT_OK, answer);
        idle();
        return page;
    }

    static boolean checked(MainSearchFragment page, int id) {
        return ((RadioButton) page.rootView.findViewById(id)).isChecked();
    }

    @Test
    public void withoutARecogniserAMessageSaysSo() {
        NorikaeViewer viewer = start();
        PreferenceManager.getDefaultSharedPreferences(viewer).edit().putBoolean("pref_tips_recognize_usage", true).commit();
        // With checkActivities on, Robolectric throws ActivityNotFoundException when an intent
        // that nothing resolves is started, so the press finds no recogniser.
        shadowOf(viewer.getApplication()).checkActivities(true);
        page(viewer).rootView.findViewById(R.id.buttonRecognizer).performClick();
        assertEquals("お使いの端末では音声認識検索をご利用いただけません", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void departureNowFillsTheStations() {
        // 今発 checks the departure button; the names before から and before まで become departure and
        // arrival.
        MainSearchFragment page = speak("新宿から渋谷まで今発");
        assertEquals("新宿", page.stationField(R.id.etDeparture).getText().toString());
        assertEquals("渋谷", page.stationField(R.id.etArrival).getText().toString());
        assertTrue(checked(page, R.id.radioDeparture));
    }

    @Test
    public void aSpokenArrivalTimeSetsTimeAndType() {
        // 9時30分着 sets the time to 9:30 and the arrival type, and turns off the current-time flag.
        MainSearchFragment page = speak("東京から横浜まで9時30分着");
        assertEquals("東京", page.stationField(R.id.etDeparture).getText().toString());
        assertEquals("横浜", page.stationField(R.id.etArrival).getText().toString());
        assertTrue(checked(page, R.id.radioArrival));
        assertEquals(9, page.selectedTime.getHours());
        assertEquals(30, page.selectedTime.getMinutes());
        assertFalse(page.useCurrentTime);
    }

    @Test
    public void lastTrainAndTheMajorityOfPhrasesWin() {
        // Two of the three phrases name 上野 (one of them spaced and without まで) and one names 大崎,
        // so 上野 is chosen; 終電 checks the last-train button.
        MainSearchFragment page = speak("品川から上野 終電", "品川から上野終電", "品川から大崎終電");
        assertEquals("品川", page.stationField(R.id.etDeparture).getText().toString());
        assertEquals("上野", page.stationField(R.id.etArrival).getText().toString());
        assertTrue(checked(page, R.id.radioLsatTrain));
    }

    @Test
    public void anUnknownStationIsNotUnderstood() {
        // 霞ヶ関 is not taken as a station, so the whole phrase is rejected: a toast says so and the
        // departure field stays empty.
        MainSearchFragment page = speak("霞ヶ関から渋谷まで今発");
        assertEquals("認識できませんでした", ShadowToast.getTextOfLatestToast());
        assertEquals("", page.stationField(R.id.etDeparture).getText().toString());
    }
}
