/*
 * Maps a route search record to a transit result URL and back, and supplies the site-specific
 * storage values, page scripts and result-tab detection. buildUrl reads the inherited stations,
 * date, searchType, express flag and displaySort plus walkSpeed and five mode flags. parseUrl
 * writes the same fields from url, mapping type through SERVICE_TYPE_MAP and s through SEARCH_MAP.
 * parseCoordinate turns the lat and lon query values of a URI into a Coordinate. getLocations
 * returns null and search does nothing.
 */
package route;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.holiday.KanaUtils;
import app.holiday.WebUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;


/**
 * Search record for the transit result page. buildUrl and parseUrl map between the fields and the
 * query parameters.
 */
public final class YahooTransitSearch extends SearchRecord implements Cloneable {
    /**
     * Indexed by searchType to give the type value, so searchType must be 0 to 5: 0 gives 1, 1
     * gives 4, 2 gives 2, and 3 to 5 give 0.
     */
    public static final int[] TYPE_MAP = new int[] {1, 4, 2, 0, 0, 0};
    /**
     * Inverse used by parseUrl, indexed by type 0 to 5: type 4 gives searchType 1, so searchType
     * 0, 1 and 2 survive a round trip while 3 to 5 come back as 0.
     */
    public static final int[] SERVICE_TYPE_MAP = new int[] {0, 0, 2, 0, 1, 0};
    /**
     * Index 0 is the page top; 1 to 3 are the route anchors whose ids countResultTabs looks for.
     */
    public final String[] ROUTE_BLOCK_IDS =
            new String[] {"#main", "#route01", "#route02", "#route03"};

    public int walkSpeed;
    public boolean useShinkansen;
    public boolean useAirPlane;
    public boolean useHighwayBus;
    public boolean useLocalBus;
    public boolean useFerry;

    public YahooTransitSearch() {
        super();
        engineId = 1;
    }

    /**
     * Keeps "s" values 0 to 2 as they are; any other value throws, and parseUrl returns false.
     */
    public static final int[] SEARCH_MAP = new int[] {0, 1, 2};

    /**
     * Converts each value with dmsToDegreeString, then passes both to toWgsLatitude and
     * toWgsLongitude with longitude first; the Coordinate holds latitude in first and longitude in
     * second. A missing lat or lon is null, and then the fallback throws too.
     */
    public final Coordinate parseCoordinate(URI uri) {
        HashMap<String, String> params = WebUtils.parseQueryString(uri.getQuery());
        String lat = params.get("lat");
        String lon = params.get("lon");
        try {
            double latitude = Double.parseDouble(WebUtils.dmsToDegreeString(lat));
            double longitude = Double.parseDouble(WebUtils.dmsToDegreeString(lon));
            return new Coordinate(
                    Double.toString(WebUtils.toWgsLatitude(Double.valueOf(longitude), Double.valueOf(latitude))),
                    Double.toString(WebUtils.toWgsLongitude(Double.valueOf(longitude), Double.valueOf(latitude))));
        } catch (Exception e) {
            // Falls back to the raw values; throws if they are not numbers.
            Double.parseDouble(lat);
            Double.parseDouble(lon);
            return new Coordinate(lat, lon);
        }
    }

    @Override
    public final SpannableStringBuilder decorate(SpannableStringBuilder builder) {
        return builder;
    }

    @SuppressWarnings("MissingSuperCall")
    @Override
    public final SearchRecord copyRecord() {
        // Copies walk speed and the five mode flags, then copyTo fills in the base fields.
        YahooTransitSearch copy = new YahooTransitSearch();
        copy.useShinkansen = useShinkansen;
        copy.useAirPlane = useAirPlane;
        copy.useHighwayBus = useHighwayBus;
        copy.useLocalBus = useLocalBus;
        copy.useFerry = useFerry;
        copy.walkSpeed = walkSpeed;
        copyTo(copy);
        return copy;
    }

