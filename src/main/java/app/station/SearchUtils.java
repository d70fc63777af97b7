/*
 * Static helpers with no shared state. readHistoryRow rebuilds an engine-specific SearchRecord
 * from a history cursor. findStations, parseTime, count and mostCommon serve the voice-search
 * parser, which checks spoken names against station_master, reads a time from the phrase and picks
 * each field by majority over the recognised alternatives.
 */
package app.station;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import route.GooSearchParams;
import route.JorudanSearch;
import route.SearchRecord;
import route.YahooTransitSearch;

/**
 * Helpers for history rows and for voice search: the record of a history row, the stations of a
 * spoken name, a spoken time, and a majority count over the recognised phrases.
 */
public final class SearchUtils {

    /**
     * The record of the cursor's current history row: engine 1 is Yahoo, 0 Goo and any other
     * Jorudan, with the detail options or station codes that its toHistoryValues wrote.
     */
    public static SearchRecord readHistoryRow(Cursor cursor) {
        SearchRecord record;
        // The engine column is read first because it decides which subclass, and so which extra
        // columns, to read. The caller must already have moved the cursor onto a row.
        int engineId = cursor.getInt(cursor.getColumnIndex("ENGINE_ID"));
        if (engineId == 1) {
            YahooTransitSearch yahoo = new YahooTransitSearch();
            yahoo.walkSpeed = cursor.getInt(cursor.getColumnIndex("WALK_SPEED"));
            yahoo.useShinkansen = cursor.getInt(cursor.getColumnIndex("USE_SHINKANSEN")) == 1;
            yahoo.useAirPlane = cursor.getInt(cursor.getColumnIndex("USE_AIR_PLAIN")) == 1;
            yahoo.useHighwayBus = cursor.getInt(cursor.getColumnIndex("USE_HIGHWAY_BUS")) == 1;
            yahoo.useLocalBus = cursor.getInt(cursor.getColumnIndex("USE_LOCAL_BUS")) == 1;
            yahoo.useFerry = cursor.getInt(cursor.getColumnIndex("USE_FERRY")) == 1;
            record = yahoo;
        } else if (engineId == 0) {
            GooSearchParams goo = new GooSearchParams();
            goo.departureCode = cursor.getInt(cursor.getColumnIndex("ON_STATION_CODE"));
            goo.arrivalCode = cursor.getInt(cursor.getColumnIndex("OFF_STATION_CODE"));
            goo.viaCode = cursor.getInt(cursor.getColumnIndex("BY_STATION_CODE"));
            // A code of -1 in any of the three columns marks the record as holding an invalid
            // station.
            goo.hasInvalidStation = goo.departureCode == -1 || goo.arrivalCode == -1 || goo.viaCode == -1;
            record = goo;
        } else {
            JorudanSearch jorudan = new JorudanSearch();
            jorudan.walkSpeed = cursor.getInt(cursor.getColumnIndex("WALK_SPEED"));
            jorudan.useAirPlane = cursor.getInt(cursor.getColumnIndex("USE_AIR_PLAIN")) == 1;
            jorudan.useHighwayBus = cursor.getInt(cursor.getColumnIndex("USE_HIGHWAY_BUS")) == 1;
            record = jorudan;
        }
        // The common columns are filled last, into whichever subclass was chosen above.
        SearchRecord.fromCursor(cursor, record);
        return record;
    }

    /** The codes of the stations whose name is exactly the given one; empty when there is none. */
    public static ArrayList<String> findStations(Context context, String name) {
        ArrayList<String> codes = new ArrayList<>();
        SQLiteDatabase db = StationDbHelper.getInstance(context).getWritableDatabase();
        // The name must match st_name exactly, so a partial or differently written name returns no
        // codes. A name shared by several rows gives several codes, and callers only test whether
        // the list is empty.
        Cursor cursor = db.query("station_master", new String[]{"_id"}, "st_name = ?", new String[]{name},
                null, null, null);
        while (cursor.moveToNext()) {
            codes.add(cursor.getString(0));
        }
        cursor.close();
        return codes;
    }

    /**
     * Today at a spoken time such as "9時30分", "9時半", "9時" or "21:30", or null when the text holds
     * none.
     */
    public static Date parseTime(String text) {
        // The first match anywhere in text wins. For "9時半", group 1 is "9" and group 3 is "半",
        // which gives 9:30.
        Matcher m = Pattern.compile("(\\d{1,2})時(?:(\\d{1,2})分|(半))?|(\\d{1,2}):(\\d{2})").matcher(text);
        if (!m.find()) {
            return null;
        }
        int hour;
        int minute;
        if (m.group(1) != null) {
            hour = Integer.parseInt(m.group(1));
            // A bare "9時" has neither group 2 nor group 3, so minute is 0.
            minute = m.group(2) != null ? Integer.parseInt(m.group(2)) : m.group(3) != null ? 30 : 0;
        } else {
            hour = Integer.parseInt(m.group(4));
            minute = Integer.parseInt(m.group(5));
        }
        // Values out of range, such as "25時" or "9時75分", give null instead of rolling over into
        // another hour or day.
        if (hour > 23 || minute > 59) {
            return null;
        }
        // Calendar.getInstance starts from the current moment, so the date stays today in the
        // default time zone and only the time fields change.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /** Counts one more occurrence of the value. */
    public static void count(HashMap counts, Object value) {
        Integer count = (Integer) counts.get(value);
        // The first occurrence stores 1, and each later one stores the previous count plus one.
        counts.put(value, count == null ? 1 : count + 1);
    }

    /** The most frequent value (the first counted wins a tie), or null when nothing was counted. */
    public static Object mostCommon(HashMap counts) {
        Object best = null;
        int bestCount = 0;
        // Only a strictly higher count replaces best, so among tied values the one reached first
        // in the map's iteration order is kept.
        for (Object entry : counts.entrySet()) {
            Map.Entry<?, ?> e = (Map.Entry<?, ?>) entry;
            int count = (Integer) e.getValue();
            if (count > bestCount) {
                best = e.getKey();
                bestCount = count;
            }
        }
        return best;
    }
}
