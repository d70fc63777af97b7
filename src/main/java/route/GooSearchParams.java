/*
 * Keeps the three station codes and the unresolved flag alongside SearchRecord's fields and writes
 * them into history and content values. It round-trips every field through a page URL: buildUrl
 * encodes them, and parseUrl decodes them and sets the flag from the page path. The page-reading
 * methods return empty or fixed values, and search does nothing.
 */
package route;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import app.holiday.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Search record of engine 0 (Goo), the older version's engine. Beside each station's name it keeps
 * its code, station_master's _id: -1 when no station matched, 0 for no via. buildUrl builds the
 * URL of Goo's result page from the fields, under the fields' own names, or of its confirmation
 * page when a station did not resolve; parseUrl reads such a URL back. The layout of Goo's pages is
 * not known here, so a Goo result shows no route tabs and no earlier or later train links.
 */
public final class GooSearchParams extends SearchRecord implements Cloneable {
    public static final String PAGE_BASE = "http://transit.goo.ne.jp/m/";

    public int departureCode;
    public int arrivalCode;
    public int viaCode;
    /** A station did not resolve to one code, so the search goes to the confirmation page. */
    public boolean hasInvalidStation;

    public GooSearchParams() {
        super();
        // engineId is set in the constructor, so every instance, blank or copied, is engine 0.
        engineId = 0;
    }

    @Override
    public final Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public final SearchRecord createRecord() {
        // A blank record of this class, unlike copyRecord, which also carries the fields over.
        return new GooSearchParams();
    }

    @Override
    public final SearchRecord copyRecord() {
        GooSearchParams copy = new GooSearchParams();
        // The codes and the flag are set directly, and then copyTo handles the rest.
        copy.departureCode = departureCode;
        copy.arrivalCode = arrivalCode;
        copy.viaCode = viaCode;
        copy.hasInvalidStation = hasInvalidStation;
        copyTo(copy);
        return copy;
    }

    @Override
    public final ContentValues toContentValues() {
        return withCodes(super.toContentValues());
    }

    @Override
    public final ContentValues toHistoryValues() {
        return withCodes(super.toHistoryValues());
    }

    /** The station codes go into the history table's code columns. */
    public final ContentValues withCodes(ContentValues values) {
        // Puts into and returns the same values object, so both toContentValues and
        // toHistoryValues gain the three code columns.
        values.put("ON_STATION_CODE", departureCode);
        values.put("OFF_STATION_CODE", arrivalCode);
        values.put("BY_STATION_CODE", viaCode);
        return values;
    }

    @Override
    public final String buildUrl() {
        String[][] params = new String[][] {
                {"onStation", onStation},
                {"offStation", offStation},
                {"byStation", byStation},
                {"departureCode", Integer.toString(departureCode)},
                {"arrivalCode", Integer.toString(arrivalCode)},
                {"viaCode", Integer.toString(viaCode)},
                {"year", year},
                {"month", month},
                {"day", day},
                {"hour", hour},
                {"minute", minute},
                {"searchType", Integer.toString(searchType)},
                {"useExpress", Integer.toString(useExpress)},
                {"displaySort", Integer.toString(displaySort)},
        };
        // The flag picks the page: nconfirm.php when a station is unresolved, noutput.php
        // otherwise.
        StringBuilder url = new StringBuilder(PAGE_BASE).append(hasInvalidStation ? "nconfirm.php?" : "noutput.php?");
        for (String[] param : params) {
            // Each value is percent-encoded and followed by '&'; e.g. onStation "A" and offStation
            // "B" start the query as onStation=A&offStation=B&, with the later keys in array
            // order.
            url.append(param[0]).append('=').append(Uri.encode(param[1])).append('&');
        }
        // Drops the final '&' that the loop leaves.
        return url.substring(0, url.length() - 1);
    }

    @Override
    public final boolean parseUrl() {
        try {
            // Every key is required; a missing or malformed one gives false.
            HashMap<String, String> params = WebUtils.parseUrlQuery(url);
            onStation = Uri.decode(params.get("onStation"));
            setOffStation(Uri.decode(params.get("offStation")));
            byStation = Uri.decode(params.get("byStation"));
            // Integer.parseInt throws on a missing or non-numeric value, and the catch turns that
            // into false.
            departureCode = Integer.parseInt(params.get("departureCode"));
            arrivalCode = Integer.parseInt(params.get("arrivalCode"));
            viaCode = Integer.parseInt(params.get("viaCode"));
            setDate(Integer.parseInt(params.get("year")), Integer.parseInt(params.get("month")), Integer.parseInt(params.get("day")));
            setTime(Integer.parseInt(params.get("hour")), Integer.parseInt(params.get("minute")));
            searchType = Integer.parseInt(params.get("searchType"));
            useExpress = Integer.parseInt(params.get("useExpress"));
            displaySort = Integer.parseInt(params.get("displaySort"));
            // The flag is read from the page path, so a URL from buildUrl reads back with the same
            // hasInvalidStation.
            hasInvalidStation = url.contains("/nconfirm.php?");
        } catch (Exception e) {
            return false;
        }
        // The numbers alone do not make a valid record; all three station names must also have
        // been read.
        return onStation != null && offStation != null && byStation != null;
    }

    @Override
    public final String getSiteUrl() {
        return "http://transit.goo.ne.jp/";
    }

    @Override
    public final int countResultTabs(String text) {
        // No tabs are ever counted for this engine.
        return 0;
    }

    @Override
    public final boolean isResultPage(String s, String text) {
        // Since countResultTabs always returns 0, this never returns true, even on a noutput.php
        // page.
        return s.contains("/noutput.php?") && countResultTabs(text) > 0;
    }

    @Override
    public final String getRouteScript(int index) {
        // The same script for every index, which only clears the page's hash.
        return "location.hash='';";
    }

    @Override
    public final String getRouteBlockId(int index) {
        // Empty for every index, like the train scripts below.
        return "";
    }

    @Override
    public final String getLaterTrainScript() {
        return "";
    }

    @Override
    public final String getEarlierTrainScript() {
        return "";
    }

    @Override
    public final ArrayList<Coordinate> getLocations() {
        // Returns null, not an empty list, for every record.
        return null;
    }

    @Override
    public final SpannableStringBuilder decorate(SpannableStringBuilder builder) {
        return builder;
    }

    /**
     * Does nothing for this engine.
     */
    @Override
    public final void search(FragmentActivity activity, Runnable cb, @Nullable Handler listHandler) {
    }
}
