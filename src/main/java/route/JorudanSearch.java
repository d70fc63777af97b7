/*
 * Turns a route search record into a query URL for one route site and back, and fills in the
 * site-specific parts of SearchRecord: storage values, page scripts and result-tab detection.
 * buildUrl reads the inherited station, date, searchType and express fields plus walkSpeed and the
 * two mode flags. parseUrl writes the same fields from url, mapping Cway through TYPE_MAP and
 * reading the C1 to C3 flags inverted, as buildUrl writes them. search hands the encoded arrival
 * station to a StationMapLoader on a new thread, and getLocations returns the points list that
 * beginLoading resets.
 */
package route;

import android.content.ContentValues;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.holiday.KanaUtils;
import app.holiday.WebUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;


/**
 * Search record for the nori.cgi route page: buildUrl builds the query URL from the fields, and
 * parseUrl reads one back into them.
 */
public final class JorudanSearch extends SearchRecord implements Cloneable {
    /**
     * Indexed by searchType to give the Cway value, so searchType must be 0 to 5 or buildUrl
     * throws.
     */
    public static final int[] CWAY_MAP = new int[] {0, 1, 3, 0, 0, 0};
    /**
     * Inverse of CWAY_MAP, indexed by the Cway value 0 to 4. Round trip: searchType 2 gives
     * Cway 3, and TYPE_MAP[3] gives 2 again.
     */
    public static final int[] TYPE_MAP = new int[] {0, 1, 0, 2, 0};

    /**
     * Index 0 is the top of the page. Indexes 1 to 3 are the block ids that countResultTabs counts.
     */
    public final String[] routeBlockIds =
            new String[] {
                "#left", "#id_nr_routeBlock_1", "#id_nr_routeBlock_2", "#id_nr_routeBlock_3"
            };
    /**
     * Written as C6 unchanged, and read back from C6 only when that key is present.
     */
    public int walkSpeed;
    public boolean useAirPlane;
    public boolean useHighwayBus;
    /**
     * Null until beginLoading runs; getLocations returns it as it stands, so callers can receive
     * null.
     */
    public ArrayList<Coordinate> points;
    /**
     * When true, buildUrl leaves out the three eok parameters.
     */
    public boolean skipExtraRoutes;

    /** Clears the points of an earlier station-map load before a new one starts. */
    public final void beginLoading() {
        points = new ArrayList<>();
    }

    public JorudanSearch() {
        super();
        engineId = 2;
    }

    /**
     * Cuts a station name at its first ":R-", so "abc:R-2" becomes "abc"; a name without that
     * marker comes back whole, and null stays null. parseUrl applies it to each of the three
     * station parameters.
     */
    public static String stripRouteSuffix(@Nullable String str) {
        if (str == null) return null;
        int pos = str.indexOf(":R-");
        if (pos >= 0) str = str.substring(0, pos);
        return str;
    }

    @SuppressWarnings("MissingSuperCall")
    @Override
    public final SearchRecord copyRecord() {
        // Sets the three subclass fields, then copyTo copies the base fields; points and
        // skipExtraRoutes are not copied, so the copy starts with null and false.
        JorudanSearch copy = new JorudanSearch();
        copy.useAirPlane = useAirPlane;
        copy.useHighwayBus = useHighwayBus;
        copy.walkSpeed = walkSpeed;
        copyTo(copy);
        return copy;
    }

    @Override
    public final SpannableStringBuilder decorate(SpannableStringBuilder builder) {
        return builder;
    }

