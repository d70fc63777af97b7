/*
 * Sets up the detail-options button of a route search form and keeps its choices in one
 * YahooTransitSearch. bindDetailButton builds two label lists with forward and reverse value maps
 * and loads prefs from the saved engine-1 record or from defaults. It then makes the button open a
 * dialog preset from prefs, whose OK hands the dialog view to SearchConfirmListener to write the
 * choices back. newRecord copies prefs into a new record but takes the Shinkansen choice from the
 * form itself. bindDetailButton must run first, or prefs is null.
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

import route.SearchRecord;
import route.YahooTransitSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.ui.ThemedAlertDialogBuilder;

public final class SearchOptions {
    public final Activity activity;
    public final View rootView;
    /**
     * Current choices: the dialog reads them when it opens, and SearchConfirmListener writes them
     * on OK.
     */
    public YahooTransitSearch prefs;

    /**
     * Spinner labels in the order shown, so a label's index is its spinner position.
     */
    public ArrayList<String> displayLabels;
    public ArrayList<String> walkSpeedLabels;

    /**
     * Label-to-value maps. The reverse maps below turn a stored value back into its label for
     * preselecting the spinners.
     */
    public HashMap<String, Integer> displaySortValues;
    public HashMap<String, Integer> walkSpeedValues;

    public HashMap<Integer, String> displaySortLabels;
    public HashMap<Integer, String> walkSpeedLabelsByValue;

    public SearchOptions(View root, FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
        this.rootView = root;
    }

    public final void bindDetailButton() {

        this.displayLabels = new ArrayList<String>();

        final Context context = this.activity;
        this.displayLabels.add((String) context.getText(R.string.label_display_sort_time));
        this.displayLabels.add((String) context.getText(R.string.label_display_sort_fare));
        this.displayLabels.add((String) context.getText(R.string.label_display_sort_change));

        // Values follow list order (time 0, fare 1, change 2), so each value equals its label's
        // index.
        this.displaySortValues = new HashMap<String, Integer>();
        this.displaySortValues.put((String) context.getText(R.string.label_display_sort_time), 0);
        this.displaySortValues.put((String) context.getText(R.string.label_display_sort_fare), 1);
        this.displaySortValues.put((String) context.getText(R.string.label_display_sort_change), 2);

        this.walkSpeedLabels = new ArrayList<String>();
        this.walkSpeedLabels.add((String) context.getText(R.string.label_walkspeed_most_slow));
        this.walkSpeedLabels.add((String) context.getText(R.string.label_walkspeed_bit_slow));
        this.walkSpeedLabels.add((String) context.getText(R.string.label_walkspeed_noraml));
        this.walkSpeedLabels.add((String) context.getText(R.string.label_walkspeed_fast));

        // Walk-speed values run opposite to list order: index 0, most slow, is 4, and index 3,
        // fast, is 1.
        this.walkSpeedValues = new HashMap<String, Integer>();
        this.walkSpeedValues.put((String) context.getText(R.string.label_walkspeed_most_slow), 4); // 最も遅い
        this.walkSpeedValues.put((String) context.getText(R.string.label_walkspeed_bit_slow), 3); // やや遅い
        this.walkSpeedValues.put((String) context.getText(R.string.label_walkspeed_noraml), 2); // 普通
        this.walkSpeedValues.put((String) context.getText(R.string.label_walkspeed_fast), 1); // 速い

        prefs = new YahooTransitSearch();

        HistoryStore inst = HistoryStore.getInstance(context.getApplicationContext());
        SearchRecord r;
        // Only a saved record whose engineId is 1 is copied; in any other case the defaults below
        // apply.
        if ((r = inst.findByEngineId(1)) != null &&
                r.engineId == 1) {
            copySettings((YahooTransitSearch) r);
        } else {
            //初期値
            prefs.walkSpeed = 2;  // 普通
            prefs.useAirPlane = true;
            prefs.useFerry = true;
            prefs.useHighwayBus = true;
            prefs.useLocalBus = true;
            // The defaults also set Shinkansen and express, which the dialog neither shows nor
            // changes.
            prefs.useShinkansen = true;
            prefs.useExpress = 1;
        }

        // 比較用に逆引きのMapを作っておく
        this.displaySortLabels = new HashMap<Integer, String>();
        for (Map.Entry<String, Integer> e : displaySortValues.entrySet()) {
            displaySortLabels.put(e.getValue(), e.getKey());
        }
        this.walkSpeedLabelsByValue = new HashMap<Integer, String>();
        for (Map.Entry<String, Integer> e : walkSpeedValues.entrySet()) {
            walkSpeedLabelsByValue.put(e.getValue(), e.getKey());
        }

        Button detailOptionButton = (Button) this.rootView.findViewById(R.id.btnDetailOption);
        detailOptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Context context = activity;

                LayoutInflater li =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated anew on each click, so every dialog and its listener work on their own
                // widgets.
                final View alertView = li.inflate(R.layout.dialog_y_settings, null);

                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item);
                for (String label : displayLabels) {
                    adapter.add(label);
                }

                Spinner s = (Spinner) alertView.findViewById(R.id.spinnerDisplaySort);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s.setAdapter(adapter);

                // A second adapter is needed because each spinner gets its own label list.
                adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item);
                for (String label : walkSpeedLabels) {
                    adapter.add(label);
                }

                s = (Spinner) alertView.findViewById(R.id.spinnerWalkSpeed);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                s.setAdapter(adapter);

                AlertDialog.Builder ad = new ThemedAlertDialogBuilder(context);
                ad.setView(alertView);
                ad.setTitle(R.string.OtherSettings);
                // The listener holds this dialog's view, so OK reads the widgets the user just
                // changed. The negative button only closes the dialog.
                ad.setPositiveButton("OK", new SearchConfirmListener(SearchOptions.this, alertView));
                ad.setNegativeButton("キャンセル", null);

                // displaySort 1 maps to the fare label at index 1. A value with no label gives
                // indexOf(null), which is -1.
                int cur = displayLabels.indexOf(displaySortLabels.get(prefs.displaySort));
                Spinner spinner = (Spinner) alertView.findViewById(R.id.spinnerDisplaySort);
                spinner.setSelection(cur);

                // walkSpeed 2 maps to the normal label, which sits at index 2 of walkSpeedLabels,
                // not index 1 as the value might suggest.
                cur = walkSpeedLabels.indexOf(walkSpeedLabelsByValue.get(prefs.walkSpeed));
                spinner = (Spinner) alertView.findViewById(R.id.spinnerWalkSpeed);
                spinner.setSelection(cur);

                CheckBox ap = (CheckBox) alertView.findViewById(R.id.cbAirLine);
                ap.setChecked(prefs.useAirPlane);

                ap = (CheckBox) alertView.findViewById(R.id.cbHighwayBus);
                ap.setChecked(prefs.useHighwayBus);

                ap = (CheckBox) alertView.findViewById(R.id.cbLocalBus);
                ap.setChecked(prefs.useLocalBus);

                ap = (CheckBox) alertView.findViewById(R.id.cbFerry);
                ap.setChecked(prefs.useFerry);

                ad.create().show();
            }
        });
    }

    /** A new record that carries the chosen options and the form's Shinkansen choice. */
    public final YahooTransitSearch newRecord() {
        YahooTransitSearch record = new YahooTransitSearch();
        record.walkSpeed = prefs.walkSpeed;
        record.displaySort = prefs.displaySort;
        record.useAirPlane = prefs.useAirPlane;
        record.useHighwayBus = prefs.useHighwayBus;
        record.useLocalBus = prefs.useLocalBus;
        record.useFerry = prefs.useFerry;
        // Shinkansen comes from the form's checkbox in rootView, not from prefs, so the record
        // reflects what is on screen when this is called.
        record.useShinkansen = ((CheckBox) rootView.findViewById(R.id.cbShinkansen)).isChecked();
        return record;
    }

    /**
     * Overwrites eight fields in place and keeps the same prefs object, so prefs must already
     * exist and the listener keeps writing to it.
     */
    public final void copySettings(YahooTransitSearch r) {
        prefs.useAirPlane = r.useAirPlane;
        prefs.useFerry = r.useFerry;
        prefs.useHighwayBus = r.useHighwayBus;
        prefs.useLocalBus = r.useLocalBus;
        prefs.walkSpeed = r.walkSpeed;
        prefs.useShinkansen = r.useShinkansen;
        prefs.displaySort = r.displaySort;
        prefs.useExpress = r.useExpress;
    }

}
