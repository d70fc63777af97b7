/*
 * Picks and shows banner ads and 300x250 rectangle ads from a list of ad network ids, and decides
 * whether the main screen has room for the rectangle. loadBannerAd and loadRectAd each take the
 * first id off the caller's list, clear the container and insert that network's view. When a
 * Facebook load fails, its listener calls the same method again with the shortened list, so the
 * list is used up one entry per attempt. destroyAds removes AppLovin and AdMob views from a
 * container. hasSpaceForRectAd measures the screen and compares the result with a threshold from
 * remote config.
 */
package app.station;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;

import app.holiday.KanaUtils;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.safedk.android.internal.special.SpecialsBridge;

import configvalues.ConfigCache;
import configvalues.ConfigSnapshot;
import configvalues.ConfigValueReader;

import java.util.ArrayList;
import java.util.Arrays;

import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;

import net.nend.android.NendAdView;

import org.json.JSONException;

import config.RemoteConfig;

public final class AdManager {
    /**
     * Network ids as they appear in the lists passed to the loaders. loadBannerAd handles 0, 2, 3
     * and 4 and stops on 7, while loadRectAd handles only 3 and 4.
     */
    public static final int ID_AD = 0;
    public static final int ID_NEND = 2;
    public static final int ID_FAN = 4;
    public static final int ID_APPLOVIN = 3;
    public static final int ID_LOADING = 7;

    public static final String[] NETWORK_NAMES = {"admob", "nend", "fan", "mopub", "applovin"};
    /**
     * Paired position by position with NETWORK_NAMES. The values for admob, nend, fan and applovin
     * equal their ID_ constants, while mopub's 8 matches no branch in either loader.
     */
    public static final int[] NETWORK_WEIGHTS = {0, 2, 4, 8, 3};

    /**
     * Fallback order used by loadBannerAdWithDefaults: AppLovin first, then Facebook. This one
     * static list is shared, so it is cloned before the loaders remove entries from it.
     */
    public static final ArrayList<Integer> DEFAULT_NETWORKS = new ArrayList<>(Arrays.asList(ID_APPLOVIN, ID_FAN));

    public static final MutableLiveData<Boolean> adsLoading = new MutableLiveData<>(false);

    /**
     * A type of 1 selects the search-screen unit ids, and any other value selects the
     * results-screen ids. The caller's list is mutated: each call removes its first entry, and
     * only the Facebook branch keeps a reference to it for a later retry. A null or empty list
     * leaves the container untouched.
     */
    public static void loadBannerAd(final ArrayList ads, final Activity activity, final ViewGroup container, final int type) {
        if (ads == null || ads.size() == 0) return;
        // Clearing first means that a retry after a failed Facebook load replaces the failed view
        // instead of stacking a second view below it.
        container.removeAllViews();
        // Entries must be Integers, because the unboxing cast throws for any other element type.
        int nid = (Integer) ads.remove(0);
        final View view;
        if (nid == ID_AD) {
            AdView banner = new AdView(activity);
            view = banner;
            banner.setAdSize(AdSize.SMART_BANNER);
            if (type == 1) {
                banner.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_SEARCH");
            } else {
                banner.setAdUnitId("YOUR_ADMOB_BANNER_UNIT_ID_RESULTS");
            }
            container.addView(view);
            AdRequest adRequest = new AdRequest.Builder().build();
            banner.loadAd(adRequest);
        } else if (nid == ID_APPLOVIN) {
            final String adUnitId = type == 1 ? "YOUR_MAX_BANNER_UNIT_ID_SEARCH" : "YOUR_MAX_BANNER_UNIT_ID_RESULTS";
            final MaxAdView banner = new MaxAdView(adUnitId, activity);
            banner.setListener( new MaxBannerAdListener());
            // Only the AppLovin banner gets explicit full-width, 50dp-high LinearLayout params
            // here. The other branches rely on the params that addView assigns.
            int height = (int) KanaUtils.dpToPx(App.getAppContext(), 50);
            final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
            view = banner;
            banner.setLayoutParams(param);
            container.addView(view, 0);
            banner.loadAd();
        } else if (nid == ID_NEND) {
            if (type == 1) {
                NendAdView banner = new NendAdView(activity, 898699, "YOUR_NEND_API_KEY_SEARCH", true);
                view = banner;
                container.addView(view, 0);
                banner.loadAd();
            } else {
                NendAdView banner = new NendAdView(activity, 14582, "YOUR_NEND_API_KEY_RESULTS", true);
                view = banner;
                container.addView(view, 0);
                banner.loadAd();
            }
        } else if (nid == ID_FAN) {
            String placementId = type == 1 ? "YOUR_FAN_BANNER_PLACEMENT_ID_SEARCH" : "YOUR_FAN_BANNER_PLACEMENT_ID_RESULTS";
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);

            // Set the listeners
            com.facebook.ads.AdListener listener = new FacebookBannerAdListener(ads, activity, container, type);
            // The listener receives the list after remove(0), so its onError retry starts from the
            // next network.
            com.facebook.ads.AdView.AdViewLoadConfig loadConfig = adView.buildLoadAdConfig().withAdListener(listener).build();

            view = adView;
            container.addView(view, 0);
            adView.loadAd(loadConfig);
        } else if (nid == ID_LOADING) {
            // The loading id and any unknown id end the chain with the container left empty.
            // Returning here also stops the margin code below from running when no view was
            // created.
            return;
        } else {
            return;
        }

