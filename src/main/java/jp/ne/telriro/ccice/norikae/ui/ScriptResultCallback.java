/*
 * Ignores the value returned by the evaluated page script and runs the given SaveResultTask once
 * that script has finished.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.webkit.ValueCallback;

public final class ScriptResultCallback implements ValueCallback<String> {

    public final Runnable callback;

    public ScriptResultCallback(SaveResultTask callback) {
        this.callback = callback;
    }

    @Override
    public final void onReceiveValue(String value) {
        callback.run();
    }
}
