/*
 * Downloads the public holiday CSV, decodes it as MS932 and turns each date,name row into a map
 * from local-midnight epoch milliseconds to the holiday name. The map is serialized to the given
 * cache file under CalendarFormatter.lock, the same lock its reader takes. A failed download or an
 * empty result writes nothing, so the reader keeps starting downloads until a file exists.
 */
package app.holiday;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

public final class HolidayDownloader implements Runnable {

    public final File cacheFile;

    public HolidayDownloader(File cacheFile) {
        this.cacheFile = cacheFile;
    }

    @Override
    public void run() {
        // download
        String csv = null;
        try {
            byte[] b = WebUtils.downloadBytes("https://www8.cao.go.jp/chosei/shukujitsu/syukujitsu.csv");
            // A null result is handled like an IOException: the run ends without writing.
            if (b != null) {
                // UnsupportedEncodingException is an IOException, so an unknown charset is caught
                // by the same handler.
                csv = new String(b, "MS932");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(csv == null) return;
        save(csv);
    }

    /** Turns the holiday CSV (date,name rows after a header) into the cache file. */
    public final void save(String csv) {
        HashMap<Long, String> holidays;
        DateFormat f = new SimpleDateFormat("yyyy/MM/dd");
        holidays = new HashMap<Long, String>();
        try {
            // discard older dates
            Date lastMonth = f.parse("2013/1/1");
            // With CRLF line endings each name keeps a trailing carriage return; CalendarFormatter
            // only checks for a non-null value, so matching still works.
            String[] lines = csv.split("\n");
            // the first line is the header
            for (int i = 1; i < lines.length; i++) {
                String line = lines[i];
                // A malformed row, such as a blank trailing line, throws NoSuchElementException or
                // ParseException here and only that row is skipped.
                try {
                    StringTokenizer st = new StringTokenizer(line, ",");
                    Date d = f.parse(st.nextToken());
                    String title = st.nextToken();
                    if (d.after(lastMonth)) {
                        holidays.put(d.getTime(), title);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
            holidays = null;
        }

        // An empty map is not written, so an existing cache stays in place.
        if (holidays != null && holidays.size() != 0) {
            synchronized (CalendarFormatter.lock) {
                KanaUtils.writeObjectToFile(cacheFile.getAbsolutePath(), holidays);
            }
        }
    }
}