    @Override
    public final Object clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares this record's points list.
            // Null comes back only if cloning is refused.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public final ContentValues toContentValues() {
        // Adds walk speed and the two mode flags, booleans as 1 or 0, on top of the base columns;
        // toHistoryValues adds the same three.
        ContentValues values = super.toContentValues();
        values.put("WALK_SPEED", walkSpeed);
        values.put("USE_AIR_PLAIN", useAirPlane ? 1 : 0);
        values.put("USE_HIGHWAY_BUS", useHighwayBus ? 1 : 0);
        return values;
    }

    @Override
    public final ContentValues toHistoryValues() {
        ContentValues values = super.toHistoryValues();
        values.put("WALK_SPEED", walkSpeed);
        values.put("USE_AIR_PLAIN", useAirPlane ? 1 : 0);
        values.put("USE_HIGHWAY_BUS", useHighwayBus ? 1 : 0);
        return values;
    }

    @Override
    public final String getLaterTrainScript() {
        // JavaScript that opens the fifth link of the first 'addtime2' element. getEarlierTrainScript
        // uses the fourth link.
        return "self.location=document.getElementsByClassName('addtime2')[0].getElementsByTagName('a')[4].href;";
    }

    @Override
    public final String getEarlierTrainScript() {
        return "self.location=document.getElementsByClassName('addtime2')[0].getElementsByTagName('a')[3].href;";
    }

    @Override
    public final ArrayList<Coordinate> getLocations() {
        return points;
    }

    @Override
    public final SearchRecord createRecord() {
        return new JorudanSearch();
    }

    @Override
    public final String getRouteScript(int index) {
        // index must be 0 to 3: 0 jumps to the top of the page and 1 to 3 to a route block, and
        // any other index throws.
        return "location.hash='" + routeBlockIds[index] + "';";
    }

    @Override
    public final String buildUrl() {
        // Stays empty if encoding throws, so the URL then carries only the option, eok and fixed
        // suffix parameters.
        String[][] params = new String[0][0];
        String param2 = "";
        try {
            // The three station fields must be non-null, since a null throws out of buildUrl and
            // the catch takes only the encoding error. Minute 37 splits into Dmn1=3 and Dmn2=7,
            // and day 5 becomes Ddd=05.
            params =
                    new String[][] {
                        {"eki1", "" + URLEncoder.encode(onStation, "utf-8")},
                        {"eki2", "" + URLEncoder.encode(offStation, "utf-8")},
                        {
                            "eki3",
                            byStation.length() == 0
                                    ? ""
                                    : "" + URLEncoder.encode(byStation, "utf-8")
                        },
                        {"Cway", Integer.toString(CWAY_MAP[searchType])},
                        {"Dym", getYear() + KanaUtils.zeroPad(getMonth(), 2)},
                        {"Ddd", KanaUtils.zeroPad(getDay(), 2)},
                        {"Dhh", KanaUtils.zeroPad(getHour(), 2)},
                        {"Dmn1", String.valueOf(getMinute() / 10)},
                        {"Dmn2", String.valueOf(getMinute() % 10)},
                        {"C6", Integer.toString(walkSpeed)},
                    };
        } catch (UnsupportedEncodingException uee) {
            uee.printStackTrace();
        }
        // Inverted flags: "0" turns a mode on, so useExpress 1 gives C1=0. parseUrl reads them the
        // same way.
        String[][] options =
                new String[][] {
                    {"C1", useExpress == 1 ? "0" : "1"},
                    {"C2", useAirPlane ? "0" : "1"},
                    {"C3", useHighwayBus ? "0" : "1"}
                };
        // Each pair ends with "&"; the last one is trimmed below, and the fixed suffix brings its
        // own leading "&".
        for (int i = 0; i < params.length; i++) {
            param2 += params[i][0] + "=" + params[i][1] + "&";
        }
        for (int i = 0; i < 3; i++) {
            param2 += options[i][0] + "=" + options[i][1] + "&";
        }
        if (!skipExtraRoutes) {
            param2 += "eok1=R-&";
            param2 += "eok2=R-&";
            param2 += "eok3=R-&";
        }
        if (param2.endsWith("&")) {
            param2 = param2.substring(0, param2.length() - 1);
        }

        String s = "https://www.jorudan.co.jp/norikae/cgi/nori.cgi?";
        return s + (param2 + "&S.x=&S.y=&S=%E6%A4%9C%E7%B4%A2&Cmap1=&rf=nr&pg=0&Csg=1");
    }

    @Override
    public final String getSiteUrl() {
        return "https://www.jorudan.co.jp/";
    }

    @Override
    public final int countResultTabs(String text) {
        // Counts tabs as one more than the run of route blocks starting at block 1, with tab 0 as
        // the page top: blocks 1 and 2 give 3, block 3 without block 2 still gives 2, and no block
        // 1 gives 0 whatever else appears.
        return text.contains("id=\"id_nr_routeBlock_1\"")
                ? (text.contains("id=\"id_nr_routeBlock_2\"")
                        ? (text.contains("id=\"id_nr_routeBlock_3\"") ? 4 : 3)
                        : 2)
                : 0;
    }

    @Override
    public final String getTabName(int index) {
        // Only tab 0 gets a fixed label; other indexes take the base class name.
        if (index == 0) return "トップ";
        else return super.getTabName(index);
    }

    @Override
    public final String getRouteBlockId(int index) {
        return routeBlockIds[index];
    }

    @Override
    public final boolean isResultPage(String s, String text) {
        // A page is a result only when its address starts with the nori.cgi query prefix and its
        // text holds at least route block 1.
        return s.startsWith("https://www.jorudan.co.jp/norikae/cgi/nori.cgi?") && countResultTabs(text) > 0;
    }

    @Override
    public final boolean parseUrl() {
        try {
            // The whole url is decoded before it is split into parameters. Any parse error or
            // missing required key sends control to the catch, which returns false, but fields set
            // before the failure keep their new values.
            HashMap<String, String> params = WebUtils.parseUrlQuery(WebUtils.decodeUrlString(url));
            onStation = stripRouteSuffix(params.get("eki1"));
            setOffStation(stripRouteSuffix(params.get("eki2")));
            String byStation = stripRouteSuffix(params.get("eki3"));
            this.byStation = byStation == null ? "" : byStation;
            // Dym is the year followed by a two-digit month, so the 0-4 and 4-6 slices expect a
            // four-digit year; Ddd is required once Dym is present.
            String date = params.get("Dym");
            if (date != null) {
                setDate(
                        Integer.parseInt(date.substring(0, 4)),
                        Integer.parseInt(date.substring(4, 6)),
                        Integer.parseInt(params.get("Ddd")));
            }
            // A single Dmn wins; otherwise Dmn1 and Dmn2 are joined as text, "3" and "7" giving
            // 37, and with neither present the minute is 0.
            int min =
                    params.get("Dmn") != null
                            ? Integer.parseInt(params.get("Dmn"))
                            : (params.get("Dmn1") != null
                                    ? Integer.parseInt(params.get("Dmn1") + params.get("Dmn2"))
                                    : 0);
            // Dhh is required: parseInt of null throws and parseUrl returns false.
            setTime(Integer.parseInt(params.get("Dhh")), min);
            // Add shifts the parsed time by that many minutes, so Add=-30 moves 14:10 back to
            // 13:40; zero or no Add leaves it alone.
            int addTime = 0;
            if (params.get("Add") != null) addTime += Integer.parseInt(params.get("Add"));
            if (addTime != 0)
                setDateTime(new Date(getDate().getTime() + addTime * 60 * 1000));
            if (params.get("C6") != null) {
                walkSpeed = Integer.parseInt(params.get("C6"));
            }
            // Cway is required and must be 0 to 4, or parseUrl returns false.
            searchType = TYPE_MAP[Integer.parseInt(params.get("Cway"))];
            // An absent C1, C2 or C3 key leaves its field at its current value.
            if (params.get("C1") != null) {
                useExpress = params.get("C1").equals("0") ? 1 : 0;
            }
            if (params.get("C2") != null) {
                useAirPlane = params.get("C2").equals("0");
            }
            if (params.get("C3") != null) {
                useHighwayBus = params.get("C3").equals("0");
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public final void search(@NonNull FragmentActivity activity, Runnable cb, @Nullable Handler listHandler) {
        // The single-argument URLEncoder.encode uses the platform default charset, and offStation
        // must be non-null. The loader runs on its own thread, so search returns at once, with cb
        // and activity handed to it.
        final String offStationEncoded = URLEncoder.encode(offStation);
        Thread thread = new Thread(new StationMapLoader(this, offStationEncoded, cb, activity));
        thread.start();
    }
}
