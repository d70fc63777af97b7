/*
 * Adds change-time options to the shared route-search page: once the base view is built, a
 * ChangeTimeOptions object is bound to it, and every new search record comes from those options.
 */
package app.search.time;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ne.telriro.ccice.norikae.R;
import route.SearchRecord;
import transit.options.ChangeTimeOptions;

/** The route-search tab of engine 2 (Jorudan), with its change-time options. */
public class JorudanSearchFragment extends MainSearchFragment {
    public ChangeTimeOptions changeTimeOptions;

    @Override
    public int getLayoutResId() {
        return R.layout.search_main_jorudan;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView and activity are only ready after super.onCreateView, so this must follow it;
        // until it runs, changeTimeOptions is null and createRecord would throw.
        changeTimeOptions = new ChangeTimeOptions(rootView, activity);
        changeTimeOptions.bindDetailButton();
        return rootView;
    }

    @Override
    public SearchRecord createRecord() {
        return changeTimeOptions.newRecord();
    }
}
