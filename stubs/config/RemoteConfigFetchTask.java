package config;

import java.util.concurrent.Callable;

/** Part of the Remote Config stand-in: stores the settings where the fetch reads them. */
public final class RemoteConfigFetchTask implements Callable<Void> {
    public final RemoteConfig remoteConfig;
    public final RemoteConfigSettings settings;

    public RemoteConfigFetchTask(RemoteConfig remoteConfig, RemoteConfigSettings settings) {
        this.remoteConfig = remoteConfig;
        this.settings = settings;
    }

    @Override
    public Void call() {
        // Only the interval is stored; Firebase also stores a fetch timeout.
        remoteConfig.fetchHandler.metadata.edit()
                .putLong("minimum_fetch_interval_in_seconds", settings.minimumFetchInterval).commit();
        return null;
    }
}
