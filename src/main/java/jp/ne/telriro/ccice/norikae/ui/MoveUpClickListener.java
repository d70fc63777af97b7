/*
 * Moves one favorite one place up in the in-memory list and rebinds the ListView, vibrating
 * briefly on every press; storage is updated when the popup is dismissed.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

public final class MoveUpClickListener implements View.OnClickListener {

    public final ItemLongClickListener listener;
    public final String stationName;

    public MoveUpClickListener(ItemLongClickListener listener, String station) {
        this.listener = listener;
        this.stationName = station;
    }

    @Override
    public final void onClick(View v) {
        final int index= listener.addStationBtn.stationList.indexOf(stationName);
        //先頭でない場合のみ1つ上に移動する。
        if (0 < index) {
            final String item= stationName;
            listener.addStationBtn.stationList.remove(index);
            listener.addStationBtn.stationList.add(index - 1, item);
            ItemLongClickListener.refreshAdapter(listener);
        }
        final Vibrator vib= (Vibrator) listener.addStationBtn.context.getSystemService(Context.VIBRATOR_SERVICE);

        vib.vibrate(10);
    }
}
