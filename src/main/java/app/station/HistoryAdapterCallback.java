package app.station;

import jp.ne.telriro.ccice.norikae.ui.NorikaeInfoFragment;

/**
 * One instance per adapter, made in its constructor and passed to every bound row.
 */
public final class HistoryAdapterCallback implements NorikaeInfoFragment.NorikaeInfoListener {
    public final HistoryAdapter adapter;
    public HistoryAdapterCallback(final HistoryAdapter adapter) {
        this.adapter = adapter;
    }
}
