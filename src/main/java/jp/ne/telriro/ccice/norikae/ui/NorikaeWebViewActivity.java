package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import app.station.AdManager;
import app.station.OrderedAdIds;

import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;

/**
 * 乗換検索の結果をみるためのWebViewをホストするActivity。
 */
public class NorikaeWebViewActivity extends BaseNorikaeWebViewActivity {

    public Context context;

    public ResultWebViewFragment resultFragment;

    @Override
    public SearchRecord getCurrentRecord() {
        // Refreshes the inherited currentItem field from the fragment on every call, so callers
        // always get the fragment's current values.
        currentItem = resultFragment.result;
        return currentItem;
    }

    @Override
    public ResultWebViewFragment getResultFragment() {
        return resultFragment;
    }

    @Override
    public void applyTextSize(int i) {
        resultFragment.applyTextZoom(i);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The result menu shows in the action bar of the screen's theme.
        setContentView(R.layout.empty_with_ad);
        context = this;

        LinearLayout l = (LinearLayout) findViewById(R.id.llAdContainerResult);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AdManager.loadBannerAd(OrderedAdIds.read(getApplicationContext()), this, l,
                2);

        // Expects the launching intent to carry extras.
        // Fragment を作成
        // A recreated screen keeps the page that the fragment manager restored.
        resultFragment = (ResultWebViewFragment) getSupportFragmentManager().findFragmentById(R.id.rootLL);
        if (resultFragment == null) {
            resultFragment = ResultWebViewFragment.forRow(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.rootLL, resultFragment)
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    .commit();
        }
        // The result fragment itself tells of Jorudan's zoom, as it does in the main screen.
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Back is consumed only when the fragment says it handles it; otherwise the default
        // handling, normally finishing, applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (resultFragment != null) {
                boolean zoom = resultFragment.handlesBackKey();
                if (zoom) {
                    resultFragment.onBackKey();
                    return true;
                }
            }                 
        } 

        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = pref.edit();

        // Position is saved only when the fragment has search params; otherwise the previously
        // saved history id and scroll offset stay as they were.
        SearchRecord sp = resultFragment.result;
        if (sp != null) {
            int id = sp.id;
            int scrollOffset = resultFragment.webView.getScrollY();
            editor.putInt("PREF_LAST_VIEWED_HISTORY_ID", id);
            editor.putInt("PREF_LAST_VIEWED_SCROLL_Y", scrollOffset);
            // commit() writes synchronously, so the values are stored by the time onPause returns.
            editor.commit();
        }        
    }
}
