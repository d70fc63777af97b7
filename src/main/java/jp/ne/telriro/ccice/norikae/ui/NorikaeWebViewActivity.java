package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.LinearLayout;

import b.i.a.a_2;
import b.i.a.m;

import c.b.a.a.d.n.s.b_2;

import jp.ne.telriro.ccice.norikae.AdManager;
import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.model.SearchParams;
import jp.ne.telriro.ccice.norikae.widget.NotificationDialog;

/**
 * 乗換検索の結果をみるためのWebViewをホストするActivity。
 */
public class NorikaeWebViewActivity extends BaseNorikaeWebViewActivity {

    public Context context;

    public ResultWebViewFragment resultFragment;

    @Override
    public SearchParams getSearchParams() {
        // Refreshes the inherited searchParams field from the fragment on every call, so callers
        // always get the fragment's current values.
        searchParams = resultFragment.getSearchParams();
        return searchParams;
    }

    @Override
    public ResultWebViewFragment getResultFragment() {
        return resultFragment;
    }

    @Override
    public void setMode(int i) {
        resultFragment.setMode(i);
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // タイトルバーは無し
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must follow requestWindowFeature above, because window features cannot be requested once
        // content has been set.
        setContentView(R.layout.empty_with_ad);
        context = this;

        LinearLayout l = (LinearLayout) findViewById(R.id.AdMob);
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        AdManager.loadAds(b_2.a("PREF_KEY_ORDERED_AD_IDS", getApplicationContext()), this, l,
                AdManager.Screen.Result);

        // Expects the launching intent to carry extras; rowId and scroll_y default to 0 and both
        // flags to false when absent.
        Bundle b = getIntent().getExtras();
        int rowId = b.getInt("rowId");
        boolean priorShowHistory = b.getBoolean("PRIOR_SHOW_HISTORY_IN_CONFIRM", false);
        boolean isCalledFromHistory = b.getBoolean("IS_CALLED_FROM_HISTORY_MODE", false);
        int scrollY = b.getInt("scroll_y");

        // Fragment を作成
        resultFragment = ResultWebViewFragment.newInstance(0, 1, rowId, priorShowHistory, scrollY, isCalledFromHistory);
        
        m ft = c().a();
        a_2 record = (a_2) ft;
        record.a(R.id.rootLL, resultFragment, null, 1);
        record.g_3 = 4099;
        ft.a();
        
        resultFragment.setCallback(new ResultWebViewFragment.Callback() {});

        // 2 はジョルダン
        if (searchParams.serviceId == 2) {
            new NotificationDialog
                    (context, "ジョルダンの検索結果画面ではズームができます。お使いの端末で見やすい表示になるよう調整して下さい。（別途文字の大きさを変えることもできます）", "お知らせ", "pref_key_norification_dialog_jorudan_viewing").show();
        }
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
        SearchParams sp = resultFragment.getSearchParams();
        if (sp != null) {
            int id = sp.historyId;
            int scrollOffset = resultFragment.getScrollPosition();
            editor.putInt("PREF_LAST_VIEWED_HISTORY_ID", id);
            editor.putInt("PREF_LAST_VIEWED_SCROLL_Y", scrollOffset);
            // commit() writes synchronously, so the values are stored by the time onPause returns.
            editor.commit();
        }        
    }

    @Override
    public void onResume() {
        super.onResume();

        LinearLayout l = (LinearLayout) findViewById(R.id.AdMob);
        ViewTreeObserver vto = l.getViewTreeObserver(); 
        // Adds a new listener on every resume.
        vto.addOnGlobalLayoutListener(AdManager.createLayoutListener(this));
    }
}
