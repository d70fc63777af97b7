/*
 * Button handler for the result fragment's error alert; it hands the retry to the fragment's host,
 * which converts, saves and shows the record.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.DialogInterface;

/** "はい" on the load-error alert: searches the shown record again on the other engine. */
public final class RetryAlertClickListener implements DialogInterface.OnClickListener {
    public final ResultWebViewFragment fragment;

    public RetryAlertClickListener(ResultWebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.host().switchEngine();
    }
}