        RemoteConfig rc = RemoteConfig.getInstance();
        // This cast assumes the container gives its children LinearLayout.LayoutParams, as a
        // LinearLayout does.
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        // The same remote-config dp value sets both the top and bottom margin, and the key depends
        // on the screen type.
        final String margin =  type == 1 ? "ad_margin_search" : "ad_margin_results";
        params.topMargin = (int) KanaUtils.dpToPx(activity, rc.getNumber(margin));
        params.bottomMargin = (int) KanaUtils.dpToPx(activity, rc.getNumber(margin));
        // The minimum height keeps the slot at least 50dp tall, even before the ad content
        // arrives.
        view.setMinimumHeight((int)KanaUtils.dpToPx(activity, 50));
        view.setLayoutParams(params);
    }

    /**
     * An empty list is replaced with a clone of DEFAULT_NETWORKS. Without the clone, the remove(0)
     * in loadBannerAd would permanently shrink the shared default list. A non-empty list is passed
     * through and used up as usual.
     */
    public static void loadBannerAdWithDefaults(final ArrayList ads, final FragmentActivity activity, final LinearLayout container, final int type) {
        ArrayList loads;
        if (ads.size() == 0) loads = (ArrayList) DEFAULT_NETWORKS.clone();
        else loads = ads;
        loadBannerAd(loads, activity, container, type);
    }

    /**
     * A position of 1 selects the main-screen ids, and any other value selects the result-screen
     * ids. Only AppLovin (3) and Facebook (4) are served. Any other id is still removed from the
     * list and leaves the cleared container empty.
     */
    public static void loadRectAd(final ArrayList ads, final Activity activity, final ViewGroup container, final int position) {
        if (ads == null || ads.size() == 0) return;
        container.removeAllViews();
        int nid = (Integer) ads.remove(0);
        final int realWidthDp = 300;
        final int realHeightDp = 250;
        // The 300x250 dp size is converted to pixels once. Only the AppLovin branch uses it; the
        // Facebook branch relies on the SDK's RECTANGLE_HEIGHT_250 size instead.
        final int width = AppLovinSdkUtils.dpToPx(App.getAppContext(), realWidthDp);
        final int height = AppLovinSdkUtils.dpToPx(App.getAppContext(), realHeightDp);

        if (nid == ID_APPLOVIN) {
            final String adUnitId = position == 1 ? "YOUR_MAX_MREC_UNIT_ID_MAIN" : "YOUR_MAX_MREC_UNIT_ID_RESULT";
            final MaxAdView view = new MaxAdView(adUnitId, MaxAdFormat.MREC, activity);
            String placementTag = position == 1 ? "Rect Ad_Main" : "Rect Ad_Result";
            view.setPlacement(placementTag);
            view.setListener(new MaxMrecAdListener());
            // FrameLayout params with the exact pixel width and height of the rectangle.
            final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            view.setLayoutParams(params);
            container.addView(view, 0);
            view.loadAd();
        } else if (nid == ID_FAN) {
            String placementId = position == 1 ? "YOUR_FAN_RECT_PLACEMENT_ID_MAIN" : "YOUR_FAN_RECT_PLACEMENT_ID_RESULT";
            com.facebook.ads.AdView adView = new com.facebook.ads.AdView(activity, placementId, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

            // Set the listeners
            com.facebook.ads.AdListener listener = new FacebookRectAdListener(ads, activity, container, position);
            com.facebook.ads.AdView.AdViewLoadConfig loadConfig = adView.buildLoadAdConfig().withAdListener(listener).build();
            container.addView(adView, 0);
            adView.loadAd(loadConfig);
        }

    }

    /**
     * Removes only MaxAdView and AdMob AdView children, and destroys a MaxAdView through
     * SpecialsBridge before removing it. Other children, such as Nend or Facebook views, stay in
     * the container.
     */
    public static void destroyAds(final ViewGroup container) {
        for (int i = 0; i < container.getChildCount(); i++) {
            final View view = container.getChildAt(i);
            if (view instanceof MaxAdView) {
                final MaxAdView adView = (MaxAdView) view;
                SpecialsBridge.maxAdViewDestroy(adView);
                container.removeView(adView);
                // Stepping back is needed because the later children shift down one index after a
                // removal; without it, the child after each removed ad would be skipped. Example:
                // with children [Max, Max, Text], i=0 removes the first Max, i drops to -1 and
                // then returns to 0, and the second Max is handled.
                i--;
            } else if (view instanceof AdView) {
                final AdView adView = (AdView) view;
                container.removeView(adView);
                i--;
            }
        }
    }

    /**
     * Returns true when the available space is larger than the rect ad's required height times a
     * remote multiplier. The space is the screen height minus the rect container's top (including
     * its margin), the button's height and the main_tab_height dimension.
     */
    public static boolean hasSpaceForRectAd(final Activity activity)
    {
        final int spaceHeight;
        final View llAdContainerRectMain = activity.findViewById(R.id.llAdContainerRectMain);
        final View buttonRecognizer = activity.findViewById(R.id.buttonRecognizer);
        final float curvedCornerHeight = activity.getResources().getDimension(R.dimen.main_tab_height);
        final int screenHeight = activity.getWindow().getDecorView().getHeight();
        final int rectAdHeight = (int) KanaUtils.dpToPx(App.getAppContext(), 250);
        // The decor height is 0 before layout, and these views may be absent on this screen. In
        // those cases the last measured value is reused from preferences, with 0 as the default.
        if (screenHeight == 0 || llAdContainerRectMain == null || buttonRecognizer == null) {
            spaceHeight = Prefs.getDefaultPrefs().getInt("pref_key_cached_search_button_top_space_height", 0);
        } else {
            final int[] targetLoc = new int[2];
            llAdContainerRectMain.getLocationInWindow(targetLoc);
            ViewGroup.MarginLayoutParams targetParams = (ViewGroup.MarginLayoutParams) llAdContainerRectMain.getLayoutParams();
            // The top margin is subtracted so that the space is counted from the outer edge of the
            // container's margin.
            final int targetTop = targetLoc[1] - targetParams.topMargin;
            buttonRecognizer.getLocationInWindow(targetLoc);
            spaceHeight = (int) (screenHeight - buttonRecognizer.getHeight() - curvedCornerHeight - targetTop);
            final SharedPreferences.Editor editor = Prefs.getDefaultPrefs().edit();
            editor.putInt("pref_key_cached_search_button_top_space_height", spaceHeight);
            // commit writes synchronously, so the cached value is already stored when a later call
            // cannot measure.
            editor.commit();
        }
        // A space of 0, including "never measured", means no rectangle ad.
        if (spaceHeight == 0)
            return false;
        // The required height in pixels is the main_rect_ad_margin dp value converted to pixels,
        // plus the 250dp rectangle height in pixels.
        final double requiredHeightPx = KanaUtils.dpToPx(App.getAppContext(), RemoteConfig.getInstance().getNumber("main_rect_ad_margin")) + rectAdHeight;

        // Reads the multiplier from the activated values, falling back to the defaults and then to 0
        final ConfigValueReader reader = RemoteConfig.getInstance().valueReader;
        final ConfigCache activatedCache = reader.activatedCache;
        final ConfigSnapshot activated = ConfigValueReader.getSnapshot(activatedCache);
        Double defaultValue = null;
        Double activatedValue;
        if (activated != null) {
            try {
                activatedValue = activated.values.getDouble("main_rect_ad_space_threshold_multiplier");
            } catch (JSONException e) {
                activatedValue = null;
            }
        } else {
            activatedValue = null;
        }
        final double thresholdMultiplier;
        if (activatedValue != null) {
            // Only a value taken from the activated snapshot is reported through notifyValueRead;
            // the defaults path reports nothing.
            reader.notifyValueRead(ConfigValueReader.getSnapshot(activatedCache), "main_rect_ad_space_threshold_multiplier");
            thresholdMultiplier = activatedValue;
        } else {
            final ConfigSnapshot defaults = ConfigValueReader.getSnapshot(reader.defaultsCache);
            if (defaults != null) {
                try {
                    defaultValue = defaults.values.getDouble("main_rect_ad_space_threshold_multiplier");
                } catch (JSONException e) {
                    // no default value; handled below
                }
            }
            if (defaultValue != null) {
                thresholdMultiplier = defaultValue;
            } else {
                String.format("No value of type '%s' exists for parameter key '%s'.", "Double",
                        "main_rect_ad_space_threshold_multiplier");
                // With no value anywhere, the multiplier of 0 makes the threshold 0, so any
                // positive space returns true.
                thresholdMultiplier = 0.0;
            }
        }
        // Example: space 900px, required 700px and multiplier 1.2 give a threshold of (int) 840.0
        // = 840, so the result is true. With a multiplier of 1.3 the threshold is 910 and the
        // result is false.
        return spaceHeight > (int) (requiredHeightPx * thresholdMultiplier);
    }
}
