package config;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import configvalues.ConfigCache;
import configvalues.ConfigValueReader;
import jp.ne.telriro.ccice.norikae.App;

/**
 * Stand-in for Firebase Remote Config (not served): the members the app calls. Defaults put into
 * defaultConfigs are kept and read back through the getters; a fetch fails (no server), so
 * activate finds nothing new and the defaults stay in force.
 */
public final class RemoteConfig {
    public static RemoteConfig instance;
    public final Context context;
    public final Executor executor = Executors.newSingleThreadExecutor();
    public final ConfigCache defaultConfigs = new ConfigCache();
    public final ConfigCache activatedConfigs = new ConfigCache();
    public final ConfigCache fetchedConfigs = new ConfigCache();
    public final ConfigValueReader valueReader = new ConfigValueReader(activatedConfigs, defaultConfigs);
    public final FetchHandler fetchHandler;

    public RemoteConfig(Context context) {
        this.context = context;
        this.fetchHandler = new FetchHandler(context.getSharedPreferences("remote_config_metadata", Context.MODE_PRIVATE));
    }

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) instance = new RemoteConfig(App.getAppContext());
        return instance;
    }

    /** Makes the last fetched values the active ones; false when no fetch brought any. */
    public Task<Boolean> activate() {
        // Firebase activates a fetched set only when it is newer than the active one, and then
        // clears it; this activates any fetched snapshot and keeps it.
        if (ConfigValueReader.getSnapshot(fetchedConfigs) == null) return Tasks.forResult(false);
        activatedConfigs.put(ConfigValueReader.getSnapshot(fetchedConfigs));
        return Tasks.forResult(true);
    }

    /** The value as a number, 0 when the key has no value or is not a number. */
    public float getNumber(String key) {
        try {
            return Float.parseFloat(valueReader.getString(key));
        } catch (NullPointerException | NumberFormatException e) {
            return 0;
        }
    }

    /** The value as text, "" when the key has no value. */
    public String getString(String key) {
        String value = valueReader.getString(key);
        return value == null ? "" : value;
    }

    public long getLong(String key) {
        return (long) getNumber(key);
    }
}
