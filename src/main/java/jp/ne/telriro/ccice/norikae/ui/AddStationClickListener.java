/*
 * Opens an input dialog with station-name suggestions for adding a favorite, records the dialog
 * and its input on the owning button, and wires OK to AddStationConfirmListener.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import app.station.StationAdapter;

public final class AddStationClickListener implements View.OnClickListener {
    public final AddFavoriteStationButton outerListener;
    public final StationAdapter stationSuggestAdapter;
    public final ListView lv_stationSet;

    public AddStationClickListener(AddFavoriteStationButton outerListener,
                                   StationAdapter stationSuggestAdapter, ListView lv_lines) {
        this.outerListener = outerListener;
        this.stationSuggestAdapter = stationSuggestAdapter;
        lv_stationSet = lv_lines;
    }

    @Override
    public final void onClick(View v) {
        final AlertDialog.Builder builder= new ThemedAlertDialogBuilder(outerListener.context);
        builder.setTitle("追加する駅名を入力して下さい");
        final AutoCompleteTextView newLineTv= new AutoCompleteTextView(outerListener.context);

        //INFO アダプタをセットすることで補完する際の候補が出てくる。
        outerListener.editingTextView=newLineTv;
        newLineTv.setAdapter(stationSuggestAdapter);

        builder.setView(newLineTv);
        builder.setPositiveButton("OK", new AddStationConfirmListener(this, newLineTv));
        builder.setNegativeButton("キャンセル", null);

        final AlertDialog dialog= builder.create();
        dialog.show();
        // Stored after show, so getAddStationDialog returns the dialog currently on screen.
        outerListener.addStationDialog=dialog;

        //フォーカス時にソフトキーボードを表示する
        newLineTv.setOnFocusChangeListener(new FocusSoftInputListener(dialog));
        outerListener.editingTextView.requestFocus();
    }
}
