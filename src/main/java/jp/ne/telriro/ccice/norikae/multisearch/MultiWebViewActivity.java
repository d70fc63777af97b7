/*
 * Shows stored search results as swipeable pages, one ResultWebViewFragment for each history row
 * id in the row_ids extra. The adapter keeps its own fragments array, filled in onCreate from
 * fragments the fragment manager restored and then lazily by getItem. The activity reads the
 * current page through this array for the record, text zoom, back navigation and the last-viewed
 * state. onPause saves that state for ShowLastHistoryActivity. The referer extra chooses how many
 * neighbour pages stay loaded and which one-time tip is shown.
 */
package jp.ne.telriro.ccice.norikae.multisearch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.station.AdManager;
import app.station.OrderedAdIds;
import route.SearchRecord;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.BaseNorikaeWebViewActivity;
import jp.ne.telriro.ccice.norikae.ui.NotificationDialog;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;

public class MultiWebViewActivity extends BaseNorikaeWebViewActivity {
	public ResultPagerAdapter pagerAdapter;
	public ViewPager viewPager;

	public static class ResultPagerAdapter extends FragmentPagerAdapter {
		public int[] rowIds;
		public ResultWebViewFragment[] fragments;

		public ResultPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// rowIds must be set before the adapter is attached to the pager, as onCreate does.
			return rowIds.length;
		}

		@Override
		public Fragment getItem(int position) {
			// Builds the page on first request and caches it at its position, so later calls
			// return the same fragment.
			if (fragments[position] == null) {
				fragments[position] = ResultWebViewFragment.newInstance(position, rowIds.length,
						rowIds[position], 0, false,
						false);
			}
			return fragments[position];
		}
	}

	@Override
	public SearchRecord getCurrentRecord() {
		return getResultFragment().result;
	}

	@Override
	public ResultWebViewFragment getResultFragment() {
		// Reads the array directly, which holds only pages already built by getItem() or restored.
		return pagerAdapter.fragments[viewPager.getCurrentItem()];
	}

	@Override
	public void applyTextSize(int sizeType) {
		ResultWebViewFragment[] fragments = pagerAdapter.fragments;
		for (ResultWebViewFragment fragment : fragments) {
			// Pages not built yet read the saved zoom when they are.
			if (fragment != null) fragment.applyTextZoom(sizeType);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewpager_with_ad);
		viewPager = (ViewPager)findViewById(R.id.vpWebFragments);
		pagerAdapter = new ResultPagerAdapter(getSupportFragmentManager());
		Bundle extras = getIntent().getExtras();
		int[] rowIds = extras.getIntArray("row_ids");
		// Bundle.getInt gives 0 when the extra is absent, as it is from bulk search, so the first
		// page is shown.
		int initialDisplayIndex = extras.getInt("initial_display_index");
		pagerAdapter.rowIds = rowIds;
		pagerAdapter.fragments = new ResultWebViewFragment[rowIds.length];
		// Pages the fragment manager restored keep the pager's tags, and getItem() is not asked for
		// them, so they are taken into the array here.
		for (int i = 0; i < rowIds.length; i++) {
			pagerAdapter.fragments[i] = (ResultWebViewFragment) getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.vpWebFragments + ":" + i);
		}
		viewPager.setAdapter(pagerAdapter);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		int referer = extras.getInt("referer");
		if (referer == 1) {
			// Keeps four pages on each side of the current one loaded. Referer 2 keeps two, and
			// any other value leaves the pager default.
			viewPager.setOffscreenPageLimit(4);
			String prefName = "pref_multi_web_view";
			// The tip shows while the preference is false; the dialog is handed the same key.
			if (!p.getBoolean(prefName, false)) {
				NotificationDialog tip = new NotificationDialog(
						this,
						"左右にフリックすると表示する検索結果を切り替えられます。（結果が複数ある場合のみ）",
						"Tips",
						prefName
						);
				tip.show();
			}
		} else if (referer == 2) {
			viewPager.setOffscreenPageLimit(2);
			String prefName = "pref_hint_flick_on_result_from_history";
			if (!p.getBoolean(prefName, false)) {
				NotificationDialog tip = new NotificationDialog(
						this,
						"左右にフリックすると表示する履歴を切り替えられます。（履歴が複数ある場合のみ）",
						"Tips",
						prefName
						);
				tip.show();
			}
		}
		// Out-of-range indexes leave the pager on its first page.
		if (initialDisplayIndex >= 0 && initialDisplayIndex < pagerAdapter.rowIds.length) {
			viewPager.setCurrentItem(initialDisplayIndex);
		}
		LinearLayout AdMob_Root = (LinearLayout)findViewById(R.id.AdMob);
		AdManager.loadBannerAd(OrderedAdIds.read(getApplicationContext()), this,
				AdMob_Root, 2);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ResultWebViewFragment fragment = null;
		if (pagerAdapter != null && viewPager != null)
			fragment = (ResultWebViewFragment) pagerAdapter.getItem(viewPager.getCurrentItem());
		// Back first steps back through the current page's web history, and leaves the screen only
		// when that history is empty.
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.webView.canGoBack()) {
			fragment.webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = p.edit();
		ResultWebViewFragment currentFragment = getResultFragment();
		SearchRecord param = currentFragment.result;
		// The id and scroll offset of the current page are saved only when its fragment has a
		// record.
		if (param != null) {
			int historyId = param.id;
			int scrollY = currentFragment.webView.getScrollY();
			edit.putInt("PREF_LAST_VIEWED_HISTORY_ID", historyId);
			edit.putInt("PREF_LAST_VIEWED_SCROLL_Y", scrollY);
			edit.commit();
		}
	}

	@Override
	public void showNext() {
		// ViewPager clamps the position, so next on the last page and previous on the first page
		// stay put.
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	@Override
	public void showPrevious() {
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}
}
