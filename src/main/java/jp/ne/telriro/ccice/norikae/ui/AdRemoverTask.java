/*
 * Runs ad-removal script snippets inside the result WebView. ProgressChromeClient posts it once
 * per page load when the ad-remover preference is on. Rule texts of kind 1 are collected only
 * while the shown record's engineId is 1, and each distinct text is then scheduled seven times
 * inside the page.
 */
package jp.ne.telriro.ccice.norikae.ui;

import java.util.HashSet;

import common.AdRule;

public final class AdRemoverTask implements Runnable {
    public final ProgressChromeClient chromeClient;

    public AdRemoverTask(ProgressChromeClient chromeClient) {
        this.chromeClient = chromeClient;
    }

    @Override
    public final void run() {
        // A set, so rules that repeat the same text are scheduled only once.
        HashSet<String> tasks = new HashSet<>();
        ResultWebViewFragment owner = chromeClient.owner;
        for (AdRule rule : owner.getAdRules()) {
            if (rule.kind == 1 && owner.result.engineId == 1) {
                tasks.add(rule.text);
            }
        }
        for (String task : tasks) {
            // onDestroy sets webView to null, so scheduling stops if the fragment was destroyed
            // meanwhile.
            if (owner.webView == null) break;
            // Each copy wraps the text in a try/catch, so an error stays inside the page, and runs
            // it after 0.5, 1, 2, 3, 4, 5 and 10 seconds.
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 500);", null);
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 1000);", null);
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 2000);", null);
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 3000);", null);
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 4000);", null);
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 5000);", null);
            owner.webView.evaluateJavascript("var f = function(){ try{ " + task + "}catch( e){;}}; setTimeout(f, 10000);", null);
        }
    }
}
