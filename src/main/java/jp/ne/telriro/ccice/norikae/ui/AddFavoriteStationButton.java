/*
 * Shows a dialog listing favorite station names and lets the user pick one into a linked
 * AutoCompleteTextView, add a new name, or long-press an entry to reorder or delete it. Each click
 * rebuilds the dialog and reloads stationList from FavoriteStationDao. The helper listener classes
 * reach back through this button's public fields: stationList is the shared in-memory copy they
 * edit, and favoriteStore is where they persist it. setAutoCompleteTextView must be called before
 * the dialog is dismissed or an item is tapped, because both handlers write to sourceTextView.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.util.AttributeSet;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.station.FavoriteStationDao;
import app.station.StationAdapter;
import app.station.StationDbHelper;
import jp.ne.telriro.ccice.norikae.R;

public class AddFavoriteStationButton extends ImageButton implements View.OnClickListener{

    /**
     * Kept for the helper listeners, which build their dialogs, adapters and system services from
     * it.
     */
    public final Context context;
    public AutoCompleteTextView sourceTextView;
    public Dialog favoriteDialog;
    /**
     * Replaced on every open and after each add; the helper listeners always read it through this
     * field, so they see the newest list.
     */
    public ArrayList<String> stationList;
    public FavoriteStationDao favoriteStore;
    public Dialog addStationDialog;//Dialogはclickするたびに生成されるため、生成されたDialogをもつフィールド
    public AutoCompleteTextView editingTextView; //addStationClickListener内で生成された入力欄を保持するためのフィールド

    public Dialog getAddStationDialog() {
        return addStationDialog;
    }

    public Dialog getDialog(){
        return favoriteDialog;
    }

    public AutoCompleteTextView getEdittingAutoCompleteTextView() {
        return editingTextView;
    }

    public AddFavoriteStationButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        setOnClickListener(this);
        favoriteStore= new FavoriteStationDao(context);
    }

    public AddFavoriteStationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnClickListener(this);
        favoriteStore= new FavoriteStationDao(context);
    }

    public AddFavoriteStationButton(Context context) {
        super(context);
        this.context = context;
        setOnClickListener(this);
        favoriteStore= new FavoriteStationDao(context);
    }

    @Override
    public final void onClick(View v) {
        // Reload from storage so the dialog starts from the saved order; any in-memory list from a
        // previous open is dropped.
        stationList= favoriteStore.loadFavorites();

        // ステーションadapter
        final SQLiteDatabase db= StationDbHelper.getInstance(context).getWritableDatabase();
        final StationAdapter stationSuggestAdapter= new StationAdapter(context);
        // The adapter is handed the station database through its public field before it is given
        // to the add-station input.
        stationSuggestAdapter.database=db;

        // ダイアログの生成
        favoriteDialog = new Dialog(context);
        favoriteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        favoriteDialog.setContentView(R.layout.favorite_list);
        final ListView lv_lines= (ListView) favoriteDialog.findViewById(R.id.lvStationList);
        //ダイアログが消える時、Thresholdを1にする。
        favoriteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(@NonNull DialogInterface dialog) {
                // A threshold of 1 lets suggestions appear after one typed character; this runs
                // however the dialog closes, whether by cancel, selection or touching outside.
                sourceTextView.setThreshold(1);
            }
        });
        Button cancel= (Button) favoriteDialog.findViewById(R.id.btnCancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                favoriteDialog.dismiss();
            }
        });

        final ArrayAdapter adapter= new ArrayAdapter<>(context,
                R.layout.favorite_row, stationList);
        lv_lines.setAdapter(adapter);
        //　お気に入りがなにもない場合、テキスト欄を表示する
        lv_lines.setEmptyView(favoriteDialog.findViewById(R.id.tvEmptyView));
        lv_lines.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView lv = (ListView) parent;
                // Copies the tapped favorite into the target field; the dismiss that follows
                // triggers the threshold reset above.
                sourceTextView.setText((CharSequence) lv.getItemAtPosition(position));
                favoriteDialog.dismiss();
            }
        });
        // The long-press handler shares lv_lines so it can rebind the adapter after moving or
        // deleting entries.
        lv_lines.setOnItemLongClickListener(new ItemLongClickListener(this, lv_lines));
        final Button btnAddStation= (Button)favoriteDialog.findViewById(R.id.btnAddFavoriteStation);
        //btnAddStationをクリックすると駅名入力ダイアログが生成される
        btnAddStation.setOnClickListener(new AddStationClickListener(this, stationSuggestAdapter, lv_lines));
        favoriteDialog.show();
    }

    // 何もしない
    public void setOnDissmissListener(final DialogInterface.OnDismissListener l){
    }


    public void setAutoCompleteTextView(final AutoCompleteTextView acTV){
        this.sourceTextView = acTV;
    }
}
