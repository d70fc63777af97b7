package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for Google Mobile Ads' banner view (its API part is not served). It keeps the size and
 * unit it is given and, like an ad server with no ad to fill, shows nothing when loaded.
 */
public class AdView extends FrameLayout {
    public AdSize adSize;
    public String adUnitId;
    public AdRequest lastRequest;

    public AdView(Context context) {
        super(context);
    }

    /**
     * Google's AdView allows only one call; this stub takes any number.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        lastRequest = request;
    }
}
