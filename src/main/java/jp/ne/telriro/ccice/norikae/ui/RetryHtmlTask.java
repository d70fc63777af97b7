/*
 * Asks the page again for its full HTML through the HTMLOUT bridge with code 1, so HtmlCheckTask
 * runs once more.
 */
package jp.ne.telriro.ccice.norikae.ui;

public final class RetryHtmlTask implements Runnable {

    public final HtmlCheckTask task;

    public RetryHtmlTask(HtmlCheckTask t) {
        task = t;
    }

    @Override
    public final void run() {
        task.owner.webView.loadUrl("javascript:HTMLOUT.processHTML( 'norikaealert:1:'+'<html>'+" +
                "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
    }
}
