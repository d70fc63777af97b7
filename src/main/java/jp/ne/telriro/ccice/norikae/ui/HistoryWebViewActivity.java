/*
 * Shows a saved result page, given as an HTML string in the "html" extra, in a title-less WebView
 * and keeps it scrolled to the #str1top anchor.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class HistoryWebViewActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WebView webView = new WebView(this);

        // requestWindowFeature must come before setContentView; Android rejects it once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(webView);

        Bundle extras = getIntent().getExtras();
        String baseHtml = extras.getString("html");

        // The files directory is the base URL, so relative references in the HTML resolve to files
        // stored there.
        webView.loadDataWithBaseURL("file://" + getFilesDir().getAbsolutePath() + "/", baseHtml, "text/html", "utf-8", null);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setUserAgentString("Mozilla/5.0 (iPhone; U; CPU like Mac OS X; en) AppleWebKit/420+ (KHTML, like Gecko) Version/3.0 Mobile/1A543a Safari/419.3");
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl("javascript:location.hash='#str1top';");
        webView.setWebViewClient(
                new TopAnchorWebViewClient()
        );
    }

    /**
     * Sets the anchor again after each page load, since the earlier loadUrl call can run before
     * loading completes.
     */
    public final class TopAnchorWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            view.loadUrl("javascript:location.hash='#str1top';");
        }
    }


}
