/*
 * AppLovin MAX rectangle listener attached by loadRectAd. None of its callbacks changes any state
 * or calls back into AdManager, so a failed rectangle is not followed by the next network in the
 * list, unlike the Facebook listener.
 */
package app.station;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public final class MaxMrecAdListener implements MaxAdViewAdListener {
    @Override
    public final void onAdLoaded(final MaxAd ad) {
        String network = ad.getNetworkName();
    }
    @Override
    public final void onAdLoadFailed(final String adUnitId, final MaxError error) {
        error.getMessage();
    }
    @Override
    public final void onAdDisplayed(final MaxAd ad)
    {
        String network = ad.getNetworkName();
    }
    @Override
    public final void onAdDisplayFailed(final MaxAd ad, final MaxError error) {
        String message = error.getMessage();
    }
    @Override
    public final void onAdClicked(final MaxAd ad)
    {
    }
    @Override
    public final void onAdHidden(final MaxAd ad) { }
    @Override
    public final void onAdCollapsed(final MaxAd ad) { }
    @Override
    public final void onAdExpanded(final MaxAd ad) { }
}
