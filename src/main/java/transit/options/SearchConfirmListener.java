/*
 * When OK is pressed, writes the search dialog's choices into the owner's prefs. Both spinners go
 * through their label maps, then the air, highway-bus, local-bus and ferry checkboxes are read.
 */
package transit.options;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import jp.ne.telriro.ccice.norikae.R;

public final class SearchConfirmListener implements DialogInterface.OnClickListener {
    public final SearchOptions owner;
    public final View rootView;

    public SearchConfirmListener(SearchOptions options, View root) {
        this.owner = options;
        this.rootView = root;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        Spinner s = (Spinner) rootView.findViewById(R.id.spinnerWalkSpeed);
        // The selected label maps to a walk speed from 1, fast, to 4, slowest.
        owner.prefs.walkSpeed = owner.walkSpeedValues.get(s.getSelectedItem());


        s = (Spinner) rootView.findViewById(R.id.spinnerDisplaySort);
        // Display-sort labels map to 0 for time, 1 for fare and 2 for changes.
        owner.prefs.displaySort = owner.displaySortValues.get(s.getSelectedItem());


        CheckBox ap = (CheckBox) rootView.findViewById(R.id.cbAirLine);
        owner.prefs.useAirPlane = ap.isChecked();

        ap = (CheckBox) rootView.findViewById(R.id.cbHighwayBus);
        owner.prefs.useHighwayBus = ap.isChecked();

        ap = (CheckBox) rootView.findViewById(R.id.cbLocalBus);
        owner.prefs.useLocalBus = ap.isChecked();

        ap = (CheckBox) rootView.findViewById(R.id.cbFerry);
        owner.prefs.useFerry = ap.isChecked();
    }
}
