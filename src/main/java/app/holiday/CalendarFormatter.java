/*
 * Builds a label from year, month, day, hour and minute, marked with 年, 月, 日, 時 and 分, and drops
 * any part that is out of range. Only when year, month and day are all present does it add a short
 * weekday in parentheses and color it: red for Sundays or dates in a holiday map, blue for
 * Saturdays. The map is deserialized from a cache file under the lock that HolidayDownloader also
 * takes when it writes the file. If the file can't be read, a download thread is started so that
 * later calls can find the map.
 */
package app.holiday;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

/** Date (+ holiday) formatter */
public final class CalendarFormatter {

    public static final int holidayColor = 0xFFDC143C;
    public static final int saturdayColor = 0xFF6699FF;

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, since SUNDAY is 1 and SATURDAY is 7; the names
     * are fetched once, at class load, in the device locale.
     */
    public static final String[] weekdayNames = {
        DateUtils.getDayOfWeekString(Calendar.SUNDAY, DateUtils.LENGTH_SHORT),
        DateUtils.getDayOfWeekString(Calendar.MONDAY, DateUtils.LENGTH_SHORT),
        DateUtils.getDayOfWeekString(Calendar.TUESDAY, DateUtils.LENGTH_SHORT),
        DateUtils.getDayOfWeekString(Calendar.WEDNESDAY, DateUtils.LENGTH_SHORT),
        DateUtils.getDayOfWeekString(Calendar.THURSDAY, DateUtils.LENGTH_SHORT),
        DateUtils.getDayOfWeekString(Calendar.FRIDAY, DateUtils.LENGTH_SHORT),
        DateUtils.getDayOfWeekString(Calendar.SATURDAY, DateUtils.LENGTH_SHORT)
    };

    /**
     * Guards the holiday cache file: reads here and the write in HolidayDownloader synchronize on
     * it, so a half-written file is not read.
     */
    public static final Object lock = new Object();

    /**
     * Out-of-range parts are dropped, not rejected: y at or below 0, m outside 1..12, d outside
     * 1..31, h outside 0..28 and min outside 0..59.
     */
    public static SpannableStringBuilder formatDate(
        Context context, int y, int m, int d, int h, int min, boolean use2DigitsYear) throws java.text.ParseException {
    String s = "";
    Boolean threeItemsCompleted = false;

    int count = 0;
    // year
    if (y <= 0) {
      // no year
    } else {
      // The two-digit form is not zero-padded, so 2005 gives 5年 while 2024 gives 24年. s is still
      // empty here, so = and += give the same result.
      if (use2DigitsYear) {
        s += "" + (y % 100) + "年";
      } else {
        s = "" + y + "年";
      }
      count++;
    }
    // month
    if (m <= 0 || m > 12) {
      // no month
    } else {
      s += KanaUtils.padToTwo("" + m, " ") + "月";
      count++;
    }
    // day
    if (d <= 0 || d > 31) {
      // no day
    } else {
      s += KanaUtils.padToTwo("" + d, " ") + "日";
      count++;
    }
    // Weekday and holiday marking need all three parts, because the calendar is built from y, m
    // and d.
    if (count == 3) threeItemsCompleted = true; // all items completed?
    // hour
    String time = " ";
    // Hours up to 28 are accepted, so values past 23 pass. When h is out of range, time keeps its
    // single space and a valid minute is still appended to it.
    if (h < 0 || h > 28) {
      // no hour
    } else {
      time = " " + KanaUtils.padToTwo("" + h, "0") + "時";
    }
    // minute
    if (min < 0 || min >= 60) {
      // no minute
    } else {
      time += KanaUtils.padToTwo("" + min, "0") + "分";
    }

    if (!threeItemsCompleted) {
      // date incomplete; no holiday marks
      return new SpannableStringBuilder(s + " " + time);
    } else {
      // GregorianCalendar takes a zero-based month, hence m - 1. It is lenient by default, so a
      // day past the month's end rolls over: 2024, 4, 31 is read as May 1 and gets May 1's
      // weekday.
      String dow =
          "("
              + weekdayNames[
                  new GregorianCalendar(y, m - 1, d).get(Calendar.DAY_OF_WEEK) - 1]
              + ")";
      // Removes the 曜日 suffix where the locale's short name carries it, leaving only the weekday
      // character in parentheses.
      dow = dow.replace("曜日", "");
      SpannableStringBuilder spannable =
          new SpannableStringBuilder(s + " " + dow + " " + time);

      boolean isHoliday = false;
      if (new GregorianCalendar(y, m - 1, d).get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        isHoliday = true; // sunday
      } else {
        // holiday?
        File cacheFile = new File(context.getDir("data", Context.MODE_PRIVATE), "holiday");
        HashMap<Long, String> holidays = null;
        // Any failure, such as a missing file or unreadable data, leaves holidays null and is
        // ignored.
        try {
          synchronized (lock) {
            try (FileInputStream i = new FileInputStream(cacheFile);
                ObjectInputStream o = new ObjectInputStream(i)) {
              holidays = (HashMap<Long, String>) o.readObject();
            }
          }
        } catch (Exception e) {
          // don't care
        }

        // load
        if (holidays == null) {
          // load in the background instead
          File c = new File(context.getDir("data", Context.MODE_PRIVATE), "holiday");
          // A new download thread is started on every call that finds no readable cache, until a
          // file has been written.
          new Thread(new HolidayDownloader(c)).start();
        }

        if (holidays == null) {
          // no cache yet...
        } else {
          // Parsing with the same pattern as HolidayDownloader gives the same local-midnight epoch
          // milliseconds, so the keys match while both run in the same default time zone.
          DateFormat f = new SimpleDateFormat("yyyy/MM/dd");
          try {
            // Unpadded text such as 2024/5/3 still parses, because SimpleDateFormat accepts fewer
            // digits than the pattern when parsing.
            Date time2 = f.parse("" + y + "/" + m + "/" + d);
            String title = holidays.get(time2.getTime());
            if (title == null) {
              // it's not a national holiday
            } else {
              isHoliday = true;
              // holiday!
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
      }

      // color the day of week
      if (isHoliday) {
        // The span starts after the space that follows s and ends two characters past dow, so it
        // also covers the two spaces after it. time always has at least its leading space, so the
        // end stays within the text.
        spannable.setSpan(
            new ForegroundColorSpan(holidayColor),
            s.length() + 1,
            s.length() + 1 + dow.length() + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else if (new GregorianCalendar(y, m - 1, d).get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
        // saturday
        spannable.setSpan(
            new ForegroundColorSpan(saturdayColor),
            s.length() + 1,
            s.length() + 1 + dow.length() + 2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } else {
        // weekdays stay uncolored
      }

      return spannable;
    }
  }
}
