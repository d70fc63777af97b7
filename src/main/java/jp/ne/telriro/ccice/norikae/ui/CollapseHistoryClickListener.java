/*
 * Leaves the history list's selection mode by clearing the adapter's mode flag and its set of
 * selected items, then redrawing the list. It then shows the button and hides the layout passed
 * in, which reverses what ExpandHistoryClickListener does.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.station.HistoryAdapter;

public final class CollapseHistoryClickListener implements View.OnClickListener {
    public final HistoryListFragment fragment;
    public final Button showButton;
    public final LinearLayout hideLayout;

    public CollapseHistoryClickListener(HistoryListFragment fragment, Button show, LinearLayout hide){

        this.fragment = fragment;
        this.showButton = show;
        this.hideLayout = hide;
    }
    @Override
    public void onClick(View view) {
        HistoryAdapter hidden = fragment.adapter;
        hidden.selectionMode = false;
        // The selection is emptied as well, so entering selection mode again starts with nothing
        // marked.
        hidden.selected.clear();
        fragment.adapter.notifyDataSetChanged();

        showButton.setVisibility(View.VISIBLE);
        hideLayout.setVisibility(View.GONE);
    }
}
