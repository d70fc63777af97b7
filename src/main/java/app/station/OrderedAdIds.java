/*
 * Parses a stored comma-separated list of ad network ids into integers, keeping their stored
 * order.
 */
package app.station;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.ArrayList;

/** Reads the ad networks' order that NorikaeViewer.StartupTask stores. */
public final class OrderedAdIds {
    /** The network ids under PREF_KEY_ORDERED_AD_IDS, comma-separated; empty when none is stored. */
    public static ArrayList<Integer> read(Context context) {
        ArrayList<Integer> ids = new ArrayList<>();
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString("PREF_KEY_ORDERED_AD_IDS", "");
        for (String id : stored.split(",")) {
            // Empty pieces, as from an empty string or "1,,2", are skipped, and a non-numeric
            // piece throws NumberFormatException.
            if (!id.isEmpty()) ids.add(Integer.parseInt(id));
        }
        return ids;
    }
}
