/*
 * When a suggestion row is tapped, copies that row's text into the field and closes the dropdown.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

public final class StationSuggestItemClickListener implements AdapterView.OnItemClickListener {
    public final AutoCompleteTextEditWithDelButton button;
    public StationSuggestItemClickListener(AutoCompleteTextEditWithDelButton button){this.button = button;}
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Each suggestion row view must be a TextView; any other view fails the cast.
        button.getEditText().setText(((TextView)view).getText());
        button.getEditText().dismissDropDown();
    }
}
