package com.applovin.exoplayer2.a;

import jp.ne.telriro.ccice.norikae.ui.ResultWebViewFragment;

/**
 * The selector b picks the job. 0 and 1 pass the held object to its own class's handler; any other
 * value treats it as a result web view client.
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
        int kind = this.b;
        Object task = this.c;
        switch (kind) {
            case 0:
                a_2.b0((a_2) task);
                return;
            case 1:
                com.applovin.exoplayer2.ui.d_2.a((com.applovin.exoplayer2.ui.d_2) task);
                return;
            default:
                ResultWebViewFragment.ResultWebViewClient client = (ResultWebViewFragment.ResultWebViewClient) task;
                ResultWebViewFragment fragment = client.outer;
                // Shows the result view first, then sets progress to 100.
                fragment.showResultView();
                ResultWebViewFragment.updateProgress(fragment, 100);
                return;
        }
    }
}
