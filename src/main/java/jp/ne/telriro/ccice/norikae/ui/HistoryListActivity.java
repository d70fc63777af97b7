package jp.ne.telriro.ccice.norikae.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;

import d.a.a.a.a.HistoryAdapter;
import d.a.a.a.a.SearchConfigLoader;
import d.a.a.a.a.m.SearchParams;
import d.a.a.a.a.p.DeleteAllCancelListener;
import d.a.a.a.a.p.DeleteAllConfirmListener;
import d.a.a.a.a.p.DeleteUnstarredCancelListener;
import d.a.a.a.a.p.DeleteUnstarredConfirmListener;

import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;

/**
 * Saved-search list shown as a tab. getParent() must be a TabActivity, and a NorikaeViewer for
 * "search with changed conditions".
 */
public class HistoryListActivity extends Activity {

    public SearchConfigLoader historyDb;
    public HistoryAdapter historyAdapter;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history);
        final ListView listView = (ListView) findViewById(R.id.listViewSearchHistory);

        SearchConfigLoader searchManager = SearchConfigLoader.getInstance(getApplicationContext());
        historyDb = searchManager;

        historyAdapter = new HistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        context = this;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchParams item = (SearchParams) parent.getItemAtPosition(position);

                final Intent intent1 = new Intent(HistoryListActivity.this, NorikaeWebViewActivity.class);
                // Opens the saved record by rowId. The extra tells the viewer it was opened from
                // history.
                intent1.putExtra("rowId", item.rowId);
                intent1.putExtra("IS_CALLED_FROM_HISTORY_MODE", true);

                startActivity(intent1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapters, View view, int position, long id) {
                // Long press menu: index 0 switches to the first tab and opens the record there
                // for editing; index 1 deletes it.
                final SearchParams item = (SearchParams) listView.getItemAtPosition(position);
                final int rowId = item.rowId;

                final AlertDialog.Builder contextMenuBuilder = new AlertDialog.Builder(HistoryListActivity.this);
                contextMenuBuilder.setItems(
                        new CharSequence[]{
                                "条件を変えて検索",
                                "削除"
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == 0) {
                                    final NorikaeViewer parent = (NorikaeViewer) getParent();
                                    parent.getTabHost().setCurrentTab(0);
                                    parent.openRecord(rowId, item.type);
                                } else if (which == 1) {
                                    String minuteMessage = "minute:" + item.getMinutes();
                                    String idMessage = "id:" + rowId;
                                    SearchConfigLoader searchManager = historyDb;
                                    SQLiteDatabase db = searchManager.database;

                                    // The record's HTML files are deleted before its row, because
                                    // the row is needed to look up HTML_FILENAME.
                                    searchManager.deleteHtmlFiles(db.query("norikae_history", new String[]{"HTML_FILENAME"}, "id=?", new String[]{Integer.toString(rowId)}, null, null, null));

                                    db.beginTransaction();
                                    // The row is deleted by id in a transaction. The adapter is
                                    // then refreshed before notifying, so the list drops the
                                    // deleted row.
                                    db.delete("norikae_history", "id=?", new String[]{Integer.toString(rowId)});
                                    db.setTransactionSuccessful();
                                    db.endTransaction();
                                    historyAdapter.refresh();
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );
                contextMenuBuilder.show();
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.historylist, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Closes the adapter's cursor, which would otherwise stay open after the screen is gone.
        historyAdapter.cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back switches to the first tab instead of closing this one. Returning true consumes the
        // key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            TabHost tabHost = ((TabActivity) getParent()).getTabHost() ;
            tabHost.setCurrentTab(0) ;

            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_history_del_all: {

                // Both delete options ask for confirmation first. The listeners receive this
                // activity to carry out or cancel the deletion.
                DeleteAllCancelListener deleteAllCancelListener = new DeleteAllCancelListener(this);

                DeleteAllConfirmListener deleteAllConfirmListener = new DeleteAllConfirmListener(this);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("確認");

                alert.setPositiveButton(R.string.ok, deleteAllConfirmListener);

                alert.setNegativeButton(R.string.cancel, deleteAllCancelListener);

                alert.setMessage("全ての検索履歴を削除してよろしいですか？");

                alert.show();
                break;
            }
            case R.id.menu_history_del_without_star: {
                // お気に入り以外を全部消す
                DeleteUnstarredCancelListener unstarredCancelListener = new DeleteUnstarredCancelListener(this);

                DeleteUnstarredConfirmListener unstarredConfirmListener = new DeleteUnstarredConfirmListener(this);

                AlertDialog.Builder alert = new AlertDialog.Builder(this);

                alert.setTitle("確認");

                alert.setPositiveButton(R.string.ok, unstarredConfirmListener);

                alert.setNegativeButton(R.string.cancel, unstarredCancelListener);

                alert.setMessage("お気に入り以外の全ての検索履歴を削除してよろしいですか？");

                alert.show();
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // The limit is stored as a string; the default "0", or any value of 0 or less, skips
        // trimming. A stored "50" is passed as 50.
        int pref_savenum = Integer.parseInt(pref.getString(context.getString(R.string.pref_key_savenum), "0"));
        if (pref_savenum > 0) {
            historyDb.trimHistory(pref_savenum);
        }

        // Trimming runs before load, so the reloaded list already reflects it.
        historyDb.load();
        historyAdapter.refresh();
        historyAdapter.notifyDataSetChanged();
    }
}
