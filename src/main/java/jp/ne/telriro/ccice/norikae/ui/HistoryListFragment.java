/*
 * Shows saved route searches in a list backed by HistoryAdapter and HistoryStore. From the list
 * the user can open a record, run it again from the long-press dialog, delete it, or clear many at
 * once. onCreateView stores the activity, store and adapter in public fields. The nested listeners
 * and option-menu dialogs read those fields later, so onCreateView must run before any of them.
 * Every path that changes stored rows ends by reloading the adapter's cursor and calling
 * notifyDataSetChanged. onResume does the same after trimming the history to the saved limit, and
 * onDestroy closes the adapter's cursor.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;
import app.station.HistoryAdapter;
import app.station.HistoryStore;

public class HistoryListFragment extends Fragment {

    /**
     * In the shown code these four fields are assigned only in onCreateView; the nested listeners
     * and dialog callbacks reach the store and adapter through them.
     */
    public FragmentActivity activity;
    public HistoryStore database;
    public HistoryAdapter adapter;
    public View rootView;

    /**
     * Turns a long press on a history row into a two-choice dialog. It keeps the ListView to look
     * up the pressed record, and keeps the fragment so the chosen action can reach its activity,
     * store and adapter.
     */
    public static final class ItemLongClickListener implements OnItemLongClickListener {

        public final ListView listView;
        public final HistoryListFragment fragment;


        public ItemLongClickListener(HistoryListFragment fragment, ListView listView) {
            this.fragment = fragment;
            this.listView = listView;
        }

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // The item at the pressed position is a SearchRecord; its id is the store row id that
            // both dialog actions use.
            SearchRecord record = (SearchRecord) listView.getItemAtPosition(position);
            int rowId = record.id;

            OnClickListener listener = new ItemActionDialogListener(this, rowId, record);
            Builder builder = new ThemedAlertDialogBuilder(fragment.activity);
            builder.setItems(new String[]{"条件を変えて検索", "削除"},listener);
            builder.show();
            // Returning true consumes the long press, so the ordinary item click is not also
            // delivered.
            return true;
        }

        /**
         * Runs the action picked in the long-press dialog. which is the index into the two-item
         * array, so 0 is the first entry and 1 is the second, the delete.
         */
        public static final class ItemActionDialogListener implements OnClickListener {

            public final ItemLongClickListener listener;
            public final int id;
            public final SearchRecord record;

            public ItemActionDialogListener(ItemLongClickListener listener,
                    int id, SearchRecord record) {
                this.listener = listener;
                this.id = id;
                this.record = record;
            }

            @Override
            public final void onClick(DialogInterface dialog, int which) {
                SearchRecord record = this.record;
                int id = this.id;
                ItemLongClickListener itemListener = this.listener;
                if (which == 0) {
                    // The host activity must be a NorikaeViewer or this cast throws. The pager
                    // goes to page 0, then the tabs are rebuilt for this record's engine and row
                    // id.
                    NorikaeViewer viewer = (NorikaeViewer) itemListener.fragment.getActivity();
                    viewer.pager.setCurrentItem(0);
                    viewer.setupTabs(record.engineId, id);
                } else if (which == 1) {
                    record.getMinute();
                    // After the row is removed by id, the cursor is reloaded and the list
                    // notified; without the reload the old cursor would still show the deleted
                    // row.
                    itemListener.fragment.database.deleteById(id);
                    
                    HistoryListFragment fragment = itemListener.fragment;
                    fragment.adapter.reloadCursor();
                    fragment.adapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Inflates the history menu whose delete items onOptionsItemSelected handles; this
        // callback only runs because onCreateView calls setHasOptionsMenu(true).
        super.onCreateOptionsMenu(menu, inflater);
        MenuInflater myInflater = inflater;
        myInflater.inflate(R.menu.historylist, menu);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        rootView = inflater.inflate(R.layout.search_history, null,
                false);
        // activity is set here, before the listeners below can fire; they, the option dialogs and
        // refreshList all read it.
        activity = requireActivity();
        ListView listView = rootView.findViewById(R.id.listViewSearchHistory);
        database = HistoryStore.getInstance(activity);

        adapter = new HistoryAdapter(activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked record's row id and a history-mode flag go into the intent. The
                // intent is handed to ShowHistoryRowTask, which is posted on the view's handler to
                // run 100 ms later rather than at once.
                SearchRecord history = (SearchRecord) parent.getItemAtPosition(position);
                Intent intent = new Intent(activity, NorikaeWebViewFragment.class);
                intent.putExtra("rowId", history.id);
                intent.putExtra("IS_CALLED_FROM_HISTORY_MODE", true);
                getView().getHandler().postDelayed(new ShowHistoryRowTask(HistoryListFragment.this, intent), 100);
            }
        });
        listView.setOnItemLongClickListener(new ItemLongClickListener(this, listView));

        // The compare-mode button and the cancel button receive the same button and panel, so the
        // expand and collapse listeners work on one shared pair. The delete and compare listeners
        // need only the fragment.
        LinearLayout panel = (LinearLayout) rootView.findViewById(R.id.llCompareModeButtons);
        Button btnComparemode = (Button) rootView.findViewById(R.id.btnCompareMode);
        btnComparemode.setOnClickListener(new ExpandHistoryClickListener(this,btnComparemode,panel));
        ((Button) rootView.findViewById(R.id.btnCancel)).setOnClickListener(new CollapseHistoryClickListener(this,btnComparemode,panel));
        ((Button) rootView.findViewById(R.id.btnDelete)).setOnClickListener(new DeleteHistoryClickListener(this));
        ((Button) rootView.findViewById(R.id.btnCompare)).setOnClickListener(new CompareHistoryClickListener(this));
        return rootView;
    }

    @Override
    public void onDestroy() {
        // Closes the adapter's cursor before the fragment is destroyed; this relies on
        // onCreateView having created the adapter.
        adapter.cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each bulk-delete item opens a confirmation dialog. The OK listener gets both the store
        // and the adapter so it can delete and then refresh the list, and cancel has its own
        // listener.
        switch (item.getItemId()) {

            case R.id.menu_history_del_all:
                Builder builder = new ThemedAlertDialogBuilder(activity);
                builder.setTitle("確認");
                builder.setPositiveButton(R.string.ok, new ClearHistoryClickListener(database, adapter));
                builder.setNegativeButton(R.string.cancel, new DeleteAllCancelListener());
                builder.setMessage("全ての検索履歴を削除してよろしいですか？");
                builder.show();

                break;
            case R.id.menu_history_del_without_star:
                Builder b = new ThemedAlertDialogBuilder(activity);
                b.setTitle("確認");
                b.setPositiveButton(R.string.ok, new ClearFavoritesClickListener(database, adapter));
                b.setNegativeButton(R.string.cancel, new DeleteUnstarredCancelListener());
                b.setMessage("お気に入り以外の全ての検索履歴を削除してよろしいですか？");
                b.show();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on every resume shows rows saved, and limit changes made, while this fragment
        // was not visible.
        refreshList();
    }

    public void refreshList() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());

        // The limit is a string preference, and a missing value reads as "0", which skips
        // trimming. For example, "30" passes 30 to trimOldUnstarred before the reload.
        int max = Integer.parseInt(pref.getString(activity.getString(R.string.pref_key_savenum), "0"));
        if (max > 0) {
            database.trimOldUnstarred(max);
        }
        adapter.reloadCursor();
        adapter.notifyDataSetChanged();
    }
}
