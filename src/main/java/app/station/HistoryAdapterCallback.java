package app.station;

import jp.ne.telriro.ccice.norikae.ui.RouteInfoFragment;

/**
 * One instance per adapter, made in its constructor and passed to every bound row.
 */
public final class HistoryAdapterCallback implements RouteInfoFragment.NorikaeInfoListener {
    public final HistoryAdapter adapter;
    public HistoryAdapterCallback(final HistoryAdapter adapter) {
        this.adapter = adapter;
    }

    /** Reads the rows again, so a changed star shows at once. */
    @Override
    public void refresh() {
        adapter.reloadCursor();
        adapter.notifyDataSetChanged();
    }
}
