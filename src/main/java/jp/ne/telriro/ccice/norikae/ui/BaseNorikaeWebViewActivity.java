package jp.ne.telriro.ccice.norikae.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import d.a.a.a.a.SearchConfigLoader;
import d.a.a.a.a.m.JorudanSearchParams;
import d.a.a.a.a.m.MapLocation;
import d.a.a.a.a.m.SearchParams;
import d.a.a.a.a.m.YahooSearchParams;

import jp.ne.telriro.ccice.norikae.R;

/**
 * Base for the result screens. Subclasses supply the current search item, the result fragment and
 * how text zoom is applied.
 */
public abstract class BaseNorikaeWebViewActivity extends FragmentActivity {

    public Context context;

    public SearchParams currentItem;

    public abstract SearchParams getCurrentItem();

    public abstract ResultWebViewFragment getResultFragment();

    public abstract void setTextZoom(int textZoom);

    /**
     * No-op hook; subclasses override it as needed.
     */
    public void onPageReady() {

    }

    /**
     * No-op hook; subclasses override it as needed.
     */
    public void onRouteLoaded() {

    }

    /**
     * Opens a geo: URI in any map app, e.g. latitude 35.68 and longitude 139.76 give
     * "geo:35.68,139.76&z=16". With no app to handle it, only a toast is shown. Any other failure,
     * such as null bounds, falls back to a query by the arrival station name.
     */
    public void showMap(MapLocation bounds) {
        try {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:" + bounds.latitude +
                            "," +
                            bounds.longitude +
                            "&z=16")
            ));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "地図を表示するためのアプリケーションが見つかりませんでした。", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("geo:0,0?q=" + currentItem.arrival)
            ));
            Toast.makeText(context, "正確な地図情報が取得できませんでした。駅名で検索します。", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        // The launching intent must carry extras. Bundle.getInt returns 0 when the "rowId" key is
        // absent.
        Bundle extras = getIntent().getExtras();
        int rowId = extras.getInt("rowId");
        currentItem = SearchConfigLoader.getInstance(this).getParams(rowId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Re-read from the subclass each time the menu is built, so the items match the search now
        // shown.
        currentItem = getCurrentItem();

        // Menu ids are shared with onOptionsItemSelected: 4/5 previous/next, 0 text size, 7 switch
        // service, 2 back to top, 8 cancel. Jorudan steps by five minutes and Yahoo by one train;
        // only Jorudan gets text size.
        if (currentItem instanceof JorudanSearchParams) {
            menu.add(Menu.NONE, 4, 1, "５分前").setIcon(android.R.drawable.ic_media_rew);
            menu.add(Menu.NONE, 5, 1, "５分後").setIcon(android.R.drawable.ic_media_ff);
            menu.add(Menu.NONE, 0, 1, "文字サイズ").setIcon(android.R.drawable.ic_menu_preferences);
        } else if (currentItem instanceof YahooSearchParams) {
            menu.add(Menu.NONE, 4, 1, "一本前").setIcon(android.R.drawable.ic_media_rew);
            menu.add(Menu.NONE, 5, 1, "一本後").setIcon(android.R.drawable.ic_media_ff);
        }

        // The label depends on the item's class but the icon on its type field. Any item that is
        // not Yahoo is offered the switch to Yahoo.
        boolean yahooToJorudan = currentItem instanceof YahooSearchParams;
        MenuItem itemTypeSwitch = menu.add(Menu.NONE, 7, 1, yahooToJorudan ? "ジョルダンに切替" : "Yahoo路線に切替");

        // type 2 is a Jorudan search record
        if (currentItem.type == 2) {
            itemTypeSwitch.setIcon(R.drawable.y);
        } else {
            itemTypeSwitch.setIcon(R.drawable.j);
        }

        menu.add(Menu.NONE, 2, 1, "トップ画面に戻る").setIcon(android.R.drawable.ic_menu_revert);

        // Cancel is offered only while the result fragment reports that it can cancel.
        if (getResultFragment().canCancel()) {
            menu.add(Menu.NONE, 8, 1, "キャンセル").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    @TargetApi(11)
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            new AlertDialog.Builder(this)
                    .setNegativeButton("キャンセル", null);
            final AlertDialog.Builder menuDialogBuilder = new AlertDialog.Builder(this);
            final AlertDialog menuDialog;
            menuDialogBuilder.setTitle("文字サイズ");
            menuDialogBuilder.setMessage("文字の倍率を％で入力して下さい（100が標準)");
            LayoutInflater inflater = getLayoutInflater();
            View layout = inflater.inflate(R.layout.text_view_with_margin, null);
            final EditText zoomInput = (EditText) layout.findViewById(R.id.etNumber);
            zoomInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            // The field is prefilled from the saved zoom, 100 when none is stored.
            String curZoom = "" + PreferenceManager.getDefaultSharedPreferences(context).getInt("WEB_VIEW_TEXT_ZOOM", 100);
            zoomInput.setText(curZoom);
            zoomInput.setSelectAllOnFocus(true);
            menuDialogBuilder.setView(layout);
            menuDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int newZoom;
                    try {
                        // Empty text or a decimal such as "1.5" (the field accepts decimals) fails
                        // to parse. It only shows a toast and leaves the zoom unchanged.
                        newZoom = Integer.parseInt("" + zoomInput.getText());
                    } catch (NumberFormatException e) {
                        Toast.makeText(context, "数字を入力して下さい", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Accepted range is 10 to 200 inclusive: 200 is applied, 250 is rejected.
                    if (!(10 <= newZoom && newZoom <= 200)) {
                        Toast.makeText(context, "10~200の範囲で入力して下さい", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    setTextZoom(newZoom);
                    dialog.dismiss();
                }
            });
            // The dialog is created before the focus listener is set, because the listener needs
            // its window to force the soft keyboard open.
            menuDialog = menuDialogBuilder.create();
            zoomInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean isFocused) {
                    if (isFocused) menuDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });

            menuDialog.show();

        } else if (item.getItemId() == 1) {     // map menu
            // Map menu. A Yahoo item needs its htmlFileName, set once loading completes, before
            // locations can be read.
            currentItem = getCurrentItem();

            if (currentItem instanceof YahooSearchParams && currentItem != null && currentItem.htmlFileName == null) {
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
                    currentItem.load(context, new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            // Only the first location is shown on the map.
                            MapLocation bounds1 = (MapLocation) currentItem.getLocations().get(0);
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
            SearchConfigLoader configLoader = SearchConfigLoader.getInstance(getApplicationContext());

            SearchParams newItem;
            // type 1 is a Yahoo search record
            if (currentItem.type == 1) {
                // Type 1 converts Yahoo to Jorudan; any other type is cast as Jorudan and
                // converted to Yahoo.
                newItem = JorudanSearchParams.from(getApplicationContext(), (YahooSearchParams) currentItem);
            } else {
                newItem = YahooSearchParams.from(getApplicationContext(), (JorudanSearchParams) currentItem);
            }
            // Title and HTML file are cleared so the converted record starts as not yet loaded.
            // The URL is rebuilt for the other service.
            newItem.title = "";
            newItem.htmlFileName = "";
            newItem.url = newItem.buildUrl();

            // まず履歴に保存
            int rowId = configLoader.findRowId("URL", newItem.url);
            if (rowId == -1) {
                rowId = configLoader.insertAndGetRowId(newItem.getKey());
            }

            final Intent intent1 = new Intent(this, NorikaeWebViewActivity.class);
            intent1.putExtra("rowId", rowId);
            startActivity(intent1);
        } else if (item.getItemId() == 3) {
            // Id 3 is passed straight to the base class.
            return super.onOptionsItemSelected(item);
        } else if (item.getItemId() == 4 || item.getItemId() == 5) {
            // Previous/next needs a finished load, shown by htmlFileName being set. A null item
            // skips this check.
            if (currentItem != null && currentItem.htmlFileName == null) {
                Toast.makeText(context, "ロードが完了してから再実行して下さい", Toast.LENGTH_LONG).show();
                return super.onOptionsItemSelected(item);
            }
            String newUrl = null;
            final Handler hd = new Handler();

            if (item.getItemId() == 4) {
                newUrl = currentItem.getPrevUrl();
            } else {
                newUrl = currentItem.getNextUrl();
            }

            // The tag passed with the URL lets the fragment tell this load apart from others.
            getResultFragment().loadUrl(newUrl, "go_to_prev_next_url");

        } else if (item.getItemId() == 6) {
            getResultFragment().reload();
        }

        return super.onOptionsItemSelected(item);
    }
}
