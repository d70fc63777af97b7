/*
 * Passed to AppLovinSdk.initializeSdk in NorikaeViewer.onCreate; once the SDK is ready, it posts
 * true to AdManager.adsLoading, which starts the activity's banner load.
 */
package jp.ne.telriro.ccice.norikae.ui;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import app.station.AdManager;

public final class SdkInitListener implements AppLovinSdk.SdkInitializationListener {
    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        // AppLovin SDK is initialized, start loading ads
        AdManager.adsLoading.postValue(true);

    }
}
