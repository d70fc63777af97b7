/*
 * Puts SearchOptions on the shared search page: once the base view exists they are bound to it,
 * new records are taken from them, and applying a supplied record also sets the Shinkansen box.
 */
package app.search.time;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;
import route.YahooTransitSearch;
import transit.options.SearchOptions;

/** The route-search page of engine 1 (Yahoo): its detail options and the Shinkansen choice. */
public abstract class SecondarySearchFragment extends MainSearchFragment {
    public SearchOptions searchOptions;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        searchOptions = new SearchOptions(rootView, activity);
        searchOptions.bindDetailButton();
        return rootView;
    }

    @Override
    public void onSearchParamsReady(SearchRecord record) {
        super.onSearchParamsReady(record);
        // Only YahooTransitSearch carries useShinkansen, so any other record type leaves the box
        // unchanged.
        if (record instanceof YahooTransitSearch) {
            ((CheckBox) rootView.findViewById(R.id.cbShinkansen)).setChecked(((YahooTransitSearch) record).useShinkansen);
        }
    }

    @Override
    public SearchRecord createRecord() {
        return searchOptions.newRecord();
    }
}
