/*
 * Checks the page HTML captured through the HTMLOUT bridge and saves the shown search to history.
 * While that HTML lacks a closing body tag and loading has reached 100, it asks the page again
 * through RetryHtmlTask every 500 ms, at most 30 times per fragment. Complete HTML with more than
 * one route tab, on an http or https page, is stored on a copy of the record and handed to
 * SaveResultTask. For YahooTransitSearch the save waits until a page script has returned.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;

import androidx.fragment.app.FragmentActivity;

import route.SearchRecord;
import route.YahooTransitSearch;
import app.station.HistoryStore;

public final class HtmlCheckTask implements Runnable {

    public final ResultWebViewFragment owner;

    public HtmlCheckTask(ResultWebViewFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (!owner.pageHtml.contains("</body>")) {
            if (owner.progress != 100) return;
            // The post-increment tests the old count, so counts 0 to 29 each schedule a retry, 30
            // in all.
            if (owner.jsRetryCount++ < 30)
                new Handler(Looper.getMainLooper()).postDelayed(new RetryHtmlTask(this), 500);
            return;
        }
        String html = owner.pageHtml;
        final FragmentActivity activity = owner.getActivity();
        if (activity == null) return;
        synchronized (activity) {
            Context appContext = owner.getActivity().getApplicationContext();
            // Nothing is saved unless countTabs finds at least two route tabs. The same call also
            // makes those tabs visible.
            if (owner.countTabs(html) > 1) {
                // 取得した結果を履歴に保存する
                if (owner.currentUrl.startsWith("http:") || owner.currentUrl.startsWith("https:")) {
                    HistoryStore store = HistoryStore.getInstance(appContext);
                    SearchRecord result = owner.result.copyRecord();
                    String url = owner.currentUrl;
                    // The full HTML becomes the label of both the copy and the shown record.
                    result.label = html;
                    owner.result.label = html;
                    if (result.isResultPage(url, html)) {
                        int scrollY = owner.webView.getScrollY();
                        result.url = url;
                        result.parseUrl();
                        SaveResultTask callback = new SaveResultTask(this, result, store);
                        if (result instanceof YahooTransitSearch) {
                            ValueCallback<String> f = new ScriptResultCallback(callback);
                            owner.webView.evaluateJavascript("try{" +
                                    " document.getElementsByClassName('route')[0].getElementsByTagName('strong')[1].innerHTML" +
                                    " }catch( e){ " +
                                    "}", f);
                        } else {
                            callback.run();
                        }
                    }
                }
            }
        }
    }
}