    @Override
    public final Object clone() {
        try {
            // Object.clone copies fields shallowly; null comes back only if cloning is refused.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public final ContentValues toContentValues() {
        // Walk speed and each mode flag, booleans as 1 or 0, go on top of the base columns;
        // toHistoryValues writes the same six.
        ContentValues values = super.toContentValues();
        values.put("WALK_SPEED", walkSpeed);
        values.put("USE_SHINKANSEN", useShinkansen ? 1 : 0);
        values.put("USE_AIR_PLAIN", useAirPlane ? 1 : 0);
        values.put("USE_HIGHWAY_BUS", useHighwayBus ? 1 : 0);
        values.put("USE_LOCAL_BUS", useLocalBus ? 1 : 0);
        values.put("USE_FERRY", useFerry ? 1 : 0);
        return values;
    }

    @Override
    public final ContentValues toHistoryValues() {
        ContentValues values = super.toHistoryValues();
        values.put("WALK_SPEED", walkSpeed);
        values.put("USE_SHINKANSEN", useShinkansen ? 1 : 0);
        values.put("USE_AIR_PLAIN", useAirPlane ? 1 : 0);
        values.put("USE_HIGHWAY_BUS", useHighwayBus ? 1 : 0);
        values.put("USE_LOCAL_BUS", useLocalBus ? 1 : 0);
        values.put("USE_FERRY", useFerry ? 1 : 0);
        return values;
    }

    @Override
    public final String getLaterTrainScript() {
        // Opens the link in the third child row; getEarlierTrainScript uses the first row.
        return "self.location=document.getElementById('bef_aftr').children[0].children[2].children[0].href";
    }

    @Override
    public final String getEarlierTrainScript() {
        return "self.location=document.getElementById('bef_aftr').children[0].children[0].children[0].href";
    }

    @Override
    public final ArrayList<Coordinate> getLocations() {
        // No location list is kept for this site, so callers must handle null.
        return null;
    }

    @Override
    public final SearchRecord createRecord() {
        return new YahooTransitSearch();
    }

    @Override
    public final String getRouteScript(int index) {
        // index must be 0 to 3, or the array lookup throws.
        return "location.hash='" + ROUTE_BLOCK_IDS[index] + "';";
    }

    @Override
    public final String buildUrl() {
        // Station values go into the query as they stand, with no encoding here. Minute 37 gives
        // m1=3 and m2=7, and s carries displaySort unchanged.
        String[][] params =
                new String[][] {
                    {"from", onStation},
                    {"to", offStation},
                    {"via", byStation},
                    {"type", Integer.toString(TYPE_MAP[searchType])},
                    {"ym", getYear() + KanaUtils.zeroPad(getMonth(), 2)},
                    {"d", KanaUtils.zeroPad(getDay(), 2)},
                    {"hh", KanaUtils.zeroPad(getHour(), 2)},
                    {"m1", String.valueOf(getMinute() / 10)},
                    {"m2", String.valueOf(getMinute() % 10)},
                    {"ws", Integer.toString(walkSpeed)},
                    {"s", Integer.toString(displaySort)},
                };
        String[][] options =
                new String[][] {
                    {"ex", useExpress == 1 ? "1" : "0"},
                    {"shin", useShinkansen ? "1" : "0"},
                    {"al", useAirPlane ? "1" : "0"},
                    {"hb", useHighwayBus ? "1" : "0"},
                    {"lb", useLocalBus ? "1" : "0"},
                    {"sr", useFerry ? "1" : "0"}
                };
        String param = "";
        for (String[] param1 : params) {
            param += param1[0] + "=" + param1[1] + "&";
        }
        // Only options set to "1" are written. parseUrl leaves a field alone when its key is
        // absent, so an option that is off reads back as the field's previous value.
        for (String[] strings : options) {
            if (strings[1].equals("1")) param += strings[0] + "=" + strings[1] + "&";
        }
        // Removes the "&" left by the last pair written, so the query never ends with one.
        if (param.endsWith("&")) {
            param = param.substring(0, param.length() - 1);
        }
        return "https://transit.yahoo.co.jp/search/result?" + param;
    }

    @Override
    public final String getSiteUrl() {
        return "https://transit.yahoo.co.jp/";
    }

    @Override
    public final int countResultTabs(String text) {
        // Tab count is one more than the run of anchors from route01 on, plus the top tab: route01
        // and route02 give 3, route03 without route02 still gives 2, and no route01 gives 0.
        return text.contains("id=\"route01\"")
                ? (text.contains("id=\"route02\"")
                        ? (text.contains("id=\"route03\"") ? 4 : 3)
                        : 2)
                : 0;
    }

    @Override
    public final String getTabName(int index) {
        if (index == 0) return "トップ";
        else return super.getTabName(index);
    }

    @Override
    public final String getRouteBlockId(int index) {
        return ROUTE_BLOCK_IDS[index];
    }

    @Override
    public final boolean isResultPage(String s, String text) {
        // Any http or https address containing "search/result?" qualifies, provided the page text
        // holds route01.
        return (s.startsWith("http://") || s.startsWith("https://"))
                && s.contains("search/result?")
                && countResultTabs(text) > 0;
    }

    @Override
    public final boolean parseUrl() {
        try {
            // Uri.decode is applied to the whole url before splitting. A parse error or missing
            // required key returns false, leaving fields set before the failure changed.
            HashMap<String, String> params = WebUtils.parseUrlQuery(Uri.decode(url));
            onStation = params.get("from");
            setOffStation(params.get("to"));
            String byStation = params.get("via");
            this.byStation = byStation == null ? "" : byStation;
            // With ym present, d and hh are required, and a single min wins over m1 joined with
            // m2, so "3" and "7" give 37. Without ym the record takes the current date and time
            // and ignores the hour and minute keys.
            String date = params.get("ym");
            if (date != null) {
                setDate(
                        Integer.parseInt(date.substring(0, 4)),
                        Integer.parseInt(date.substring(4, 6)),
                        Integer.parseInt(params.get("d")));
                int min =
                        params.get("min") != null
                                ? Integer.parseInt(params.get("min"))
                                : (params.get("m1") != null
                                        ? Integer.parseInt(params.get("m1") + params.get("m2"))
                                        : 0);
                setTime(Integer.parseInt(params.get("hh")), min);
            } else {
                setDateTime(new Date());
            }
            if (params.get("ws") != null) walkSpeed = Integer.parseInt(params.get("ws"));
            // type is required and must be 0 to 5, or parseUrl returns false.
            searchType = SERVICE_TYPE_MAP[Integer.parseInt(params.get("type"))];
            // Each option key that is absent leaves its field at its current value, so options
            // that buildUrl left out, being off, do not reset the field here.
            if (params.get("ex") != null) {
                useExpress = params.get("ex").equals("1") ? 1 : 0;
            }
            if (params.get("shin") != null) useShinkansen = params.get("shin").equals("1");
            if (params.get("al") != null) useAirPlane = params.get("al").equals("1");
            if (params.get("hb") != null) useHighwayBus = params.get("hb").equals("1");
            if (params.get("lb") != null) useLocalBus = params.get("lb").equals("1");
            if (params.get("sr") != null) useFerry = params.get("sr").equals("1");
            if (params.get("s") != null)
                displaySort = SEARCH_MAP[Integer.parseInt(params.get("s"))];
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    @Override
    public final void search(FragmentActivity activity, Runnable cb, @Nullable Handler listHandler) {
    }
}
