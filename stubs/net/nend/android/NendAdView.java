package net.nend.android;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for nend's banner view (not served). It keeps its spot id and key and, like an ad server
 * with no ad to fill, shows nothing when loaded.
 */
public class NendAdView extends FrameLayout {
    public final int spotId;
    public final String apiKey;
    public boolean loadRequested;

    /**
     * adjustSize is unused; in nend, true fits the banner to the screen.
     */
    public NendAdView(Context context, int spotId, String apiKey, boolean adjustSize) {
        super(context);
        this.spotId = spotId;
        this.apiKey = apiKey;
    }

    public void loadAd() {
        loadRequested = true;
    }
}
