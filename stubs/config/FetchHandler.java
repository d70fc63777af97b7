package config;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;

/**
 * Part of the Remote Config stand-in. There is no Remote Config server to fetch from, so a fetch
 * fails and the activated values stay as they were; the interval setting is kept in metadata.
 */
public final class FetchHandler {
    public static final long DEFAULT_MINIMUM_FETCH_INTERVAL = 12 * 60 * 60;
    public final SharedPreferences metadata;

    public FetchHandler(SharedPreferences metadata) {
        this.metadata = metadata;
    }

    /**
     * The interval is ignored; Firebase reuses cached values younger than it instead of fetching.
     */
    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        return Tasks.forException(new IOException("no Remote Config server is reachable"));
    }
}
