/*
 * Holds one route search's stations, date, time, options and stored-row metadata, while subclasses
 * supply each search engine's URLs, scripts and result parsing. Date and time are kept as padded
 * strings set by setDate and setTime and parsed back into a Date by getDate. fromCursor,
 * toContentValues and toHistoryValues map the fields to database columns, and copyTo moves them
 * between records.
 */
package route;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.SpannableStringBuilder;

import androidx.fragment.app.FragmentActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import app.holiday.KanaUtils;
import jp.ne.telriro.ccice.norikae.R;

public abstract class SearchRecord implements Serializable {
    public String onStation = "";
    public String offStation = "";
    public String byStation = "";
    /**
     * The date and time fields start empty. getDate and the int getters parse them with
     * Integer.parseInt, which throws NumberFormatException on an empty string until setDate and
     * setTime (or setDateTime) have run.
     */
    public String year = "";
    public String month = "";
    public String day = "";
    public String hour = "";
    public String minute = "";
    public String htmlFilename = "";

    public String url;

    public int displaySort = 0;
    public int useExpress;
    public int star = 0;
    public int id;
    public int searchType;
    public int engineId;

    public String label;
    public boolean flag;
    /** Kept with a form's saved state: the form was in "now" mode, so its time is not its own. */
    public boolean useNow;


    public abstract SearchRecord createRecord();

    public abstract void search(FragmentActivity fragmentActivity, Runnable callBack,Handler handler);

    public abstract boolean isResultPage(String url, String html);

    public abstract String getRouteScript(int index);

    public abstract ArrayList<Coordinate> getLocations();

    public abstract String getSiteUrl();

    public abstract String buildUrl();

    public abstract int countResultTabs(String name);

    public abstract boolean parseUrl();
    public abstract SearchRecord copyRecord();
    public abstract String getLaterTrainScript();
    public abstract String getEarlierTrainScript();
    public abstract SpannableStringBuilder decorate(SpannableStringBuilder builder);

    public String getTabName(int pos) {
        // pos must be 0 to 3; any other value throws ArrayIndexOutOfBoundsException. getTabIcon
        // uses the same four positions.
        return new String[]{"一覧", "結果１","結果２","結果３"}[pos];
    }

    public abstract String getRouteBlockId(int pos);

    public static void fromCursor(Cursor c, SearchRecord rec) {
        rec.setOffStation(c.getString(c.getColumnIndex("OFF_STATION")));
        // ON_STATTION is the column key written by toContentValues and toHistoryValues as well;
        // all three must use the same key.
        rec.onStation = c.getString(c.getColumnIndex("ON_STATTION"));
        rec.byStation = c.getString(c.getColumnIndex("BY_STATION"));
        rec.searchType = c.getInt(c.getColumnIndex("SEARCH_TYPE"));
        rec.useExpress = c.getInt(c.getColumnIndex("USE_EXPRESS"));
        rec.htmlFilename = c.getString(c.getColumnIndex("HTML_FILENAME"));
        rec.url = c.getString(c.getColumnIndex("URL"));
        rec.displaySort = c.getInt(c.getColumnIndex("DISPLAY_SORT"));
        // SEARCH_DATE holds epoch milliseconds. setDateTime keeps only year through minute, so
        // seconds and milliseconds are dropped.
        long time = c.getLong(c.getColumnIndex("SEARCH_DATE"));
        rec.setDateTime(new Date(time));
        rec.star = c.getInt(c.getColumnIndex("STAR"));
        rec.id =  c.getInt(c.getColumnIndex("id"));
        rec.engineId =  c.getInt(c.getColumnIndex("ENGINE_ID"));
    }

    public static int getTabIcon(int pos) {
        return (new int[]{R.drawable.rv_ic_tab_1,
                R.drawable.rv_ic_tab_2,
                R.drawable.rv_ic_tab_3,
                R.drawable.rv_ic_tab_4})[pos];
    }

    public final void setDate(int year2, int month2, int day2) {
        this.year = KanaUtils.padLeft(4,"" + year2);
        this.month = KanaUtils.padLeft(2,"" + month2);
        this.day = KanaUtils.padLeft(2,"" + day2);
    }

    public final void setDateTime(Date date) {
        // Date counts years from 1900 and months from 0, so March 2024 arrives as 124 and 2 and is
        // stored as 2024 and 3. getDate subtracts the same offsets, and both use the default time
        // zone.
        setDate(date.getYear() + 1900, date.getMonth() + 1, date.getDate());
        setTime(date.getHours(), date.getMinutes());
    }

    public final void setOffStation(String station) {
        offStation = station;
    }

    public final void setTime(int hour2, int minute2) {
        this.hour = KanaUtils.padLeft(2,"" + hour2);
        this.minute = KanaUtils.padLeft(2,"" + minute2);
    }

    /**
     * Copies all stored fields except engineId, label, flag and useNow. The date goes through
     * getDate, so this record's date fields must already be set.
     */
    public final void copyTo(SearchRecord rec) {
        rec.setOffStation(offStation);
        rec.onStation = onStation;
        rec.byStation = byStation;
        rec.searchType = searchType;
        rec.useExpress = this.useExpress;
        rec.htmlFilename = this.htmlFilename;
        rec.url = this.url;
        rec.displaySort = this.displaySort;
        rec.setDateTime(this.getDate());
        rec.star = this.star;
        rec.id = this.id;
    }

    /**
     * Omits id, star, url and htmlFilename, unlike toHistoryValues.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("ON_STATTION", onStation);
        values.put("OFF_STATION", offStation);
        values.put("BY_STATION", byStation);

        values.put("SEARCH_DATE", getDate().getTime());
        values.put("SEARCH_TYPE", searchType);
        values.put("DISPLAY_SORT", displaySort);
        values.put("USE_EXPRESS", useExpress);
        values.put("ENGINE_ID", engineId);
        return values;
    }

    /**
     * Adds url, HTML_FILENAME and the current time as SAVED_DATE, and sets STAR to 0 whatever this
     * record's star is.
     */
    public ContentValues toHistoryValues() {
        Date d = new Date();
        ContentValues values = new ContentValues();

        values.put("ON_STATTION", onStation);
        values.put("OFF_STATION", offStation);
        values.put("BY_STATION", byStation);

        values.put("SEARCH_DATE", getDate().getTime());
        values.put("SEARCH_TYPE", searchType);
        values.put("DISPLAY_SORT", displaySort);
        values.put("USE_EXPRESS", useExpress);
        values.put("HTML_FILENAME", htmlFilename);
        values.put("URL", url);
        values.put("SAVED_DATE", d.getTime());
        values.put("STAR", 0);
        values.put("ENGINE_ID", engineId);
        return values;
    }

    public final int getDay() {
        return Integer.parseInt(day);
    }

    public final Date getDate() {
        // Uses the deprecated field constructor in the local time zone; for example, year 2024 and
        // month 3 become Date(124, 2, ...).
        return new Date(getYear() - 1900, getMonth() - 1, getDay(), getHour(), getMinute());
    }

    public final int getHour() {
        return Integer.parseInt(hour);
    }

    public final int getMinute() {
        return Integer.parseInt(minute);
    }

    public final int getMonth() {
        return Integer.parseInt(month);
    }

    public final int getYear() {
        return Integer.parseInt(year);
    }

}
