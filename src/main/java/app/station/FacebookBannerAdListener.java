/*
 * Facebook banner listener that carries what loadBannerAd needs for a retry: the remaining network
 * list, the activity, the container and the screen type. Only onError acts. Each failure moves one
 * step further down the list, until an empty list stops the chain.
 */
package app.station;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;

import java.util.ArrayList;

public final class FacebookBannerAdListener implements AdListener {
    /**
     * This is the caller's list itself, not a copy. Each retry removes its first entry, so the
     * list shrinks with every failure.
     */
    public final ArrayList ads;
    public final Activity activity;
    public final ViewGroup container;
    public final int type;

    public FacebookBannerAdListener(ArrayList ads, Activity activity, ViewGroup container, int type) {
        this.ads = ads;
        this.activity = activity;
        this.container = container;
        this.type = type;
    }

    @Override
    public final void onError(final Ad p0, final AdError p1) {
        // Falls back to the next network in the list
        AdManager.loadBannerAd(this.ads, this.activity, this.container, this.type);
    }
    @Override
    public final void onAdLoaded(final Ad p0) {
    }
    @Override
    public final void onAdClicked(final Ad p0) {
    }
    @Override
    public final void onLoggingImpression(final Ad p0) { }
}
