package jp.ne.telriro.ccice.norikae.ui;

import android.content.Intent;

/** Opens a tapped history row in the main screen's single result pane. */
public final class ShowHistoryRowTask implements Runnable {
    public final HistoryListFragment fragment;
    public final Intent intent;
    public final int kind;

    public ShowHistoryRowTask(HistoryListFragment fragment, Intent intent, int kind) {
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
