/*
 * Supplies the tab's layout and turns its options section into a ChangeTimeOptions, which both
 * wires the detail button and builds the search record.
 */
package multi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.multisearch.BaseMultiSearchFragment;
import route.SearchRecord;
import transit.options.ChangeTimeOptions;

/** The multiple-route search tab of engine 2 (Jorudan). */
public class JorudanMultiSearchFragment extends BaseMultiSearchFragment {
    public ChangeTimeOptions changeTimeOptions;

    @Override
    public int getLayoutResId() {
        return R.layout.multi_search_jorudan;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The superclass call must come first: rootView and activity are read right after it, and
        // rootView is returned instead of the call's own result.
        super.onCreateView(inflater, container, savedInstanceState);
        changeTimeOptions = new ChangeTimeOptions(rootView, activity);
        changeTimeOptions.bindDetailButton();
        return rootView;
    }

    @Override
    public SearchRecord createQuery() {
        // changeTimeOptions is null until onCreateView has run, so calling this earlier throws.
        return changeTimeOptions.newRecord();
    }
}
