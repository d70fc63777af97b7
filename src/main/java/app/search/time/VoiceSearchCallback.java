/*
 * Adapts one object to two callbacks: the activity result of speech recognition for a search
 * fragment, and touch-exploration changes for a search bar. For speech, each recognised
 * alternative is split into a departure, an arrival and a time or search type. Both station names
 * must be found through SearchUtils.findStations. The surviving phrases then vote field by field
 * through SearchUtils.count and mostCommon, and the winning values fill one record that
 * MainSearchFragment.applySearch writes into the form. The substring cuts depend on the fixed
 * two-character length of markers such as "から" and "まで".
 */
package app.search.time;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.search.SearchBar;

import app.station.SearchUtils;

import route.SearchRecord;
import route.YahooTransitSearch;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.AutoCompleteTextEditWithDelButton;

/**
 * Holds one target object and serves several callback interfaces. Each method casts it to the
 * type its own callback needs, so an instance may only be registered where that cast holds.
 */
public final class VoiceSearchCallback implements AccessibilityManagerCompat.TouchExplorationStateChangeListener, ActivityResultCallback {
    /**
     * This is either a MainSearchFragment or a SearchBar, depending on which callback this
     * instance was registered for. The wrong kind throws ClassCastException when the callback
     * fires.
     */
    public final Object target;

    public VoiceSearchCallback(Object target) {
        this.target = target;
    }

