package com.applovin.exoplayer2.a;

import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;

/**
 * The delayed last step of a result page's load: the held object is its result web view client.
 */
public final class j0_2 implements Runnable {
    public final int b;
    public final Object c;

    public j0_2(Object obj, int i) {
        this.b = i;
        this.c = obj;
    }

    @Override
    public final void run() {
        Object task = this.c;
        ResultWebViewFragment.ResultWebViewClient client = (ResultWebViewFragment.ResultWebViewClient) task;
        ResultWebViewFragment fragment = client.getOwner();
        // Shows the result view first, then sets progress to 100.
        fragment.showResultView();
        ResultWebViewFragment.updateProgress(fragment, 100);
    }
}
