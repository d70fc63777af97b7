/*
 * Hosts one ResultWebViewFragment as a child inside a layout with ad containers, and hands it to
 * the base fragment for text size, the current record and result access. onNewIntent builds a
 * fresh child from the intent extras and swaps it in at once. onCreateView inflates the layout
 * and, when ads are enabled, loads a banner ad and a rect ad each time the ad-loading flag turns
 * true, and onDestroy tears both ads down. saveScrollPosition stores the shown record's id and the
 * web view's scroll offset in default shared preferences.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.station.AdManager;
import app.station.OrderedAdIds;
import app.station.Prefs;

import java.util.ArrayList;

import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;

public class NorikaeWebViewFragment extends BaseNorikaeFragment {
    /**
     * This field is null until onNewIntent first runs, and applyTextSize and the two getters read
     * it without a check, so they need onNewIntent to have run.
     */
    public ResultWebViewFragment resultFragment;

    @Override
    public void applyTextSize(int textZoom)
    {
        resultFragment.applyTextZoom(textZoom);
    }

    @Override
    public SearchRecord getCurrentRecord() {
        return resultFragment.result;
    }

    @Override
    public ResultWebViewFragment getResultFragment()
    {
        return resultFragment;
    }

    /**
     * Returns without saving when no result is shown. A missing web view still saves the id, with
     * a scroll of 0. commit writes synchronously, so both values are stored before the method
     * returns.
     */
    public void saveScrollPosition()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (resultFragment == null )
        {
            return;
        }
        if (resultFragment.result == null)
        {
            return;
        }
        int id = resultFragment.result.id;

        int scrollY = 0;
        if (resultFragment.webView != null)
        {
            scrollY = resultFragment.webView.getScrollY();
        }
        editor.putInt("PREF_LAST_VIEWED_HISTORY_ID", id);
        editor.putInt("PREF_LAST_VIEWED_SCROLL_Y", scrollY);
        editor.commit();
    }

    /**
     * Set in onCreateView; onDestroy finds both ad containers through it.
     */
    public View rootView;

    /**
     * Shows the history row named by rowId in a new ResultWebViewFragment, which replaces the one
     * shown before.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        // Fragment を作成
        resultFragment = ResultWebViewFragment.forRow(intent.getExtras());
        // commitNow runs the replace at once, so the new resultFragment is attached before
        // onNewIntent returns.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.rootLL, resultFragment)
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                .commitNow();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View userContentView = inflater.inflate(R.layout.empty_with_ad, container, false);
        rootView = userContentView;

        LinearLayout resultAdContainerLayout = userContentView.findViewById(R.id.llAdContainerResult);
        if (Prefs.getBoolean("PREF_KEY_SHOW_AD", true)) {
            // Both ads load each time true arrives; a false value does nothing.
            AdManager.adsLoading.observe(getViewLifecycleOwner(), state -> {
                if (state) {
                    Fragment fragment = NorikaeWebViewFragment.this;
                    ArrayList list = OrderedAdIds.read(fragment.getContext());
                    // Each ad call gets its own copy of the ordered id list, so neither loader
                    // sees changes the other makes to its list.
                    AdManager.loadBannerAdWithDefaults(new ArrayList<>(list), fragment.requireActivity(), resultAdContainerLayout, 2);

                    LinearLayout llAdContainerRect = userContentView.findViewById(R.id.llAdContainerRect);
                    AdManager.loadRectAd(new ArrayList<>(list), fragment.requireActivity(), llAdContainerRect, 2);
                }
            });
        }

        return rootView;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Both containers are looked up through rootView, so this needs onCreateView to have run.
        LinearLayout llAdContainerResult = rootView.findViewById(R.id.llAdContainerResult);
        AdManager.destroyAds(llAdContainerResult);
        AdManager.destroyAds(rootView.findViewById(R.id.llAdContainerRect));
    }

    /**
     * Adds nothing to the base pause handling, and the scroll position is not saved here.
     */
    @Override
    public void onPause() {
        super.onPause();
    }
}
