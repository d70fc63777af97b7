package common;

import java.util.ArrayList;

import app.station.StationEntry;
import config.RemoteConfig;

/** Rules for the links that a result page must not open. */
public final class ResultHostFragment {
    /**
     * The URL patterns of remote config "blocked_url_patterns", one per line, each as a rule of kind
     * 2 (a regular expression that blocks a matching link).
     */
    public static ArrayList<StationEntry> loadAdRules() {
        ArrayList<StationEntry> rules = new ArrayList<>();
        for (String pattern : RemoteConfig.getInstance().getString("blocked_url_patterns").split("\n")) {
            if (pattern.trim().isEmpty()) continue;
            StationEntry rule = new StationEntry();
            rule.name = pattern.trim();
            rule.count = 2;
            rules.add(rule);
        }
        return rules;
    }
}
