package config;

/** Part of the Remote Config stand-in: the settings the app gives it. */
public final class RemoteConfigSettings {
    public final long minimumFetchInterval;

    public RemoteConfigSettings(Builder builder) {
        this.minimumFetchInterval = builder.minimumFetchInterval;
    }

    public static final class Builder {
        /**
         * Unchecked; Firebase's setter rejects a negative interval.
         */
        public long minimumFetchInterval = FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL;
    }
}
