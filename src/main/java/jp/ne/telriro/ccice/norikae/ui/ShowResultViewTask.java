/*
 * Runnable holding a result web view client; when run, it asks the client's owner fragment to
 * finish the page load.
 */
package jp.ne.telriro.ccice.norikae.ui;

/**
 * The delayed last step of a result page's load, run for its result web view client.
 */
public final class ShowResultViewTask implements Runnable {
    public final ResultWebViewFragment.ResultWebViewClient client;

    public ShowResultViewTask(ResultWebViewFragment.ResultWebViewClient client) {
        this.client = client;
    }

    @Override
    public final void run() {
        // The owner is fetched when the task runs, not when it is made.
        ResultWebViewFragment fragment = client.getOwner();
        // Shows the result view first, then sets progress to 100.
        fragment.showResultView();
        ResultWebViewFragment.updateProgress(fragment, 100);
    }
}
