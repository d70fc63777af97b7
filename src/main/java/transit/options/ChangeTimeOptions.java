/*
 * Sets up the detail-options button of a route search form and keeps the chosen options in one
 * JorudanSearch. bindDetailButton builds the labels and their values and fills options from the
 * saved engine-2 record or from defaults. It then wires the button to open a dialog preset from
 * options, whose OK hands the dialog view to ChangeTimeConfirmListener to write the choices back.
 * bindDetailButton must run before newRecord or copySettings, since options is null until it does.
 */
package transit.options;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import app.station.HistoryStore;

import route.JorudanSearch;
import route.SearchRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.ThemedAlertDialogBuilder;

public final class ChangeTimeOptions {
    public final Activity activity;
    public final View rootView;
    public JorudanSearch options;

    /**
     * Spinner labels in display order: index 0 is short, 1 normal and 2 long.
     */
    public ArrayList<String> labels;

    /**
     * Maps each label to its walkSpeed value, 1 to 3. The labels must be distinct strings to stay
     * separate keys.
     */
    public HashMap<String, Integer> labelValues;

    public HashMap<Integer, String> valueLabels;

    public ChangeTimeOptions(View root, FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
        this.rootView = root;
    }

    public final void bindDetailButton() {

        this.labels = new ArrayList<String>();

        final Context context = activity;
        // These casts need plain, unstyled string resources, since getText returns a CharSequence.
        this.labels.add((String) context.getText(R.string.label_changetime_short));
        this.labels.add((String) context.getText(R.string.label_changetime_normal));
        this.labels.add((String) context.getText(R.string.label_changetime_long));

        this.labelValues = new HashMap<String, Integer>();
        this.labelValues.put((String) context.getText(R.string.label_changetime_short), 1);
        this.labelValues.put((String) context.getText(R.string.label_changetime_normal), 2);
        this.labelValues.put((String) context.getText(R.string.label_changetime_long), 3);

        // Created before copySettings runs, because copySettings writes into this object.
        options = new JorudanSearch();

        HistoryStore inst = HistoryStore.getInstance(context.getApplicationContext());
        SearchRecord r;
        // A saved record is used only if one exists and its engineId is 2; otherwise the defaults
        // below apply.
        if ((r = inst.findByEngineId(2)) != null &&
                r.engineId == 2) {
            copySettings((JorudanSearch) r);
        } else {
            //初期値
            options.walkSpeed = 2;  // 普通
            options.useAirPlane = true;
            options.useHighwayBus = true;
        }

        // 比較用に逆引きのMapを作っておく
        valueLabels = new HashMap<Integer, String>();
        for (Map.Entry<String, Integer> e : labelValues.entrySet()) {
            valueLabels.put(e.getValue(), e.getKey());
        }

        Button detailOptionButton = (Button) rootView.findViewById(R.id.btnDetailOption);

        detailOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = activity;

                LayoutInflater li =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh dialog view is inflated on every click, so each dialog and its listener
                // see only their own widgets.
                final View alertView = li.inflate(R.layout.dialog_j_settings, null);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item);
                for (String label : labels) {
                    adapter.add(label);
                }

                Spinner s = (Spinner) alertView.findViewById(R.id.spinnerChangeTime);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s.setAdapter(adapter);

                AlertDialog.Builder ad = new ThemedAlertDialogBuilder(context);
                ad.setView(alertView);
                ad.setPositiveButton("OK", new ChangeTimeConfirmListener(ChangeTimeOptions.this, alertView));
                ad.setNegativeButton("キャンセル", null);

                // Goes from value to label to index: walkSpeed 2 gives the normal label at index
                // 1. A value outside 1 to 3 gives a null label and index -1.
                int cur = labels.indexOf(valueLabels.get(options.walkSpeed));

                Spinner spinner = (Spinner) alertView.findViewById(R.id.spinnerChangeTime);
                spinner.setSelection(cur);


                CheckBox cb = (CheckBox) alertView.findViewById(R.id.cbAirLine);
                cb.setChecked(options.useAirPlane);

                cb = (CheckBox) alertView.findViewById(R.id.cbHighwayBus);
                cb.setChecked(options.useHighwayBus);

                ad.create().show();
            }
        });
    }


    /** Takes a saved record's options: the dialog's three and its sort and express choice. */
    public final void copySettings(JorudanSearch jOpt) {
        // Overwrites fields in place rather than replacing the object, so the confirm listener
        // keeps writing to the same instance.
        options.useAirPlane = jOpt.useAirPlane;
        options.useHighwayBus = jOpt.useHighwayBus;
        options.walkSpeed = jOpt.walkSpeed;
        options.displaySort = jOpt.displaySort;
        options.useExpress = jOpt.useExpress;
    }

    /** A new record that carries the chosen options. */
    public final JorudanSearch newRecord() {
        // The fields are copied into a separate object, so later dialog edits do not change the
        // returned record.
        JorudanSearch record = new JorudanSearch();
        record.walkSpeed = options.walkSpeed;
        record.displaySort = options.displaySort;
        record.useAirPlane = options.useAirPlane;
        record.useHighwayBus = options.useHighwayBus;
        return record;
    }
}
