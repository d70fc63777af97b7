/*
 * Turns a newline-separated remote config string into a list of link-blocking rules, trimming each
 * line and dropping blank ones.
 */
package common;

import java.util.ArrayList;

import config.RemoteConfig;

/** Rules for the links that a result page must not open. */
public final class AdRules {
    /**
     * The URL patterns of remote config "blocked_url_patterns", one per line, each as a rule of kind
     * 2 (a regular expression that blocks a matching link).
     */
    public static ArrayList<AdRule> loadAdRules() {
        ArrayList<AdRule> rules = new ArrayList<>();
        for (String pattern : RemoteConfig.getInstance().getString("blocked_url_patterns").split("\n")) {
            // Blank or whitespace-only lines are skipped, so the config "a\n\n b " gives two
            // rules, "a" and "b", and an empty string gives an empty list.
            if (pattern.trim().isEmpty()) continue;
            AdRule rule = new AdRule();
            rule.text = pattern.trim();
            rule.kind = 2;
            rules.add(rule);
        }
        return rules;
    }
}
