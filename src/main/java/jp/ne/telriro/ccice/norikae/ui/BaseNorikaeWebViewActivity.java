package jp.ne.telriro.ccice.norikae.ui;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import app.station.HistoryStore;
import route.Coordinate;
import route.JorudanSearch;
import route.SearchRecord;
import route.YahooTransitSearch;

import jp.ne.telriro.ccice.norikae.R;

/**
 * Base for the result screens. Subclasses supply the current search item, the result fragment and
 * how text zoom is applied; its result fragment reaches it as its ResultHost.
 */
public abstract class BaseNorikaeWebViewActivity extends FragmentActivity implements ResultHost {

    public Context context;

    public SearchRecord currentItem;

    /**
     * No-op hook; subclasses override it as needed.
     */
    public void showNext() {

    }

    /**
     * No-op hook; subclasses override it as needed.
     */
    public void showPrevious() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The launching intent must carry extras. Bundle.getInt returns 0 when the "rowId" key is
        // absent.
        Bundle extras = getIntent().getExtras();
        int rowId = extras.getInt("rowId");
        currentItem = HistoryStore.getInstance(this).getHistory(rowId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Re-read from the subclass each time the menu is built, so the items match the search now
        // shown.
        currentItem = getCurrentRecord();

        // Menu ids are shared with onOptionsItemSelected: 4/5 previous/next, 0 text size, 7 switch
        // service, 2 back to top. Jorudan steps by five minutes and Yahoo by one train; only Jorudan
        // gets text size.
        if (currentItem instanceof JorudanSearch) {
            menu.add(Menu.NONE, 4, 1, "５分前").setIcon(android.R.drawable.ic_media_rew);
            menu.add(Menu.NONE, 5, 1, "５分後").setIcon(android.R.drawable.ic_media_ff);
            menu.add(Menu.NONE, 0, 1, "文字サイズ").setIcon(android.R.drawable.ic_menu_preferences);
        } else if (currentItem instanceof YahooTransitSearch) {
            menu.add(Menu.NONE, 4, 1, "一本前").setIcon(android.R.drawable.ic_media_rew);
            menu.add(Menu.NONE, 5, 1, "一本後").setIcon(android.R.drawable.ic_media_ff);
        }

        // The label depends on the item's class but the icon on its engine id. Any item that is
        // not Yahoo is offered the switch to Yahoo.
        boolean yahooToJorudan = currentItem instanceof YahooTransitSearch;
        MenuItem itemTypeSwitch = menu.add(Menu.NONE, 7, 1, yahooToJorudan ? "ジョルダンに切替" : "Yahoo路線に切替");

        // engine 2 is Jorudan
        if (currentItem.engineId == 2) {
            itemTypeSwitch.setIcon(R.drawable.y);
        } else {
            itemTypeSwitch.setIcon(R.drawable.j);
        }

        menu.add(Menu.NONE, 2, 1, "トップ画面に戻る").setIcon(android.R.drawable.ic_menu_revert);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @TargetApi(11)
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            showTextSizeDialog(this);
        } else if (item.getItemId() == 1) {     // map menu
            // Map menu. A Yahoo item needs its htmlFileName, set once loading completes, before
            // locations can be read.
            currentItem = getCurrentRecord();

            if (currentItem instanceof YahooTransitSearch && currentItem != null && currentItem.htmlFilename == null) {
                Toast.makeText(context, "ロードが完了してから再実行して下さい", Toast.LENGTH_LONG).show();
                return super.onOptionsItemSelected(item);
            }

            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("地図情報を取得中");
            progressDialog.show();

            // new Handler() binds to the looper of the thread that creates it, here the UI thread.
            // It is passed with the callback to load, which runs on a worker thread.
            final Handler hd = new Handler();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Handler h = hd;
                    currentItem.search(BaseNorikaeWebViewActivity.this, new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Only the first location is shown on the map.
                            Coordinate bounds1 = currentItem.getLocations().get(0);
                            showMap(bounds1);
                        }
                    }, h);
                }
            }).start();
        } else if (item.getItemId() == 2) {     // top menu
            // CLEAR_TOP returns to an existing NorikaeViewer and closes the activities above it;
            // this screen also finishes.
            final Intent intent1 = new Intent(getApplicationContext(), NorikaeViewer.class);
            intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent1);
            finish();
        } else if (item.getItemId() == 7) {     // 検索履歴に保存して新しい画面で検索実行
            switchEngine();
        } else if (item.getItemId() == 3) {
            // Id 3 is passed straight to the base class.
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == 4 || item.getItemId() == 5) {
            // Previous/next needs a finished load, shown by htmlFileName being set. A null item
            // skips this check.
            if (currentItem != null && currentItem.htmlFilename == null) {
                Toast.makeText(context, "ロードが完了してから再実行して下さい", Toast.LENGTH_LONG).show();
                return super.onOptionsItemSelected(item);
            }
            // 4 runs the page's link to the earlier train, 5 the one to the later train.
            String script = item.getItemId() == 4 ? currentItem.getEarlierTrainScript() : currentItem.getLaterTrainScript();
            getResultFragment().webView.evaluateJavascript(script, null);

        } else if (item.getItemId() == 6) {
            getResultFragment().webView.reload();
        }

        return super.onOptionsItemSelected(item);
    }

    /** Opens the record that saveOnOtherEngine makes in a new result screen. */
    public void switchEngine() {
        final Intent intent1 = new Intent(this, NorikaeWebViewActivity.class);
        intent1.putExtra("rowId", saveOnOtherEngine(this));
        startActivity(intent1);
    }
}
