/*
 * When the dialog's OK button is pressed, copies its walk-speed choice and its air and highway-bus
 * checkboxes into the owner's options.
 */
package transit.options;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import jp.ne.telriro.ccice.norikae.R;

public final class ChangeTimeConfirmListener implements DialogInterface.OnClickListener {
    public final ChangeTimeOptions owner;
    public final View rootView;

    public ChangeTimeConfirmListener(ChangeTimeOptions owner, View root) {
        this.owner = owner;
        this.rootView = root;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Spinner s = (Spinner) rootView.findViewById(R.id.spinnerChangeTime);
        // The selected item is a label string, which labelValues turns into 1, 2 or 3.
        owner.options.walkSpeed = owner.labelValues.get(s.getSelectedItem());


        CheckBox ap = (CheckBox) rootView.findViewById(R.id.cbAirLine);
        owner.options.useAirPlane = ap.isChecked();

        ap = (CheckBox) rootView.findViewById(R.id.cbHighwayBus);
        owner.options.useHighwayBus = ap.isChecked();
    }
}
