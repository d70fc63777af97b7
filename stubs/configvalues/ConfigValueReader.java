package configvalues;

/** Part of the Remote Config stand-in: reads values from the activated set, then the defaults. */
public final class ConfigValueReader {
    public final ConfigCache activatedCache;
    public final ConfigCache defaultsCache;

    public ConfigValueReader(ConfigCache activatedCache, ConfigCache defaultsCache) {
        this.activatedCache = activatedCache;
        this.defaultsCache = defaultsCache;
    }

    /** The cache's snapshot, or null when nothing was put in it. */
    public static ConfigSnapshot getSnapshot(ConfigCache cache) {
        synchronized (cache) {
            return cache.snapshot;
        }
    }

    /** The activated value of the key as text, else the default, else null. */
    public String getString(String key) {
        for (ConfigCache cache : new ConfigCache[]{activatedCache, defaultsCache}) {
            ConfigSnapshot snapshot = getSnapshot(cache);
            if (snapshot != null && snapshot.values.has(key)) {
                if (cache == activatedCache) notifyValueRead(snapshot, key);
                return snapshot.values.optString(key);
            }
        }
        // Null here, where Firebase's reader returns an empty string; RemoteConfig turns null into
        // "" or, via parseFloat's NullPointerException, 0.
        return null;
    }

    /** Tells listeners of personalized values that one was read; this app registers none. */
    public void notifyValueRead(ConfigSnapshot snapshot, String key) {
    }
}
