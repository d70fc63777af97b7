/*
 * Shows one result page per history id in a ViewPager and passes the host's text size, paging and
 * current-record requests to the page on screen. onCreateView creates the pager. onNewIntent must
 * run after it, because it puts a new ResultPagerAdapter built from the intent's row_ids into that
 * pager. saveLastViewed stores the visible page's history id and scroll offset in the default
 * shared preferences.
 */
package jp.ne.telriro.ccice.norikae.multisearch;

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
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import app.station.AdManager;

import route.SearchRecord;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.BaseNorikaeFragment;
import jp.ne.telriro.ccice.norikae.ui.NotificationDialog;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;
import jp.ne.telriro.ccice.norikae.ui.TabFragmentPagerAdapter;

/**
 *
 * ResultWebViewFragmentを各ページに適用し、テキスト切替ボタンの転送等を行う
 * ViewPagerコントロール
 *
 */
public class MultiWebViewFragment extends BaseNorikaeFragment {

    /**
     * Creates pages on demand from historyIds, which must be set before the pager asks for a
     * count; getItem reuses a page already created for that position.
     */
    public static final class ResultPagerAdapter extends TabFragmentPagerAdapter {

        public int historyIds[];

        public ResultPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Entries can be null where getFragment has no page yet, which is why applyTextSize checks
         * each one.
         */
        public final ResultWebViewFragment[] getFragments() {
            ResultWebViewFragment[] result = new ResultWebViewFragment[historyIds.length];
            for (int i = 0; i < historyIds.length; ++i) {
                result[i] = (ResultWebViewFragment) getFragment(i);
            }
            return result;
        }

        @Override
        public final int getCount() {
            return historyIds.length;
        }

        @Override
        public final Fragment getItem(int position) {
            Fragment fragment;
            fragment = getFragment(position);
            if (fragment == null) {
                fragment = ResultWebViewFragment.newInstance(position, historyIds.length, historyIds[position], 0, false, false);
            }
            return fragment;
        }
    }

    /**
     * Replaced on each onNewIntent; null before the first one.
     */
    public ResultPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public View rootView;

    @Override
    public final void applyTextSize(int textZoom) {
        // Pages not created yet read the saved zoom when they are.
        for (ResultWebViewFragment fragment : pagerAdapter.getFragments()) {
            if (fragment != null) fragment.applyTextZoom(textZoom);
        }
    }

    @Override
    public final SearchRecord getCurrentRecord() {
        ResultWebViewFragment fragment = getResultFragment();
        return fragment.result;
    }

    @Override
    public final ResultWebViewFragment getResultFragment() {
        // Null until onNewIntent installs an adapter; otherwise it is the current item's page,
        // which can itself be null if not yet created.
        if (pagerAdapter == null) {
            return null;
        } else {
            return pagerAdapter.getFragments()[viewPager.getCurrentItem()];
        }
    }

    @Override
    public final void showNext() {
        // ViewPager clamps the index, so calling this on the last page, or showPrevious on the
        // first, leaves the page unchanged.
        viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
    }

    @Override
    public final void showPrevious() {
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
    }

    public final void saveLastViewed() {
        SharedPreferences.Editor editor = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        // Nothing is written without a current page and record. The scroll offset falls back to 0
        // when the page has no web view, and commit writes synchronously.
        ResultWebViewFragment fragment = getResultFragment();
        if (fragment != null) {
            SearchRecord result = fragment.result;
            if (result != null) {
                int historyId = result.id;
                View webView = fragment.webView;
                int scrollY = 0;
                if (webView != null) {
                    scrollY = webView.getScrollY();
                }

                editor.putInt("PREF_LAST_VIEWED_HISTORY_ID", historyId);
                editor.putInt("PREF_LAST_VIEWED_SCROLL_Y", scrollY);
                editor.commit();
            }
        }
    }

    /**
     * Builds a pager of one ResultWebViewFragment per id in row_ids. Referer 1 comes from
     * multi-search and referer 2 from history; each shows its flick tip until it is dismissed.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        int[] rowIds = extras.getIntArray("row_ids");
        // getInt returns 0 when the extra is absent, so the pager then starts at the first page;
        // an index outside rowIds is ignored below.
        int initialDisplayIndex = extras.getInt("initial_display_index");
        // Pages of an earlier result are removed, so the new pager creates its own.
        if (pagerAdapter != null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            for (Fragment page : pagerAdapter.fragments.values()) transaction.remove(page);
            transaction.commitNow();
        }
        pagerAdapter = new ResultPagerAdapter(getChildFragmentManager());
        pagerAdapter.historyIds = rowIds;
        viewPager.setAdapter(pagerAdapter);
        // Any referer other than 1 or 2 shows no tip.
        int referer = extras.getInt("referer");
        if (referer == 1) {
            new NotificationDialog(requireActivity(),
                    "左右にフリックすると表示する検索結果を切り替えられます。（結果が複数ある場合のみ）",
                    "Tips", "pref_multi_web_view").show();
        } else if (referer == 2) {
            new NotificationDialog(requireActivity(),
                    "左右にフリックすると表示する履歴を切り替えられます。（履歴が複数ある場合のみ）",
                    "Tips", "pref_hint_flick_on_result_from_history").show();
        }
        if (initialDisplayIndex >= 0 && initialDisplayIndex < rowIds.length) {
            viewPager.setCurrentItem(initialDisplayIndex);
        }
    }

    @Override
    @Nullable
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflater.inflate(R.layout.viewpager_with_ad, container, false);

        final ViewPager vp = (ViewPager) rootView.findViewById(R.id.vpWebFragments);
        viewPager = vp;
        vp.setOffscreenPageLimit(3);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private int offscreenLimit = 3;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Grows the retained range as the user moves right. Selecting page 2 with limit 3
                // raises it to 4, and page 3 then raises it to 5, so pages already visited stay in
                // range and are kept rather than rebuilt.
                if (position >= offscreenLimit - 1) {
                    // ページ読み込みが最大値を超えるようならオフスクリーンページ制限を増加
                    vp.setOffscreenPageLimit(++offscreenLimit);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        return rootView;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Releases the ads in the AdMob container; rootView is set only in onCreateView, so this
        // depends on that having run.
        AdManager.destroyAds((LinearLayout) rootView.findViewById(R.id.AdMob));
    }

    @Override
    public final void onPause() {
        super.onPause();
    }
}
