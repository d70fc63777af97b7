/*
 * Enters the history list's selection mode by setting the adapter's flag and redrawing, so rows
 * are drawn in that mode. It then hides the button and shows the layout passed in as showLayout.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import app.station.HistoryAdapter;

public final class ExpandHistoryClickListener implements View.OnClickListener {
    public final HistoryListFragment fragment;
    public final Button hideButton;
    public final LinearLayout showLayout;

    public ExpandHistoryClickListener(HistoryListFragment fragment, Button hideButton, LinearLayout showLayout) {
        this.fragment = fragment;
        this.hideButton = hideButton;
        this.showLayout = showLayout;
    }
    @Override
    public void onClick(View view) {
        HistoryAdapter hidden = fragment.adapter;
        // The selected set is left as it is here; CollapseHistoryClickListener empties it when the
        // mode is left.
        hidden.selectionMode = true;
        hidden.notifyDataSetChanged();

        hideButton.setVisibility(View.GONE);
        showLayout.setVisibility(View.VISIBLE);
    }
}
