/*
 * Handles a long press on a favorite by opening a small popup with up, down and delete buttons for
 * that station. Each button listener holds this object to reach the owning
 * AddFavoriteStationButton and the ListView. refreshAdapter rebinds the view after they change
 * stationList, and dismissing the popup saves the list.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import jp.ne.telriro.ccice.norikae.R;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    public final AddFavoriteStationButton addStationBtn;
    public final ListView lv_lines;

    public ItemLongClickListener(AddFavoriteStationButton addStation, ListView lv_lines) {
        addStationBtn= addStation;
        this.lv_lines= lv_lines;
    }

    /**
     * Builds a new ArrayAdapter over the button's current stationList each time, so it picks up a
     * list that was replaced after an add.
     */
    public static void refreshAdapter(ItemLongClickListener l_) {
        final ArrayAdapter adapter= new ArrayAdapter<>(l_.addStationBtn.context,
                R.layout.favorite_row, l_.addStationBtn.stationList);
        l_.lv_lines.setAdapter(adapter);
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        ListView lv = (ListView)parent;
        final Dialog upDownDialog= new Dialog(addStationBtn.context);
        upDownDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        upDownDialog.setContentView(R.layout.updown);
        upDownDialog.setOnDismissListener(new ResetBackgroundListener(view));
        // The name is passed on instead of the position; the move listeners look it up with
        // indexOf on each click, so repeated presses keep moving the same station.
        final String stationName= (String)lv.getItemAtPosition(position);
        final ImageButton btnUp= (ImageButton) upDownDialog.findViewById(R.id.btnUp);
        btnUp.setOnClickListener(new MoveUpClickListener(this, stationName));
        final ImageButton btnDown= (ImageButton) upDownDialog.findViewById(R.id.btnDown);
        btnDown.setOnClickListener(new MoveDownClickListener(this, stationName));
        final ImageButton btnDelete= (ImageButton) upDownDialog.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new DeleteClickListener(this, stationName, upDownDialog));

        // Saving on dismiss covers every move and deletion made while the popup was open.
        upDownDialog.setOnDismissListener(new SaveOnDismissListener(this));

        final WindowManager.LayoutParams attributes = upDownDialog.getWindow().getAttributes();
        // The popup sits at the right edge with an x offset of -50 pixels, and the dim is cleared
        // so the list stays visible while it is reordered.
        attributes.gravity= Gravity.RIGHT;
        attributes.x= -50;
        upDownDialog.getWindow().setAttributes(attributes);
        upDownDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        upDownDialog.show();
        // Returning true consumes the long press, so the normal item click does not also fire.
        return true;
    }
}
