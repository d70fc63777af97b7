package com.applovin.exoplayer2.b;

import android.content.Intent;

import jp.ne.telriro.ccice.norikae.ui.HistoryListFragment;
import jp.ne.telriro.ccice.norikae.ui.NorikaeViewer;

/** Opens a tapped history row in the main screen's single result pane. */
public final class j0_2 implements Runnable {
    public final HistoryListFragment fragment;
    public final Intent intent;
    public final int kind;

    public j0_2(HistoryListFragment fragment, Intent intent, int kind) {
        this.fragment = fragment;
        this.intent = intent;
        this.kind = kind;
    }

    @Override
    public void run() {
        NorikaeViewer viewer = (NorikaeViewer) fragment.getActivity();
        if (viewer != null) {
            viewer.showResult(intent, false);
        }
    }
}
