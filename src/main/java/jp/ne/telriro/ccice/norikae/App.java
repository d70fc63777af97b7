/*
 * Application subclass that sets up app-wide services when the process starts. It publishes itself
 * as a static instance, applies the user's analytics and crash-reporting preferences, then sets up
 * remote configuration. The remote-config steps run in order: a settings fetch task on the config
 * executor, defaults parsed from an XML resource and stored as a snapshot, then a fetch whose
 * success activates the fetched values. Other code reaches the application context through
 * getAppContext, which works only after onCreate has set instance.
 */
package jp.ne.telriro.ccice.norikae;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import androidx.multidex.MultiDex;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import app.station.Prefs;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import crash.CrashReporter;

import config.FetchHandler;
import config.RemoteConfigFetchTask;
import config.RemoteConfig;
import config.RemoteConfigSettings;
import configvalues.ConfigSnapshot;

public class App extends Application {

    /**
     * Holds the single Application object for static access. It is assigned in onCreate before
     * anything reads it.
     */
    public static App instance;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Installs the secondary dex files as soon as the base context is attached, before
        // onCreate runs and loads classes that may live there.
        MultiDex.install(this);
    }

    @Override
    public final void onCreate() {
        Logger.d("SafeDK|SafeDK: App> Ljp/ne/telriro/ccice/norikae/App;->onCreate()V");
        DexBridge.appClassOnCreateBefore(this);
        super.onCreate();
        // Must come before the preference reads below, which all go through getAppContext.
        instance = this;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getAppContext());

        // analytics
        boolean sendUsageStatistics = prefs.getBoolean(getAppContext().getString(R.string.pref_key_send_usage_statistics), true);
        boolean sendErrorToDeveloper = prefs.getBoolean(getAppContext().getString(R.string.pref_key_send_errors_to_developer), true);
        FirebaseAnalytics.getInstance(App.getAppContext()).setAnalyticsCollectionEnabled(sendUsageStatistics);

        // crashlytics
        if (sendErrorToDeveloper) {
            CrashReporter.getInstance().setEnabled(true);
            // The crash-report user id is a random UUID created once and then stored. Later
            // launches reuse the stored value, and an empty string means no id exists yet.
            String generateId = Prefs.getDefaultPrefs().getString("PREF_KEY_CRASHLYTICS_UID", "");
            if (generateId.length() == 0) {
                generateId = UUID.randomUUID().toString();
                Prefs.putString("PREF_KEY_CRASHLYTICS_UID", generateId);
            }
            CrashReporter.getInstance().setUserId(generateId);
        } else {
            CrashReporter.getInstance().setEnabled(false);
        }

        // remote config settings
        RemoteConfig remoteConfig = RemoteConfig.getInstance();
        RemoteConfigSettings.Builder settingsBuilder = new RemoteConfigSettings.Builder();
        // The value 3600 becomes the minimum interval between fetches in the settings given to the
        // fetch task.
        long minimumFetchInterval = 3600;
        if (minimumFetchInterval < 0L) {
            throw new IllegalArgumentException("Minimum interval between fetches has to be a non-negative number. 3600 is an invalid argument");
        }
        settingsBuilder.minimumFetchInterval = minimumFetchInterval;
        RemoteConfigSettings settings = new RemoteConfigSettings(settingsBuilder);
        RemoteConfigFetchTask fetchTask = new RemoteConfigFetchTask(remoteConfig, settings);
        Executor executor = remoteConfig.executor;
        // Runs the settings task asynchronously on the remote-config executor. Its result is not
        // awaited, so nothing below waits for it.
        Tasks.call(executor, fetchTask);

        // remote config defaults from the <entry><key/><value/></entry> items of the XML resource
        Context configContext = remoteConfig.context;
        HashMap<String, String> defaults = new HashMap<>();
        try {
            Resources resources = configContext.getResources();
            if (resources != null) {
                XmlPullParser xml = resources.getXml(R.xml.remote_config_defaults);
                int eventType = xml.getEventType();
                String tagName = null;
                String key = null;
                String value = null;
                // A small state machine: START_TAG records the current tag name, TEXT inside key
                // or value stores that text, and END_TAG clears the tag. On an entry end tag it
                // commits the pair only if both parts were seen.
                // <entry><key>a</key><value>b</value></entry> gives {a=b}, and an entry without a
                // value is dropped.
                for (; eventType != XmlPullParser.END_DOCUMENT; eventType = xml.next()) {
                    if (eventType == XmlPullParser.START_TAG) {
                        tagName = xml.getName();
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xml.getName().equals("entry")) {
                            if (key != null && value != null) {
                                defaults.put(key, value);
                            }
                            key = null;
                            value = null;
                        }
                        tagName = null;
                    } else if (eventType == XmlPullParser.TEXT && tagName != null) {
                        if (tagName.equals("key")) {
                            key = xml.getText();
                        } else if (tagName.equals("value")) {
                            value = xml.getText();
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException e) {
        }
        try {
            new JSONObject();
            Date defaultDate = ConfigSnapshot.DEFAULT_DATE;
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            JSONObject defaultsObject = new JSONObject(defaults);
            // Wraps the defaults in a snapshot with ConfigSnapshot.DEFAULT_DATE and empty array
            // and object parts, then puts it into the defaults store.
            ConfigSnapshot defaultsValue = new ConfigSnapshot(defaultsObject, defaultDate, array, object);
            remoteConfig.defaultConfigs.put(defaultsValue).onSuccessTask(unused -> Tasks.forResult(null));
        } catch (JSONException e) {
            Tasks.forResult(null);
        }

        // fetch and activate
        FetchHandler fetchHandler = remoteConfig.fetchHandler;
        SharedPreferences metadata = fetchHandler.metadata;
        long defaultInterval = FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL;
        // Uses the interval last saved in the fetch metadata, or
        // FetchHandler.DEFAULT_MINIMUM_FETCH_INTERVAL if none is stored.
        long fetchInterval = metadata.getLong("minimum_fetch_interval_in_seconds", defaultInterval);
        Task task = fetchHandler.fetch(fetchInterval);
        // Activation runs on the executor and only after the fetch succeeds. A failed fetch skips
        // it.
        task.onSuccessTask(new DiscardResultContinuation())
                .onSuccessTask(executor, unused -> remoteConfig.activate());
    }

}
