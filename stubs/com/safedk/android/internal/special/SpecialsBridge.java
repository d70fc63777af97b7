package com.safedk.android.internal.special;

import com.applovin.mediation.ads.MaxAdView;

/** Stand-in for SafeDK's call bridge (not served): passes the call on to the ad view itself. */
public final class SpecialsBridge {
    public static void maxAdViewDestroy(MaxAdView view) {
        view.destroy();
    }
}
