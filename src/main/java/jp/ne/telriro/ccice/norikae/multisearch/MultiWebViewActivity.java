package jp.ne.telriro.ccice.norikae.multisearch;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import b.i.a.f_2;
import b.i.a.l;

import transitlib.app.common.base.core.AdManager;
import transitlib.app.common.base.core.params.SearchParams;
import transitlib.app.common.base.core.dialog.TipDialog;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.BaseNorikaeWebViewActivity;
import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;

/**
 * Pages through the history rows passed as "row_ids", one result fragment per row.
 */
public class MultiWebViewActivity extends BaseNorikaeWebViewActivity {
	public ResultPagerAdapter pagerAdapter;
	public ViewPager viewPager;

	public static class ResultPagerAdapter extends l {
		public int[] rowIds;
		public ResultWebViewFragment[] fragments;

		public ResultPagerAdapter(f_2 fm) {
			super(fm);
		}

		@Override
		public Fragment a(int position) {
			// Each fragment is built on first request and then reused from the array, which
			// onCreate sizes to rowIds.
			if (fragments[position] == null) {
				fragments[position] = ResultWebViewFragment.newInstance(position, rowIds.length,
						rowIds[position], false, 0,
						false);
			}
			return fragments[position];
		}
	}

	@Override
	public SearchParams createCondition() {
		return currentFragment().getCondition();
	}

	@Override
	public ResultWebViewFragment currentFragment() {
		// Reads the array directly, which holds only pages already built by a().
		return pagerAdapter.fragments[viewPager.getCurrentItem()];
	}

	@Override
	public void applyToFragments(int sizeType) {
		ResultWebViewFragment[] fragments = pagerAdapter.fragments;
		for (ResultWebViewFragment fragment : fragments) {
			fragment.setTextSize(sizeType);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager_with_ad);
		viewPager = (ViewPager)findViewById(R.id.vpWebFragments);
		pagerAdapter = new ResultPagerAdapter(c());
		Bundle extras = getIntent().getExtras();
		int[] rowIds = extras.getIntArray("row_ids");
		// A missing extra gives 0. Out-of-range values are ignored below.
		int initialDisplayIndex = extras.getInt("initial_display_index");
		pagerAdapter.rowIds = rowIds;
		pagerAdapter.fragments = new ResultWebViewFragment[rowIds.length];
		viewPager.setAdapter(pagerAdapter);
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
		int referer = extras.getInt("referer");
		// Referer 1 comes from multi-search and referer 2 from history. Each shows its flick tip
		// while its pref flag is false.
		if (referer == 1) {
			viewPager.setOffscreenPageLimit(4);
			String prefName = "pref_multi_web_view";
			if (!p.getBoolean(prefName, false)) {
				TipDialog tip = new TipDialog(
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
				TipDialog tip = new TipDialog(
						this,
						"左右にフリックすると表示する履歴を切り替えられます。（履歴が複数ある場合のみ）",
						"Tips",
						prefName
						);
				tip.show();
			}
		}
		if (initialDisplayIndex >= 0 && initialDisplayIndex < pagerAdapter.rowIds.length) {
			viewPager.setCurrentItem(initialDisplayIndex);
		}
		LinearLayout AdMob_Root = (LinearLayout)findViewById(R.id.AdMob);
		AdManager.loadAds(c.b.a.a.d.n.s.b_2.a("PREF_KEY_ORDERED_AD_IDS", getApplicationContext()), this,
				AdMob_Root, AdManager.Placement.Result);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		ResultWebViewFragment fragment = null;
		if (pagerAdapter != null && viewPager != null)
			fragment = (ResultWebViewFragment) pagerAdapter.a(viewPager.getCurrentItem());
		if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.canGoBack()) {
			fragment.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Saves the row and scroll position that ShowLastHistoryActivity reopens later. Nothing is
		// saved when the condition is null.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor edit = p.edit();
		ResultWebViewFragment currentFragment = currentFragment();
		SearchParams param = currentFragment.getCondition();
		if (param != null) {
			int historyId = param.rowId;
			int scrollY = currentFragment.getScrollY();
			edit.putInt("PREF_LAST_VIEWED_HISTORY_ID", historyId);
			edit.putInt("PREF_LAST_VIEWED_SCROLL_Y", scrollY);
			edit.commit();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LinearLayout adMobRoot = (LinearLayout) findViewById(R.id.AdMob);
		adMobRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				AdManager.createLayoutListener(this));
	}

	@Override
	public void showNextResult() {
		// ViewPager clamps the index, so stepping past the last page stays there.
		viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
	}

	@Override
	public void showPreviousResult() {
		// ViewPager clamps the index, so stepping before page 0 stays there.
		viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
	}
}
