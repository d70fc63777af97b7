package route;

import androidx.fragment.app.FragmentActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Performs network I/O in run(), so it must not run on the main thread, where Android rejects
 * network calls.
 */
public final class StationMapLoader implements Runnable {
    public final JorudanSearch owner;
    public final String stationCode;
    public final Runnable callback;

    public StationMapLoader(JorudanSearch owner, String stationCode, Runnable callback, FragmentActivity fragmentActivity) {
        this.owner = owner;
        this.stationCode = stationCode;
        this.callback = callback;
    }

    @Override
    public final void run() {

        final String code = this.stationCode;
        final JorudanSearch owner = this.owner;
        owner.beginLoading();

        try {
            // The station code is inserted into the URL without encoding.
            String target = "https://www.jorudan.co.jp/eki/eki_" + code + "_map.html";

            HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            InputStream is = connection.getInputStream();

            String b = new String();
            String s;
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader reader = new BufferedReader(isr);
            // Captures lat up to the first comma and lon up to the next space. For example,
            // "lat:35.6, lon:139.7 " yields "35.6" and "139.7".
            Pattern p = Pattern.compile("lat:([^,]*), lon:([^ ]*)");
            while ((s = reader.readLine()) != null) {
                b += s + "\n";
                // Reading stops at the first line with the map config. If no such line appears,
                // owner.points is left unchanged and the callback never runs.
                if (s.contains("MapCnf={")) {
                    Matcher m = p.matcher(s);
                    m.find();
                    String lat = m.group(1);
                    String lng = m.group(2);
                    URLDecoder.decode(code);
                    Coordinate coord = new Coordinate(lat, lng);
                    // The coordinates are replaced by a one-element list before the callback,
                    // which runs on this loader thread.
                    owner.points = new ArrayList<>();
                    owner.points.add(coord);
                    if (callback != null)
                        callback.run();
                    break;
                }
            }
        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
