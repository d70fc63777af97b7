/*
 * Runnable that passes a prepared intent to the fragment's NorikaeViewer activity when it runs.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Intent;

/** Opens a tapped history row in the main screen's single result pane. */
public final class ShowHistoryRowTask implements Runnable {
    public final HistoryListFragment fragment;
    public final Intent intent;

    public ShowHistoryRowTask(HistoryListFragment fragment, Intent intent) {
        this.fragment = fragment;
        this.intent = intent;
    }

    @Override
    public void run() {
        NorikaeViewer viewer = (NorikaeViewer) fragment.getActivity();
        // The fragment may have been detached by run time; then getActivity is null and the row is
        // not opened.
        if (viewer != null) {
            viewer.showResult(intent, false);
        }
    }
}
