/*
 * Passes WebView load progress to the fragment. The bar never shows more than 90 from here, so it
 * reaches 100 only through onPageFinished. Past 80, until tabs are shown, the page sends its HTML
 * back with code 5 for countTabs. Past 10 and before 100, AdRemoverTask is posted once per load
 * when its preference is on.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import jp.ne.telriro.ccice.norikae.R;
import app.station.Prefs;

public final class ProgressChromeClient extends WebChromeClient {
    public final ResultWebViewFragment owner;

    public ProgressChromeClient(ResultWebViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProg) {
        ResultWebViewFragment owner = this.owner;
        ProgressBar bar = owner.rootView.findViewById(R.id.ProgressBar01);
        owner.progress = newProg;
        ResultWebViewFragment.updateProgress(owner, Math.min(90, newProg));
        if (newProg > 80 && !owner.tabsShown) {
            view.evaluateJavascript("HTMLOUT.processHTML( 'norikaealert:5:'+'<html>'+"
                    + "document.getElementsByTagName('html')[0].innerHTML+'</html>');", null);
        }
        if (newProg > 10 && newProg != 100 && !owner.adRemoverStarted && Prefs.getBoolean("PREF_KEY_RUN_ADREMOVER", false)) {
            owner.adRemoverStarted = true;
            new Handler().post(new AdRemoverTask(this));
        }
    }
}