    /**
     * Turns speech recognition results into one search. Each phrase is parsed for a departure
     * station, an arrival station and a time, and the accepted phrases are merged into a single
     * record that is applied to the fragment.
     */
    @Override // androidx.activity.result.ActivityResultCallback
    public void onActivityResult(Object obj) {
        MainSearchFragment fragment = (MainSearchFragment) this.target;
        // With the StartActivityForResult contract, the result object is always an ActivityResult.
        ActivityResult activityResult = (ActivityResult) obj;
        // -1 is Activity.RESULT_OK; a cancelled or failed recognition leaves the fragment
        // untouched.
        if (activityResult.getResultCode() == Activity.RESULT_OK) {
            Intent data = activityResult.getData();
            // This key is RecognizerIntent.EXTRA_RESULTS, the list of the recognizer's alternative
            // transcriptions of one utterance.
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("android.speech.extra.RESULTS");

            // Starts as searchType 0 at the fragment's current date; its fields are overwritten
            // below only when at least one phrase is accepted.
            SearchRecord yahooTransitSearch = new YahooTransitSearch();
            yahooTransitSearch.setDateTime(fragment.selectedTime);
            yahooTransitSearch.searchType = 0;

            // The host activity is the Context for every station lookup in the loop below.
            FragmentActivity activity = fragment.getActivity();
            // records holds the accepted phrases. arrayList records, for each of them, whether its
            // time text was empty.
            ArrayList records = new ArrayList();
            ArrayList<Boolean> arrayList = new ArrayList<>();
            // Each alternative is parsed on its own, and a continue at any step drops only that
            // alternative.
            for (int i3 = 0; i3 < stringArrayListExtra.size(); i3++) {
                // Both ASCII and full-width spaces are stripped so the substring offsets below
                // count only the spoken characters.
                String replaceAll = stringArrayListExtra.get(i3).replaceAll(" ", "");
                String replaceAll2 = replaceAll.replaceAll("　", "");
                // A fresh record is made for each phrase, so nothing from a dropped phrase carries
                // into the next one.
                SearchRecord yahooTransitSearch2 = new YahooTransitSearch();
                // indexOf > 0 requires a non-empty departure name before "から"; a phrase without
                // it, or starting with it, is dropped.
                if (replaceAll2.indexOf("から") > 0) {
                    // For "AからB今発", onStation becomes "A".
                    yahooTransitSearch2.onStation = replaceAll2.substring(0, replaceAll2.indexOf("から"));
                    // If the lookup returns no entries for the departure name, the whole phrase is
                    // dropped.
                    if (SearchUtils.findStations(activity, yahooTransitSearch2.onStation).size() == 0) {
                        continue;
                    } else {
                        // Number of characters between the destination and the time phrase
                        int i4 = 2;
                        // +2 skips the two characters of "から". When "まで" ends the destination, i4
                        // stays 2 so the later cut also skips "まで".
                        if (replaceAll2.indexOf("まで") > 0) {
                            // indexOf finds the first "まで", so "AからBまで10時発" gives the destination
                            // "B".
                            yahooTransitSearch2.setOffStation(replaceAll2.substring(replaceAll2.indexOf("から") + 2, replaceAll2.indexOf("まで")));
                        } else {
                            // Markers are tried in array order and the first one present wins. i4
                            // becomes 0 because the marker itself starts the time text.
                            String[] strArr = {"今発", "今出発", "今着", "今到着", "終電"};
                            boolean found = false;
                            int i5 = 0;
                            while (true) {
                                if (i5 >= 5) {
                                    break;
                                }
                                String str3 = strArr[i5];
                                if (replaceAll2.contains(str3)) {
                                    // For "AからB今発", the destination is "B" and, with i4 at 0, the
                                    // time text left later is "今発".
                                    yahooTransitSearch2.setOffStation(replaceAll2.substring(replaceAll2.indexOf("から") + 2, replaceAll2.indexOf(str3)));
                                    found = true;
                                    break;
                                }
                                i5++;
                            }
                            if (!found) {
                                // With neither 発 nor 着, everything after "から" is the destination
                                // and no time text remains.
                                if (!replaceAll2.contains("発") && !replaceAll2.contains("着")) {
                                    // For "AからB", the destination is "B", and the remainder
                                    // computed afterwards is empty, so the phrase is flagged TRUE.
                                    String substring = replaceAll2.substring(replaceAll2.indexOf("から") + 2);
                                    if (substring != null) {
                                        yahooTransitSearch2.setOffStation(substring);
                                    }
                                    i4 = 0;
                                } else {
                                    // The destination ends at the first digit. \d matches one
                                    // character, so i4 is always 0 here. A phrase with 発 or 着 but
                                    // no digit is dropped.
                                    Matcher matcher = Pattern.compile("\\d").matcher(replaceAll2);
                                    if (!matcher.find()) {
                                        continue;
                                    }
                                    // For "AからB10時発", the first digit is at index 4, so the
                                    // destination is "B" and the time text starts at "10時発".
                                    yahooTransitSearch2.setOffStation(replaceAll2.substring(replaceAll2.indexOf("から") + 2, matcher.start()));
                                    i4 = (matcher.end() - matcher.start()) - 1;
                                }
                            } else {
                                i4 = 0;
                            }
                        }
                        // The arrival name must also return lookup entries, or the phrase is
                        // dropped.
                        if (SearchUtils.findStations(activity, yahooTransitSearch2.offStation).size() != 0) {
                            // Skips departure, "から", destination and i4. For example, "AからBまで10時発"
                            // gives 1 + 2 + 1 + 2 = 6, leaving "10時発".
                            String substring2 = replaceAll2.substring(yahooTransitSearch2.onStation.length() + 2 + yahooTransitSearch2.offStation.length() + i4, replaceAll2.length());
                            // An empty remainder means no time was spoken. The TRUE flag keeps
                            // this record's time and type out of the hour, minute and type maps.
                            if (!substring2.equals("")) {
                                // Holds the text before the departure marker, or stays null to
                                // send the phrase down the arrival path.
                                String str4 = null;
                                // Departure form, searchType 0: the text before 出 or 発. "今" or
                                // "いま" means now; any other text must parse as a date, or the
                                // phrase is dropped.
                                Matcher matcher2 = Pattern.compile("(.*)出|(.*)発").matcher(substring2);
                                // For "10時発" the 出 branch cannot match, so group 2 gives "10時".
                                // The branches are exclusive, so at most one group is non-null.
                                if (matcher2.find()) {
                                    str4 = matcher2.group(1);
                                    if (str4 == null) {
                                        str4 = matcher2.group(2);
                                    }
                                }
                                if (str4 != null) {
                                    // Either word makes this a departure at the current time, and
                                    // any other text in str4 is ignored.
                                    if (str4.contains("今") | str4.contains("いま")) {
                                        yahooTransitSearch2.searchType = 0;
                                        yahooTransitSearch2.setDateTime(new Date());
                                    } else {
                                        // parseTime takes the first time inside str4, so "10時30分"
                                        // becomes today at 10:30.
                                        Date parsedDate = SearchUtils.parseTime(str4);
                                        if (parsedDate == null) {
                                            continue;
                                        }
                                        yahooTransitSearch2.setDateTime(parsedDate);
                                    }
                                } else {
                                    String str5 = null;
                                    // Arrival form, searchType 1. The 時着, 分着 and 今着 groups keep 時,
                                    // 分 or 今 in the captured text, so the parser still sees the
                                    // unit.
                                    Matcher matcher3 = Pattern.compile("(.*)到着|(.*)とうちゃく|(.*時)着|(.*分)着|(.*今)着").matcher(substring2);
                                    // At each position the alternatives are tried from left to
                                    // right. For "10時着", "(.*時)着" matches and group 3 is "10時".
                                    if (matcher3.find()) {
                                        // Only the group of the branch that matched is non-null,
                                        // so this chain picks exactly that one.
                                        str5 = matcher3.group(1);
                                        if (str5 == null) {
                                            str5 = matcher3.group(2);
                                        }
                                        if (str5 == null) {
                                            str5 = matcher3.group(3);
                                        }
                                        if (str5 == null) {
                                            str5 = matcher3.group(4);
                                        }
                                        if (str5 == null) {
                                            str5 = matcher3.group(5);
                                        }
                                    }
                                    if (str5 != null) {
                                        if (str5.contains("今") | str5.contains("いま")) {
                                            yahooTransitSearch2.searchType = 1;
                                            yahooTransitSearch2.setDateTime(new Date());
                                        } else {
                                            // For "10時30分着" the captured "10時30分" parses to today
                                            // at 10:30, and searchType becomes 1.
                                            Date arrivalDate = SearchUtils.parseTime(str5);
                                            if (arrivalDate == null) {
                                                continue;
                                            }
                                            yahooTransitSearch2.searchType = 1;
                                            yahooTransitSearch2.setDateTime(arrivalDate);
                                        }
                                    } else {
                                        // With no departure or arrival time, only a last-train
                                        // phrase survives, as searchType 2; anything else drops
                                        // the phrase.
                                        if (!(substring2.contains("終電") | substring2.contains("最終電車"))) {
                                            continue;
                                        }
                                        Date date = new Date();
                                        // Before 3 a.m. the last train belongs to the previous day
                                        if (date.getHours() < 3) {
                                            // 86400000 ms is 24 hours, so 01:30 becomes 01:30 on
                                            // the previous day.
                                            date.setTime(date.getTime() - 86400000);
                                        }
                                        yahooTransitSearch2.setDateTime(date);
                                        yahooTransitSearch2.searchType = 2;
                                    }
                                }
                                // records and arrayList grow together, so index i in one always
                                // matches index i in the other.
                                arrayList.add(Boolean.FALSE);
                            } else {
                                arrayList.add(Boolean.TRUE);
                            }
                            // Only phrases whose arrival name also resolved reach this point, so
                            // every entry in records has both stations found.
                            records.add(yahooTransitSearch2);
                        }
                    }
                }
            }

            // In order, these count departures, arrivals, hours, minutes and search types, each
            // mapping a value to the number of phrases that gave it.
            HashMap hashMap = new HashMap();
            HashMap hashMap2 = new HashMap();
            HashMap hashMap3 = new HashMap();
            HashMap hashMap4 = new HashMap();
            HashMap hashMap5 = new HashMap();
            // Only records flagged FALSE add their hour, minute and search type to the maps.
            for (int i8 = 0; i8 < records.size(); i8++) {
                SearchRecord yahooTransitSearch3 = (SearchRecord) records.get(i8);
                // Stations are counted for every accepted record, whether or not it carried a
                // time.
                SearchUtils.count(hashMap, yahooTransitSearch3.onStation);
                SearchUtils.count(hashMap2, yahooTransitSearch3.offStation);
                if (!arrayList.get(i8).booleanValue()) {
                    SearchUtils.count(hashMap3, yahooTransitSearch3.getHour());
                    SearchUtils.count(hashMap4, yahooTransitSearch3.getMinute());
                    SearchUtils.count(hashMap5, yahooTransitSearch3.searchType);
                }
            }
            // When every flag is TRUE, only the stations are replaced, and the record keeps the
            // fragment's date and searchType 0 from above.
            for (int i10 = 0; i10 < records.size(); i10++) {
                yahooTransitSearch.onStation = (String) SearchUtils.mostCommon(hashMap);
                yahooTransitSearch.setOffStation((String) SearchUtils.mostCommon(hashMap2));
                // The type map is read only for a FALSE record, and any FALSE record has already
                // added an entry to it.
                if (!arrayList.get(i10).booleanValue()) {
                    // Hour and minute are voted separately, so they may come from different
                    // phrases: 10:30, 11:00 and 11:30 give hour 11 and minute 30.
                    Integer hour = (Integer) SearchUtils.mostCommon(hashMap3);
                    Integer minute = (Integer) SearchUtils.mostCommon(hashMap4);
                    yahooTransitSearch.searchType = ((Integer) SearchUtils.mostCommon(hashMap5)).intValue();
                    yahooTransitSearch.setTime(hour, minute);
                }
            }

            // Nothing accepted shows a toast. A date that differs from the fragment's turns off
            // useCurrentTime before the search is applied.
            if (!(records.size() == 0)) {
                // When no phrase carried a time, the record still holds selectedTime, the times
                // are equal and now mode stays on.
                if (yahooTransitSearch.getDate().getTime() != fragment.selectedTime.getTime()) {
                    fragment.useCurrentTime = false;
                }
                // applySearch overwrites all three station fields, so the via field is set to
                // whatever the merged record holds for it.
                fragment.applySearch(yahooTransitSearch);
            } else {
                Toast.makeText(fragment.getActivity(), "認識できませんでした", Toast.LENGTH_LONG).show();
            }
            // Runs on every RESULT_OK, even when nothing was recognised. A threshold of 9999 keeps
            // the etBy dropdown from opening while typing.
            AutoCompleteTextEditWithDelButton autoCompleteTextEditWithDelButton = (AutoCompleteTextEditWithDelButton) fragment.rootView.findViewById(R.id.etBy);
            AutoCompleteTextView autoCompleteTextView = autoCompleteTextEditWithDelButton.getEditText();
            autoCompleteTextView.requestFocus();
            autoCompleteTextView.setThreshold(9999);
        }
    }

    /**
     * The search bar is focusable in touch mode only while touch exploration is on.
     */
    @Override
    public void onTouchExplorationStateChanged(boolean enabled) {
        // This cast holds only when the instance was registered as a touch-exploration listener
        // with a SearchBar as its target.
        SearchBar searchBar = (SearchBar) this.target;
        searchBar.setFocusableInTouchMode(enabled);
    }
}
