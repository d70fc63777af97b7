package route;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Performs network I/O in run(), so it must not run on the main thread, where Android rejects
 * network calls. The callback runs on the activity's UI thread once the load ends, found or not.
 */
public final class StationMapLoader implements Runnable {
    public final JorudanSearch owner;
    public final String stationCode;
    public final Runnable callback;
    public final FragmentActivity activity;

    public StationMapLoader(JorudanSearch owner, String stationCode, Runnable callback, FragmentActivity fragmentActivity) {
        this.owner = owner;
        this.stationCode = stationCode;
        this.callback = callback;
        this.activity = fragmentActivity;
    }

    @Override
    public final void run() {
        final String code = this.stationCode;
        owner.beginLoading();

        try {
            // The station code is inserted into the URL without encoding.
            String target = "https://www.jorudan.co.jp/eki/eki_" + code + "_map.html";

            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            try {
                connection.setRequestMethod("GET");
                connection.connect();
                InputStream is = connection.getInputStream();
                readCoordinates(new BufferedReader(new InputStreamReader(is)));
            } finally {
                // Releases the connection and its stream, whether the page was read or not.
                connection.disconnect();
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (callback != null)
            activity.runOnUiThread(callback);
    }

    /**
     * Reads the page up to its map config line and keeps that line's coordinates in owner.points;
     * a page without them leaves the points empty.
     */
    public final void readCoordinates(BufferedReader reader) throws IOException {
        String s;
        // Captures lat up to the first comma and lon up to the next space. For example,
        // "lat:35.6, lon:139.7 " yields "35.6" and "139.7".
        Pattern p = Pattern.compile("lat:([^,]*), lon:([^ ]*)");
        while ((s = reader.readLine()) != null) {
            // Reading stops at the first line with the map config. If no such line appears,
            // owner.points stays empty.
            if (s.contains("MapCnf={")) {
                Matcher m = p.matcher(s);
                if (!m.find()) break;
                String lat = m.group(1);
                String lng = m.group(2);
                Coordinate coord = new Coordinate(lat, lng);
                // The coordinates are replaced by a one-element list.
                owner.points = new ArrayList<>();
                owner.points.add(coord);
                break;
            }
        }
    }
}
