/*
 * Lists saved searches from HistoryStore through a HistoryAdapter. A tap opens the record's result
 * in NorikaeWebViewActivity by row id, and a long press offers reopening it in NorikaeViewer for
 * editing or deleting it. The options menu deletes all records, or the unstarred ones, after a
 * confirmation dialog. Each onResume trims old unstarred records to the saved-count setting and
 * reloads the adapter's cursor, which onDestroy closes, so every change shows up in the list.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import app.station.HistoryAdapter;
import app.station.HistoryStore;
import route.SearchRecord;

import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;

/**
 * Saved-search list of the older version, where it was a tab. "Search with changed conditions"
 * opens the record in the main screen's route-search tab, and the back key leaves the list.
 */
public class HistoryListActivity extends Activity {

    /**
     * The store and adapter are kept as fields so the dialog listeners and onResume reach the same
     * instances.
     */
    public HistoryStore historyDb;
    public HistoryAdapter historyAdapter;
    public Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_history);
        final ListView listView = (ListView) findViewById(R.id.listViewSearchHistory);
        // The shared layout's compare button belongs to the history tab; this list has no compare mode.
        findViewById(R.id.btnCompareMode).setVisibility(View.GONE);

        HistoryStore searchManager = HistoryStore.getInstance(getApplicationContext());
        historyDb = searchManager;

        // The adapter holds a cursor over the history; reloadCursor refreshes it and onDestroy
        // closes it.
        historyAdapter = new HistoryAdapter(this);
        listView.setAdapter(historyAdapter);
        // onResume uses this context to read the setting key.
        context = this;

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SearchRecord item = (SearchRecord) parent.getItemAtPosition(position);

                // NorikaeWebViewActivity's base reads the rowId extra and loads the record from
                // HistoryStore with it; the extra flag marks the call as coming from this list.
                final Intent intent1 = new Intent(HistoryListActivity.this, NorikaeWebViewActivity.class);
                intent1.putExtra("rowId", item.id);
                intent1.putExtra("IS_CALLED_FROM_HISTORY_MODE", true);

                startActivity(intent1);
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> adapters, View view, int position, long id) {
                // Long press menu: index 0 opens the record in the main screen's route-search tab;
                // index 1 deletes the record.
                final SearchRecord item = (SearchRecord) listView.getItemAtPosition(position);
                // The row id is copied into a final local so the dialog listener can still use it
                // after this method returns.
                final int rowId = item.id;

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
                                    // NorikaeViewer is opened on tab 0 with EDIT_ROW_ID; CLEAR_TOP
                                    // reuses a viewer already in the task by closing the
                                    // activities above it, and finish closes this list.
                                    Intent viewer = new Intent(HistoryListActivity.this, NorikaeViewer.class);
                                    viewer.putExtra("INITIAL_TAB_INDEX", 0);
                                    viewer.putExtra("EDIT_ROW_ID", rowId);
                                    viewer.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(viewer);
                                    finish();
                                } else if (which == 1) {
                                    String minuteMessage = "minute:" + item.getMinute();
                                    String idMessage = "id:" + rowId;
                                    // The record's HTML file and then its row are deleted. The
                                    // adapter is then refreshed before notifying, so the list
                                    // drops the deleted row.
                                    historyDb.deleteById(rowId);
                                    historyAdapter.reloadCursor();
                                    historyAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                );
                contextMenuBuilder.show();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu items come from R.menu.historylist; their ids are handled in onOptionsItemSelected.
        final MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.historylist, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Closing the adapter's cursor here releases it once the list is gone; the adapter is not
        // used afterwards.
        historyAdapter.cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves the list for the screen it was opened from. Returning true consumes the
        // key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            finish();

            return true ;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Nothing is deleted here; the deletion runs only if the user presses OK in the
            // dialog.
            case R.id.menu_history_del_all: {

                // Both delete options ask for confirmation first. The listeners receive the
                // history and the list to carry out the deletion.
                DeleteAllCancelListener deleteAllCancelListener = new DeleteAllCancelListener();

                ClearHistoryClickListener deleteAllConfirmListener = new ClearHistoryClickListener(historyDb, historyAdapter);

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
                DeleteUnstarredCancelListener unstarredCancelListener = new DeleteUnstarredCancelListener();

                ClearFavoritesClickListener unstarredConfirmListener = new ClearFavoritesClickListener(historyDb, historyAdapter);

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
        // onResume also runs when the list returns from a result or viewer screen, so trimming and
        // reloading happen on every return.
        super.onResume();
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
        // The setting is stored as a numeric string, and an unset value reads as "0". For example
        // "30" gives 30, so trimOldUnstarred(30) runs, while 0 or less skips trimming.
        int pref_savenum = Integer.parseInt(pref.getString(context.getString(R.string.pref_key_savenum), "0"));
        if (pref_savenum > 0) {
            historyDb.trimOldUnstarred(pref_savenum);
        }

        // Trimming runs before the reload, so the reloaded list already reflects it.
        historyAdapter.reloadCursor();
        // notifyDataSetChanged makes the ListView redraw from the refreshed cursor.
        historyAdapter.notifyDataSetChanged();
    }
}
