/*
 * Adds the typed station to the favorites, saves the list, then reloads it and rebinds the
 * favorites ListView with a fresh adapter.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import jp.ne.telriro.ccice.norikae.R;

public final class AddStationConfirmListener implements DialogInterface.OnClickListener {

    public final AddStationClickListener listener;
    public final AutoCompleteTextView input;

    public AddStationConfirmListener(AddStationClickListener addStationClickListener, AutoCompleteTextView newLineInput) {
        this.listener = addStationClickListener;
        this.input = newLineInput;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Concatenating with "" turns the Editable into a String; an empty field yields "" and is
        // added as is, and duplicates are not checked.
        final String inputStr= input.getText()+"";

        listener.outerListener.stationList.add(inputStr);
        listener.outerListener.favoriteStore.saveFavorites(listener.outerListener.stationList);

        //Adapterをセットしなおしてる。
        listener.outerListener.stationList=listener.outerListener.favoriteStore.loadFavorites();
        final ArrayAdapter adapter= new ArrayAdapter<>(listener.outerListener.context,
                R.layout.favorite_row, listener.outerListener.stationList);
        listener.lv_stationSet.setAdapter(adapter);

    }
}
