/*
 * Shows one stored route search result in a WebView, with up to four route tabs, a compact
 * RouteInfoFragment header and previous/next arrows. onCreateView reads the record for its history
 * row and either loads its URL or shows its saved HTML file. ResultWebViewClient keeps a back
 * stack of visited pages and intercepts links to block them, rewrite them, open maps or reuse
 * saved results. ProgressChromeClient and the HTMLOUT bridge send page HTML back to countTabs and
 * HtmlCheckTask. The public fields are state shared with those helper classes, and most per-page
 * flags are reset in onPageStarted.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import common.AdRule;
import common.AdRules;
import config.RemoteConfig;
import app.holiday.KanaUtils;
import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.multisearch.MultiWebViewFragment;
import route.Coordinate;
import route.JorudanSearch;
import route.SearchRecord;
import route.StationMapLoader;
import route.YahooTransitSearch;
import app.station.HistoryStore;
import app.station.Prefs;

public class ResultWebViewFragment extends Fragment {
    public LinearLayout tabLayout;
    public ResultTabView tab1;
    public ResultTabView tab2;
    public ResultTabView tab3;
    public ResultTabView tab4;
    /**
     * When true, the WebView prefers cached copies over the network until a link resets the cache
     * mode.
     */
    public boolean calledFromHistory;
    /**
     * Set to true in onCreateView right before it is tested, so the settings button is added every
     * time the view is created.
     */
    public boolean firstCreate;
    /**
     * History row of the shown record, read from the arguments or from saved state.
     */
    public int rowId;
    /**
     * Once true, updateProgress ignores further values until onPageStarted clears it.
     */
    public boolean progressDone;
    public ViewFlipper viewFlipper;
    public RouteInfoFragment infoFragment;
    public View rootView;
    /**
     * Record read from HistoryStore for rowId. Its engineId and subclass choose the user agent,
     * zoom, menu items and link handling.
     */
    public SearchRecord result;
    /**
     * Last value from onProgressChanged. HtmlCheckTask retries only when it is 100.
     */
    public int progress;
    public Handler handler;
    /**
     * Starts as the record's URL and is replaced in onPageFinished before the page HTML is
     * requested.
     */
    public String currentUrl = "";
    /**
     * HTML last reported with code 1. It is emptied on every page start and forced load, so
     * HtmlCheckTask never checks an earlier page.
     */
    public String pageHtml = "";
    public WebView webView = null;
    /**
     * True once the current page's HTML has been requested. onPageStarted clears it, and while it
     * is set selectTab stops loading.
     */
    public boolean htmlFetched = false;
    /**
     * Static, so all instances share it. getAdRules loads it lazily and onDestroy clears it.
     */
    public static ArrayList<AdRule> adRules;
    public int jsRetryCount;
    /**
     * True once a tab was picked on the current page. It lets onPageFinished keep the scroll
     * offset and pick the tab again.
     */
    public boolean tabSelected;
    public View selectedTab = null;
    /**
     * This fragment's own back stack. onPageStarted and loadResult add to it, and onBackKey pops
     * from it.
     */
    public final ArrayList<HistoryEntry> history = new ArrayList<>();
    /**
     * Set when countTabs finds a tab, which stops ProgressChromeClient from asking for code-5 HTML
     * again.
     */
    public boolean tabsShown = false;
    /**
     * Keeps AdRemoverTask to one post per load. Cleared when a page starts and when it finishes.
     */
    public boolean adRemoverStarted;
    /**
     * Time the network load began in onCreateView, used to hold the result view for the minimum ad
     * time.
     */
    public long loadStartTime;
    /**
     * Makes onPageFinished select the chosen tab again only once per page.
     */
    public boolean tabRestored;
    /**
     * A single instance posted again and again, so all retries share owner.jsRetryCount.
     */
    public final HtmlCheckTask htmlCheckTask = new HtmlCheckTask(this);
    public boolean showHistoryInConfirm;
    /**
     * Scroll offset to restore after the next page finishes. 0 means there is nothing to restore.
     */
    public int scrollPosition;

    /**
     * One back-stack entry: the URL, the history row (-1 for network pages, the record id for a
     * saved file) and the time in milliseconds when it was recorded.
     */
    public static final class HistoryEntry {
        public final String url;
        public final int rowId;
        public final long time;

        public HistoryEntry(String url, int rowId, long time) {
            this.url = url;
            this.rowId = rowId;
            this.time = time;
        }
    }

    /**
     * Exposed to page scripts as HTMLOUT. A message is "norikaealert:", a one-digit code at index
     * 13, a colon, and the payload from index 15; "norikaealert:1:<html>…</html>" gives code 1 and
     * the page HTML. It runs on a WebView thread, so the HTML check is posted to the fragment's
     * handler.
     */
    public class MyJavaScriptInterface {
        @JavascriptInterface
        public void processHTML(String html) {
            if (html.startsWith("norikaealert:")) {
                // Fewer than 15 characters cannot hold a code and its colon, so such a message is
                // dropped.
                if (html.length() < 15) return;
                try {
                    // A non-digit at index 13 throws NumberFormatException, which is caught below,
                    // so the message is ignored. Codes other than 1, 2, 3 and 5 fall through the
                    // switch and are ignored too.
                    int prop = Integer.valueOf(String.valueOf(html.charAt(13)));
                    String msg = "";
                    if (html.length() > 15) {
                        msg = html.substring(15);
                    }
                    switch (prop) {
                        case 1:
                            pageHtml = msg;
                            handler.post(htmlCheckTask);
                            break;
                        case 2:
                            // An empty payload leaves the record's off-station unchanged.
                            if (msg.length() != 0) {
                                result.setOffStation(msg);
                            }
                            break;
                        case 3:
                            if (msg.equals("go_to_prev_next_url")) {
                                Toast.makeText(getActivity(), "結果画面にあるボタンを利用して下さい。", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case 5:
                            // Only the side effects matter here (setting tabsShown and showing
                            // tabs); the count is discarded.
                            ResultWebViewFragment.this.countTabs(msg);
                            break;
                    }
                } catch (NumberFormatException ignored) {

                }
            }
        }
    }

    /**
     * Loads the rules on first use and returns the same list afterwards, until onDestroy clears
     * it.
     */
    public final synchronized ArrayList<AdRule> getAdRules() {
        if (adRules == null) adRules = AdRules.loadAdRules();
        return adRules;
    }

    /**
     * Marks tabView as selected and runs the record's route script for its position, tab1 to tab4
     * giving 0 to 3. If the tab that was already selected is picked again, route 0's script runs
     * first, followed by a 10 ms pause. The method then records the tab and switches to the result
     * view.
     */
    public static void selectTab(ResultWebViewFragment fragment, View tabView) {
        final int id = tabView.getId();
        if (fragment.selectedTab != null) {
            fragment.selectedTab.setSelected(false);
            if (fragment.selectedTab.getId() == id) {
                fragment.webView.evaluateJavascript(fragment.result.getRouteScript(0), null);
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        tabView.setSelected(true);
        fragment.tabSelected = true;
        if (id == fragment.tab1.getId()) {
            fragment.webView.evaluateJavascript(fragment.result.getRouteScript(0), null);
        } else if (id == fragment.tab2.getId()) {
            fragment.webView.evaluateJavascript(fragment.result.getRouteScript(1), null);
        } else if (id == fragment.tab3.getId()) {
            fragment.webView.evaluateJavascript(fragment.result.getRouteScript(2), null);
        } else if (id == fragment.tab4.getId()) {
            fragment.webView.evaluateJavascript(fragment.result.getRouteScript(3), null);
        }
        // The load is stopped only after onPageFinished has requested the page HTML.
        if (fragment.htmlFetched) {
            fragment.webView.stopLoading();
        }
        fragment.selectedTab = tabView;
        fragment.showResultView();
    }

    /**
     * 進捗バーを更新し、100%になったらフェードアウトさせる。
     */
    public static void updateProgress(ResultWebViewFragment fragment, int progress) {
        final ProgressBar pb = fragment.rootView.findViewById(R.id.ProgressBar01);
        // After a 100 has faded the bar out, further values are ignored until the next page
        // starts.
        if (!fragment.progressDone) {
            pb.setProgress(progress);
            if (progress == 100) {
                // Without an activity the fade cannot be loaded, so progressDone stays false and a
                // later 100 tries again.
                if (fragment.getActivity() != null) {
                    pb.startAnimation(AnimationUtils.loadAnimation(fragment.getActivity(), R.anim.fadeout));
                    fragment.progressDone = true;
                }
            } else {
                pb.clearAnimation();
            }
        }
    }

    /**
     * Returns a new instance of this fragment for the given result row.
     */
    public static ResultWebViewFragment newInstance(
            int index, int max, int rowId, int scrollY, boolean priorShowHistoryInConfirm,
            boolean isCalledFromHistoryMode) {
        ResultWebViewFragment fragment = new ResultWebViewFragment();
        Bundle args = new Bundle();
        args.putInt("index", index);
        // Argument keys are "rowID" and "scrollY" here, the names onCreateView reads, while forRow
        // reads "rowId" and "scroll_y" from its own extras.
        args.putInt("rowID", rowId);
        args.putInt("max", max);
        args.putInt("scrollY", scrollY);
        args.putBoolean("PRIOR_SHOW_HISTORY_IN_CONFIRM", priorShowHistoryInConfirm);
        args.putBoolean("IS_CALLED_FROM_HISTORY_MODE", isCalledFromHistoryMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A fragment for the history row of a result screen's or pane's extras: rowId, scroll_y,
     * PRIOR_SHOW_HISTORY_IN_CONFIRM and IS_CALLED_FROM_HISTORY_MODE. rowId and scroll_y default to
     * 0 and both flags to false when absent.
     */
    public static ResultWebViewFragment forRow(Bundle b) {
        // Index 0 and max 1 make onCreateView hide the arrows and the position label.
        return newInstance(0, 1, b.getInt("rowId"), b.getInt("scroll_y"),
                b.getBoolean("PRIOR_SHOW_HISTORY_IN_CONFIRM", false), b.getBoolean("IS_CALLED_FROM_HISTORY_MODE", false));
    }

    /**
     * Builds the screen in a fixed order. State comes first, then the tabs and settings button,
     * the WebView settings, the header fragment and the arrows, and finally the first load. The
     * record must exist for rowId, because its engineId, tab names and URL are used throughout.
     */
    @Override
    @SuppressLint("NewApi")
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int index;
        final int max;
        // On first creation everything comes from the arguments. After recreation, saved state
        // restores index, max, row and history mode, while scrollPosition stays 0 and
        // showHistoryInConfirm is false, so a confirm page is loaded from the network again.
        if (savedInstanceState == null) {
            index = getArguments().getInt("index", 0);
            max = getArguments().getInt("max", 0);
            rowId = getArguments().getInt("rowID", 0);
            scrollPosition = getArguments().getInt("scrollY", 0);
            showHistoryInConfirm = getArguments().getBoolean("PRIOR_SHOW_HISTORY_IN_CONFIRM", false);
            calledFromHistory = getArguments().getBoolean("IS_CALLED_FROM_HISTORY_MODE", false);
        } else {
            index = savedInstanceState.getInt("index");
            max = savedInstanceState.getInt("max");
            rowId = savedInstanceState.getInt("rowID");
            calledFromHistory = savedInstanceState.getBoolean("IS_CALLED_FROM_HISTORY_MODE", false);
            showHistoryInConfirm = false;
        }
        firstCreate = true;

        rootView = inflater.inflate(R.layout.simple_web_view, container, false);
        result = HistoryStore.getInstance(getActivity().getApplicationContext()).getHistory(rowId);
        tabLayout = rootView.findViewById(R.id.llTabs);
        handler = new Handler();

        getActivity().setTitle("乗換検索");

        // Route tabs are 70 dp tall, and dpToPx returns a value that is cut to an int.
        int iconSize = (int) KanaUtils.dpToPx(getContext(), 70);
        tab1 = new ResultTabView(getActivity(), result.getTabName(0), SearchRecord.getTabIcon(0), iconSize);
        tab1.setId(R.id.resultTabId1);
        tab1.setSelected(true);
        selectedTab = tab1;
        tab2 = new ResultTabView(getActivity(), result.getTabName(1), SearchRecord.getTabIcon(1), iconSize);
        tab2.setId(R.id.resultTabId2);
        tab3 = new ResultTabView(getActivity(), result.getTabName(2), SearchRecord.getTabIcon(2), iconSize);
        tab3.setId(R.id.resultTabId3);
        tab4 = new ResultTabView(getActivity(), result.getTabName(3), SearchRecord.getTabIcon(3), iconSize);
        tab4.setId(R.id.resultTabId4);
        // All four tabs get the same listener and are added hidden; countTabs makes the first
        // count of them visible later.
        ResultTabView[] tabs = new ResultTabView[] { tab1, tab2, tab3, tab4 };
        for (int i = 0; i < tabs.length; i++) {
            ResultTabView tab = tabs[i];
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(ResultWebViewFragment.this, v);
                }
            });
        }
        tabLayout.addView(tab1);
        tabLayout.addView(tab2);
        tabLayout.addView(tab3);
        tabLayout.addView(tab4);
        for (int i = 0; i < tabs.length; i++) {
            ResultTabView tab = tabs[i];
            tab.setVisibility(View.GONE);
        }

        if (firstCreate) {
            // 設定・戻るボタン
            SharedPreferences comSettings = PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
            boolean displayAsTab = comSettings.getBoolean(getString(R.string.pref_key_search_result_display_tab), true);

            ResultTabView settingsTab = new ResultTabView(getActivity(), "", R.drawable.ic_tab_settings, iconSize);
            settingsTab.findViewById(R.id.text).setVisibility(View.GONE);

            // As a tab, the settings button sits 30 dp wide at the end of the tab row. Otherwise
            // it fills the separate menu container without a background. In both cases its weight
            // is then set to 0 so it does not share the row width like the route tabs.
            if (displayAsTab) {
                tabLayout.addView(settingsTab);
                settingsTab.getLayoutParams().width = (int) KanaUtils.dpToPx(App.getAppContext(), 30);
            } else {
                LinearLayout linearLayout = rootView.findViewById(R.id.menuButtonContainer);
                linearLayout.setVisibility(View.VISIBLE);
                settingsTab.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
                linearLayout.addView(settingsTab);
                settingsTab.setBackground(null);
            }

            ((LinearLayout.LayoutParams) settingsTab.getLayoutParams()).weight = 0;
            settingsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An older result screen shows the same menu as its options menu.
                    if (!(host() instanceof BaseNorikaeFragment)) {
                        requireActivity().openOptionsMenu();
                        return;
                    }
                    // Past the check above, the parent fragment is a BaseNorikaeFragment; for any
                    // other host the activity's options menu was opened instead.
                    BaseNorikaeFragment fragment = ((BaseNorikaeFragment) getParentFragment());
                    // The menu is rebuilt only when none exists or the current record's engineId
                    // differs from the one it was built for. Item ids are 4 and 5 for earlier and
                    // later, 0 for text size, 7 to switch engine and 2 to return to the top
                    // screen; FragmentItemClickListener handles them.
                    if (fragment.menu == null || fragment.menuEngineId != fragment.getCurrentRecord().engineId) {
                        Menu menu = new PopupMenu(fragment.context, null).getMenu();
                        fragment.menuEngineId = fragment.getCurrentRecord().engineId;
                        SearchRecord result = fragment.getCurrentRecord();
                        if (result instanceof JorudanSearch) {
                            menu.add(0, 4, 1, "５分前").setIcon(android.R.drawable.ic_media_rew);
                            menu.add(0, 5, 1, "５分後").setIcon(android.R.drawable.ic_media_ff);
                            menu.add(0, 0, 1, "文字サイズ").setIcon(R.drawable.baseline_format_size_24);
                        } else if (result instanceof YahooTransitSearch) {
                            menu.add(0, 4, 1, "一本前").setIcon(android.R.drawable.ic_media_rew);
                            menu.add(0, 5, 1, "一本後").setIcon(android.R.drawable.ic_media_ff);
                        }
                        // The label names the other engine from the record's type, while the icon
                        // is chosen by engineId 2.
                        final MenuItem menuItem = menu.add(0, 7, 1, result instanceof YahooTransitSearch ? "ジョルダンに切替" : "Yahoo路線に切替");
                        if (result.engineId == 2) {
                            menuItem.setIcon(R.drawable.y);
                        } else {
                            menuItem.setIcon(R.drawable.j);
                        }
                        menu.add(0, 2, 1, "トップ画面に戻る").setIcon(android.R.drawable.ic_menu_revert);
                        fragment.menu = menu;
                    }

                    // ListViewでメニューを表示するようにポップアップウィンドウを作成する
                    View view = LayoutInflater.from(fragment.context).inflate(R.layout.popup_layout, null);
                    // A new adapter over the cached menu is made on every click, so the list
                    // reflects the current menu.
                    ListView list = view.findViewById(R.id.popup_list);
                    fragment.menuAdapter = new BaseNorikaeFragment.MenuAdapter(fragment.context
                            , fragment.menu);
                    list.setAdapter(fragment.menuAdapter);
                    list.setOnItemClickListener(new FragmentItemClickListener(fragment));
                    PopupWindow popupWindow = new PopupWindow(view,
                            (int) KanaUtils.dpToPx(fragment.context, 250),
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                    popupWindow.getContentView().getViewTreeObserver()
                            .addOnGlobalLayoutListener(new PopupLayoutListener(fragment, settingsTab, popupWindow, view));
                    // The popup is first shown at an off-screen position. PopupLayoutListener
                    // receives the parent fragment, the settings button, the popup and its view
                    // once the content has been laid out.
                    popupWindow.showAtLocation(settingsTab, Gravity.NO_GRAVITY, 99999, 99999);
                    fragment.popupWindow = popupWindow;
                }
            });
        }

        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        boolean displayTabDefaultEnabled = defaultSharedPreferences.getBoolean(getString(R.string.pref_key_search_result_display_tab), true);
        // With tabs disabled the tab row collapses to zero height, but the tabs still exist and
        // still receive route scripts.
        if (!displayTabDefaultEnabled) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) tabLayout.getLayoutParams();
            layoutParams.height = 0;
            tabLayout.setLayoutParams(layoutParams);
        }

        WebView webView = (WebView) rootView.findViewById(R.id.webview);
        this.webView = webView;
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Injected scripts call back through this name, HTMLOUT.
        webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");

        String userAgent;
        // engineId 2 gets a desktop user agent; every other engine gets a mobile one.
        if (result.engineId == 2) {
            userAgent = "Mozilla/5.0 (Windows NT 10.0; Win64; x64)";
        } else {
            userAgent = "Mozilla/5.0 (Linux; Android 6.0; Nexus 5 Build/MRA58N) AppleWebKit/537.36 " +
                    "(KHTML, like Gecko) Chrome/67.0.3396.99 Mobile Safari/537.36";
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUserAgentString(userAgent);
        // History-mode results prefer the cache. shouldOverrideUrlLoading sets LOAD_DEFAULT again
        // for ordinary links.
        if (calledFromHistory)
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        // スケールを調整
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setNeedInitialFocus(false);

        // The default initial scale is the screen width times 100 / 500 percent. For example, a
        // screen 1080 px wide gives 1080 * 100 / 500 = 216.
        int percent = defaultSharedPreferences.getInt("WEB_VIEW_SCALE_PERCENT"
                , ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth() * 100 / 500);
        webView.setInitialScale(percent);
        // JorudanSearch records get pinch zoom without on-screen controls, with the text zoom
        // saved by applyTextZoom (default 100).
        if (result instanceof JorudanSearch) {
            int textZoom = defaultSharedPreferences.getInt("WEB_VIEW_TEXT_ZOOM", 100);
            webView.getSettings().setTextZoom(textZoom);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setDisplayZoomControls(false);
        }

        ViewFlipper vf = rootView.findViewById(R.id.vfMain);

        FragmentActivity activity = getActivity();
        LinearLayout llInfoViewFragmentContainer = new LinearLayout(activity);
        String PRIOR_SearchCondition_SHOW_INFOMRATION = getString(R.string.pref_key_search_result_display_search_condition_v2);
        String priorSearchCondInfo = defaultSharedPreferences.getString(PRIOR_SearchCondition_SHOW_INFOMRATION
                , "2");
        // A max of 1 means a single result, so there are no arrows and no position label.
        boolean show_norikae_arrows = (max == 1 ? false : true);
        // && binds tighter than ||, so the header is shown for setting "3", or for "2" when there
        // are several results. Setting "2" with max 1 gives a header of height 0.
        boolean bShowInfo = (priorSearchCondInfo.equals("2") && show_norikae_arrows == true || priorSearchCondInfo.equals("3") ? true : false);
        RelativeLayout.LayoutParams relativeParams;
        if (bShowInfo)
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        else
            relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        llInfoViewFragmentContainer.setLayoutParams(relativeParams);
        llInfoViewFragmentContainer.setId(R.id.norikaeInfoViewFragmentContainer);
        ((ViewGroup) rootView).addView(llInfoViewFragmentContainer);
        RouteInfoFragment infoView;
        FragmentManager infoViewFragmentManager = getChildFragmentManager();
        // After recreation the child manager may already hold the header. It is then detached and
        // attached again to rebuild its view rather than being added a second time.
        infoView = (RouteInfoFragment) infoViewFragmentManager.findFragmentById(R.id.norikaeInfoViewFragmentContainer);
        if (infoView == null) {
            infoView = new RouteInfoFragment();
            Bundle infoViewArgs = new Bundle();
            infoViewArgs.putBoolean("modeCompact", true);
            infoView.setArguments(infoViewArgs);
            FragmentTransaction transaction = infoViewFragmentManager.beginTransaction();
            transaction.add(R.id.norikaeInfoViewFragmentContainer, infoView);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        } else {
            FragmentTransaction transaction = infoViewFragmentManager.beginTransaction();
            transaction.detach(infoView);
            transaction.attach(infoView);
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.commit();
        }

        // The header is bound at once. shouldOverrideUrlLoading, onBackKey and SaveResultTask bind
        // it again through infoFragment when the shown record changes.
        infoView.entry = result;
        RouteInfoFragment.bindHistoryView(infoView.getActivity(), infoView.rootView, infoView.entry, null);

        this.infoFragment = infoView;
        RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) vf.getLayoutParams();
        // The WebView's flipper is placed below the header, whose height was chosen above.
        rl.addRule(RelativeLayout.BELOW, R.id.norikaeInfoViewFragmentContainer);

        if (show_norikae_arrows) {
            // 何件目の結果かを表示するTextViewの挿入
            TextView tvNorikaeno = new TextView(activity);
            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            ll.addRule(RelativeLayout.BELOW, R.id.norikaeInfoViewFragmentContainer);
            ll.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            ll.rightMargin = 2;
            ll.topMargin = 2;
            tvNorikaeno.setLayoutParams(ll);
            tvNorikaeno.setBackgroundColor(Color.WHITE);
            tvNorikaeno.setTextColor(Color.BLACK);
            tvNorikaeno.setPadding(10, 5, 5, 5);
            tvNorikaeno.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.thin_border));
            // Shows a 1-based position: index 2 of 5 results is shown as "3/5".
            tvNorikaeno.setText((index + 1) + "/" + max);
            ((RelativeLayout) rootView).addView(tvNorikaeno, ((RelativeLayout) rootView).indexOfChild(vf) + 1);

            // Arrows
            ImageView leftArrow = (ImageView) rootView.findViewById(R.id.imageLeftArrow);
            leftArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultHost parentFragment = ResultWebViewFragment.this.host();
                    parentFragment.showPrevious();
                }
            });
            // The first result gets a gray left arrow, but the arrow stays clickable and still
            // calls the host.
            if (index == 0)
                leftArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.left_gray));

            ImageView rightArrow = (ImageView) rootView.findViewById(R.id.imageRightArrow);
            rightArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultHost fragment = ResultWebViewFragment.this.host();
                    fragment.showNext();
                }
            });
            if (index + 1 == max)
                rightArrow.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.right_gray));
        } else {
            // A single result hides the whole arrow bar.
            rootView.findViewById(R.id.rlMoveResultButtons).setVisibility(View.GONE);
        }
        viewFlipper = vf;
        // Starts on child 1. showResultView switches to child 0 when the page is ready or the
        // maximum ad time has passed.
        viewFlipper.setDisplayedChild(1);

        // 結果表示
        this.currentUrl = result.url;
        webView.setWebViewClient(new ResultWebViewClient());
        webView.setWebChromeClient(new ProgressChromeClient(this));

        // && binds before ||. The URL is loaded from the network when the saved file reads as
        // empty, or when it is a confirm page and history is not to be shown there. Otherwise the
        // saved HTML is shown. The delayed showResultView shows the result after the remote
        // maximum even if loading is still running.
        if (KanaUtils.readFileText(result.htmlFilename).equals("")
                || currentUrl.contains("nconfirm.php?") && !showHistoryInConfirm) {
            loadStartTime = System.currentTimeMillis();
            webView.loadUrl(currentUrl);
            new Handler().postDelayed(this::showResultView,
                    RemoteConfig.getInstance()
                            .getLong("rect_ad_max_duration"));
        } else {
            loadResult(result);
        }

        // The zoom notice is shown only for engineId 2 records, and the dialog is given its own
        // preference key.
        if (result.engineId == 2) {
            new NotificationDialog(getActivity(),
                    "ジョルダンの検索結果画面ではズームができます。お使いの端末で見やすい表示になるよう調整して下さい。（別途文字の大きさを変えることもできます）",
                    "お知らせ",
                    "pref_key_norification_dialog_jorudan_viewing")
                    .show();
        }
        return rootView;
    }

    @Override
    public final synchronized void onDestroy() {
        // The static rules are cleared so the next fragment loads them again.
        adRules = null;
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            // The WebView is detached from its parent before it is destroyed, and webView is set
            // to null so AdRemoverTask and handlesBackKey see that it is gone.
            webView.onPause();
            webView.removeAllViews();
            webView.destroyDrawingCache();
            webView.clearView();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onDetach() {
        // Relies on onCreateView having set viewFlipper.
        viewFlipper.stopFlipping();
        super.onDetach();
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Call Super
        super.onSaveInstanceState(outState);

        // Read values from arguments.
        int index = getArguments().getInt("index", 0);
        // The values are copied from the arguments, not from the fields. Scroll offset and the
        // confirm flag are not saved, which matches what the else branch of onCreateView reads
        // back.
        int max = getArguments().getInt("max", 0);
        int rowId = getArguments().getInt("rowID", 0);
        boolean calledFromHistory = getArguments().getBoolean("IS_CALLED_FROM_HISTORY_MODE", false);

        // Save to bundle.
        outState.putInt("index", index);
        outState.putInt("rowID", rowId);
        outState.putInt("max", max);
        outState.putBoolean("IS_CALLED_FROM_HISTORY_MODE", calledFromHistory);
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public final class ResultTabView extends FrameLayout {

        /**
         * Width 0 with weight 1, so visible tabs share the row equally; the height is iconSize.
         */
        public ResultTabView(FragmentActivity context, String label, int iconId, int iconSize) {
            super(context);

            LayoutInflater inflater = LayoutInflater.from(context);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0,
                    iconSize
            );
            params.weight = 1;
            setBackgroundColor(getResources().getColor(R.color.web_view_tab_bacground));
            setLayoutParams(params);

            View view = inflater.inflate(R.layout.tabwidget, null);
            ((ImageView) view.findViewById(R.id.icon)).setImageResource(iconId);
            TextView textView = view.findViewById(R.id.text);
            textView.setText(label);
            textView.setTextSize(12);

            addView(view);
        }
    }

    public final class ResultWebViewClient extends WebViewClient {

        /**
         * Set by onReceivedError for failing file URLs and loaded when a page finishes at "/".
         */
        public String redirectUrl;

        ResultWebViewClient() {
        }

        /**
         * Runs once the page has finished loading. It holds the result view for a minimum time,
         * requests the page HTML once, restores scroll and tab, and follows a prepared redirect.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            adRemoverStarted = false;
            long executionTimeMaxSec =
                    Prefs.getBoolean("PREF_KEY_SHOW_AD", true) ?
                            RemoteConfig.getInstance()
                                    .getLong("rect_ad_min_duration") : 0;
            // With ads on, the view waits until the remote minimum has passed since loadStartTime.
            // For example, a minimum of 3000 ms with the page finished after 1200 ms posts
            // ShowResultViewTask in 1800 ms. A remaining wait of 100 ms or less shows the view at
            // once and fills the bar.
            long duration = (System.currentTimeMillis() - loadStartTime);
            long sleep = executionTimeMaxSec - duration;
            if (sleep > 100) {
                new Handler().postDelayed(new ShowResultViewTask(this), sleep);
            } else {
                showResultView();
                updateProgress(ResultWebViewFragment.this, 100);
            }

            // The page HTML is requested once per page with code 1, which feeds HtmlCheckTask
            // through the bridge.
            if (!htmlFetched) {
                currentUrl = url;
                view.loadUrl("javascript:HTMLOUT.processHTML( 'norikaealert:1:'+'<html>'+" +
                        "document.getElementsByTagName('html')[0].innerHTML+'</html>');");
                htmlFetched = true;
            }
            // A page that finishes at "/" loads the address prepared in onReceivedError instead.
            if (url.equals("/")) {
                view.loadUrl(redirectUrl);
            } else {
                super.onPageFinished(view, url);
            }

            // On result pages without an anchor, the scroll offset is remembered only when a tab
            // was picked and no offset is already pending.
            if ((url.startsWith("https://transit.yahoo.co.jp/search/result?")
                    || url.startsWith("https://www.jorudan.co.jp/norikae/cgi/nori.cgi?"))
                    && !url.contains("#")) {
                if (tabSelected && scrollPosition == 0) {
                    scrollPosition = webView.getScrollY();
                }
            }
            if (scrollPosition != 0) {
                // 保存したスクロール位置に戻す
                new Handler().postDelayed(new Runnable() {
                    // Runs 500 ms after the page finishes, and the offset is cleared afterwards so
                    // it is applied only once.
                    @Override
                    public void run() {
                        ResultWebViewFragment owner = getOwner();
                        owner.webView.scrollTo(0, owner.scrollPosition);
                        getOwner().scrollPosition = 0;
                    }
                }, 500);
            }

            // The chosen tab is selected again once per page, because its route script has to run
            // on the newly loaded page.
            if (tabSelected && selectedTab != null && !tabRestored) {
                tabRestored = true;
                selectTab(ResultWebViewFragment.this, selectedTab);
            }
        }

        public final ResultWebViewFragment getOwner() {
            return ResultWebViewFragment.this;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Clears the per-page flags and hides the route tabs until countTabs shows them again,
            // then updates the back stack.
            adRemoverStarted = false;
            int cacheMode = view.getSettings().getCacheMode();
            if (cacheMode != WebSettings.LOAD_DEFAULT) {
                WebSettings settings = view.getSettings();
                cacheMode = settings.getCacheMode();
            }

            for (ResultTabView tab : new ResultTabView[]{tab1, tab2, tab3, tab4}) {
                if (tab.getParent() != null) {
                    tab.setVisibility(View.GONE);
                    tab.setAlpha(0);
                }
            }
            tabSelected = false;
            tabsShown = false;
            tabRestored = false;
            progressDone = false;
            htmlFetched = false;
            pageHtml = "";

            // An anchor equal to the route block id of any of the four tabs means paging inside
            // the same result, which is not added to history.
            boolean paging = false;
            int i = url.lastIndexOf("#");
            if (i >= 0) {
                String anchor = url.substring(i);
                for (int tab = 0; tab < 4; tab++) {
                    if (anchor.equals(result.getRouteBlockId(tab))) {
                        paging = true;
                        break;
                    }
                }
            }

            boolean isYahooMapUrl = url.contains("://map.yahoo.co.jp/")
                    || url.contains("rdsig.yahoo.co.jp/transit/");
            boolean repetativeLoad = false;
            boolean repetativeSubmit = false;
            // Compared with the last entry, the same URL without its kw parameter counts as a
            // resubmit, and any start within 500 ms of that entry counts as a repeated load.
            if (history.size() > 0) {
                String strippedUrl = url.replaceAll("&kw=[^&]*", "");
                repetativeSubmit = history.get(history.size() - 1)
                        .url.replaceAll("&kw=[^&]*", "").equals(strippedUrl);
                long currentTimeMillis = System.currentTimeMillis();
                HistoryEntry historyEntry = history.get(history.size() - 1);
                repetativeLoad = ((currentTimeMillis - historyEntry.time) < 500);
            }
            // A different URL within 500 ms replaces the last entry, so a quick chain of redirects
            // leaves only its final URL. Other http or https pages are appended unless they are
            // paging, repeats or map pages. New entries get rowId -1.
            if (!repetativeSubmit && repetativeLoad) {
                HistoryEntry historyEntry = new HistoryEntry(url, -1, System.currentTimeMillis());
                history.set(history.size() - 1, historyEntry);
            } else if ((url.startsWith("http:") || url.startsWith("https:"))
                    && !paging && !repetativeSubmit && !repetativeLoad
                    && !isYahooMapUrl) {
                HistoryEntry historyEntry = new HistoryEntry(url, -1, System.currentTimeMillis());
                history.add(historyEntry);
            }
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Handles a failed load. It prepares a network address for file URLs that fail, and offers
         * to switch engine when a load times out.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (failingUrl.contains("file://")) {
                String basedir = "file://"
                        + PreferenceManager
                        .getDefaultSharedPreferences(getActivity())
                        .getString(getString(R.string.pref_key_save_dir),
                                getActivity().getFilesDir().getAbsolutePath());
                // Under the save directory, the base directory is replaced by a fixed mobile
                // output page. Any other file URL gets the record's site URL in place of its file
                // prefix. onPageFinished loads the result when the page ends at "/".
                if (failingUrl.contains(basedir)) {
                    redirectUrl = failingUrl.replace(basedir,
                            "http://transit.goo.ne.jp/m/noutput.php");
                } else if ((failingUrl.startsWith("file:///"))) {
                    redirectUrl = failingUrl.replace("file:///", result.getSiteUrl());
                }
            } else if (errorCode == ERROR_TIMEOUT) {
                // Only engineId 0 offers the switch; RetryAlertClickListener acts on "yes".
                if (result.engineId == 0) {
                    ThemedAlertDialogBuilder b = new ThemedAlertDialogBuilder(getActivity());
                    b.setTitle("データ取得エラー");
                    b.setMessage("違う検索エンジンでは経路を見つけられる場合があります。切り替えますか？");
                    b.setPositiveButton("はい", new RetryAlertClickListener(ResultWebViewFragment.this));
                    b.setNegativeButton("いいえ", null);
                    b.show();
                }
            }
        }

        /**
         * Returns true when the link was handled or blocked here, and false to let the WebView
         * load it itself. Most paths end by loading the possibly rewritten URL here and returning
         * true.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Without an activity the WebView handles the link itself.
            if (getActivity() == null) return false;
            String dir = PreferenceManager
                    .getDefaultSharedPreferences(getActivity())
                    .getString((String) getActivity().getText(R.string.pref_key_save_dir),
                            getActivity().getFilesDir().getAbsolutePath());
            // A new, empty record of the same engine, used to parse the link and to choose how to
            // handle it.
            SearchRecord nextResult = result.createRecord();

            // File links to files that do not exist are dropped.
            if (url.startsWith("file://")) {
                String path = url.replaceFirst("file://", "");
                if (!new File(path).exists())
                    return true;
            }
            // Only nextResult.url gets the network scheme; url itself keeps its file form for the
            // checks below.
            if (nextResult instanceof YahooTransitSearch) {
                nextResult.url = url.replace("file:/", "https:");
            } else {
                nextResult.url = url.replace("file:/", "http:");
            }

            if (url.contains("files/error") || url.contains("history/error") || url.contains("yjmap://"))
                return true;
            // For engineId 2, "=R-" in the link becomes "=".
            if (nextResult.engineId == 2 && url.contains("=R-")) {
                url = url.replace("=R-", "=");
            }

            ArrayList<AdRule> rules = getAdRules();

            AdRule adRule = new AdRule();
            adRule.text = "/ads/";
            adRule.kind = 2;
            rules.add(adRule);

            // Kind 2 rules are regular expressions, and a match anywhere in the URL blocks the
            // link. The "/ads/" rule added above is always among them.
            for (AdRule rule : getAdRules()) {
                if (rule.kind == 2) {
                    Pattern pattern = Pattern.compile(rule.text);
                    Matcher matcher = pattern.matcher(url);
                    if (matcher.find()) {
                        return true;
                    }
                }
            }
            // Links to the app's files directory or to the save folder on external storage are
            // blocked.
            if (url.endsWith(App.instance.getApplicationContext().getFilesDir().getAbsolutePath() + "/")
                    || url.endsWith(Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + getString(R.string.const_save_dir_on_sd) + "/")) {
                return true;
            }
            // For engineId 2, local map links are sent to the site instead, and pageHtml is
            // cleared so the new page is checked from scratch.
            if (nextResult.engineId == 2
                    && url.startsWith("file:/")
                    && url.contains("jmap/")) {
                url = url.replace("file:///", "https://www.jorudan.co.jp/");
                view.loadUrl(url);
                pageHtml = "";
                return true;
            } else if (nextResult.engineId == 2
                    && url.startsWith("file:/")
                    && url.contains(dir)) {
                // For other engineId 2 file links in the save directory, the last path segment
                // without its last five characters must be an integer. For example, "123.html"
                // gives "123" and loads, while "index.html" gives "index" and is blocked.
                String s = url.substring(url.lastIndexOf("/") + 1, url.length() - 5);
                boolean numeric = false;
                try {
                    Integer.parseInt(s);
                    numeric = true;
                } catch (NumberFormatException ignored) {
                }
                if (!numeric) {
                    return true;
                }
            }
            if (url.startsWith("mailto:")) {
                // The text after "body=", or none when the link has no such query.
                String query = Uri.parse(url).getEncodedQuery();
                // The text is shared through ACTION_SEND as plain text instead of being opened as
                // a mail link.
                String subject = Uri.decode(query == null || query.length() < 5 ? "" : query.substring(5));
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, subject);
                startActivity(i);
                return true;
            }
            // Result and confirm links that parse are matched against history. A stored record
            // with a saved file is shown from that file in place, with its header.
            if ((url.contains("search/result?") || url.contains("/noutput.php?")
                    || url.contains("/nconfirm.php?"))
                    && nextResult.parseUrl()) {
                HistoryStore store = HistoryStore.getInstance(getActivity());
                int id = store.findId(nextResult.toContentValues());
                SearchRecord result = store.getHistory(id);
                if (result != null) {
                    String html = KanaUtils.readFileText(result.htmlFilename);
                    if (!html.equals("")) {
                        RouteInfoFragment infoView = infoFragment;
                        infoView.entry = result;
                        RouteInfoFragment.bindHistoryView(infoView.getActivity(), infoView.rootView, infoView.entry, null);
                        loadResult(result);
                        return true;
                    }
                } else if (url.startsWith("file://") && url.contains("search/result?")) {
                    // With no stored record, a local result link is rewritten to the network
                    // result page. Any other link is left to the WebView by returning false, while
                    // a record without a saved file falls through to the network load below.
                    url = url.replace("file:///search/result?", "https://transit.yahoo.co.jp/search/result?");
                } else {
                    return false;
                }
            } else if ((url.contains("http://map.yahoo.co.jp/maps?")
                    || url.contains("https://map.yahoo.co.jp/maps?")
                    || url.contains("http://map.yahoo.co.jp/place?")
                    || url.contains("https://map.yahoo.co.jp/place?"))
                    && url.contains("lat=") && url.contains("lon=")) {
                // Map links with lat and lon are turned into a Coordinate and shown by the host's
                // map. A malformed URI is printed and the link then loads normally.
                try {
                    Coordinate coordinate = ((YahooTransitSearch) nextResult).parseCoordinate(new URI(url));
                    host().showMap(coordinate);
                    return true;
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else if (nextResult.engineId == 2 && url.contains("/eki/eki")) {
                // Takes the station code from a station map link, for example
                // "eki/eki_ABC_map.html" gives "ABC". Without a match the link loads normally.
                Matcher matcher = Pattern.compile("eki/eki_([^_]*)_map.html").matcher(url);
                if (matcher.find()) {
                    String code = matcher.group(1);
                    JorudanSearch r = (JorudanSearch) nextResult;
                    final ProgressDialog progress = new ProgressDialog(getActivity());
                    progress.setMessage("地図情報を取得中");
                    progress.show();
                    FragmentActivity activity = getActivity();
                    // StationMapLoader runs on a new thread and receives the activity along with
                    // the callback. The callback shows the first point, or a failure toast when
                    // there are none, and closes the dialog.
                    new Thread(new StationMapLoader(r, code, new Runnable() {
                        @Override
                        public void run() {
                            if (r.points != null && r.points.size() != 0) {
                                ResultHost fragment
                                        = getOwner().host();
                                fragment.showMap(r.points.get(0));
                            } else {
                                Toast.makeText(getOwner().getActivity(), "地図情報の取得に失敗しました", Toast.LENGTH_SHORT).show();
                            }
                            progress.dismiss();
                        }
                    }, activity)).start();
                    return true;
                }
            } else if (nextResult.engineId == 2 && url.startsWith("file:///")) {
                // Any other engineId 2 file link is mapped to the same path on the site.
                url = url.replace("file:///", "https://www.jorudan.co.jp/");
            } else {
                // Any other link sets the cache mode back to default, which ends the cache-first
                // mode used for history.
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            }
            // Everything not returned above is loaded in this WebView.
            view.loadUrl(url);
            pageHtml = "";
            return true;
        }
    }

    public final int countTabs(String msg) {
        // The record counts the route tabs in the HTML. Visibility is changed on the main looper
        // because the bridge calls this from another thread, while tabsShown is set at once. A
        // count of 3 shows tabs 1 to 3 and leaves tab 4 hidden. HtmlCheckTask saves only when the
        // count is over 1.
        int count = result.countResultTabs(msg);
        if (count >= 1) {
            tabsShown = true;
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    tab1.setVisibility(View.VISIBLE);
                    if (count >= 2) {
                        tab2.setVisibility(View.VISIBLE);
                        if (count >= 3) {
                            tab3.setVisibility(View.VISIBLE);
                            if (count >= 4) {
                                tab4.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            });
        }
        return count;
    }

    /**
     * The result pane that holds this fragment, or, in an older result screen, the activity.
     */
    public final ResultHost host() {
        return getParentFragment() instanceof ResultHost ? (ResultHost) getParentFragment() : (ResultHost) getActivity();
    }

    /** The back key steps back through this result's own pages while there is an earlier one. */
    public final boolean handlesBackKey() {
        // At least two entries are needed because onBackKey loads the entry at size - 2.
        return webView != null && webView.canGoBack() && history.size() >= 2;
    }

    /**
     * Loads the page before the last one of this result's history and drops the last. A saved
     * result's file is shown with its row in the header.
     */
    public final void onBackKey() {
        ResultWebViewFragment resultFragment = this;
        for (int i = 0; i < resultFragment.history.size(); i++) {
            int mRowId = resultFragment.history.get(i).rowId;
            String myUrl = resultFragment.history.get(i).url;
        }
        // size - 2 is the previous entry. With three entries, entry 2 is dropped and entry 1 is
        // loaded.
        int index = resultFragment.history.size() - 2;
        ResultWebViewFragment.HistoryEntry entry = resultFragment.history.get(index);
        resultFragment.history.remove(resultFragment.history.size() - 1);
        String url = entry.url;

        // A new record of the same engine, used to test whether the URL parses as a result.
        SearchRecord r = resultFragment.result.createRecord();
        r.url = url;

        String title = url;
        HistoryStore store = HistoryStore.getInstance(resultFragment.getActivity());
        // A file URL skips parseUrl by short-circuit. It shows the entry's history row instead,
        // loading the network URL rebuilt from that record and binding it into the header. For
        // example, an entry from loadResult with rowId 7 loads record 7's rebuilt URL. Network
        // entries load their own URL.
        if ((!url.startsWith("http:") && !url.startsWith("https:") || !r.parseUrl()) && url.startsWith("file://")) {
            SearchRecord record = store.getHistory(entry.rowId);
            title = record.buildUrl();
            RouteInfoFragment infoView = resultFragment.infoFragment;
            infoView.entry = record;
            RouteInfoFragment.bindHistoryView(infoView.getActivity(), infoView.rootView, record, null);
        }
        // onPageStarted then records this page in history again.
        resultFragment.webView.loadUrl(title);
    }

    public final void loadResult(SearchRecord result) {
        String absolutePath = result.htmlFilename;
        String html = KanaUtils.readFileText(absolutePath);
        String baseUrl = "file://" + absolutePath.substring(0, absolutePath.lastIndexOf("/")) + "/";
        webView.loadDataWithBaseURL(baseUrl, html, "text/html", "utf-8", null);
        baseUrl = "file://" + absolutePath.substring(0, absolutePath.lastIndexOf("/")) + "/";
        // The back-stack entry stores the directory URL with the record id, which onBackKey uses
        // to find the record again.
        history.add(new HistoryEntry(baseUrl, result.id, System.currentTimeMillis()));
    }

    @SuppressLint("NewApi")
    public final void applyTextZoom(int percent) {
        // Applies the zoom right away and stores it under the key onCreateView reads for
        // JorudanSearch records.
        webView.getSettings().setTextZoom(percent);
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putInt("WEB_VIEW_TEXT_ZOOM", percent);
        edit.commit();
    }

    public final void showResultView() {
        // The rectangle ad container is hidden for either known parent type. Other parents leave
        // their views as they are.
        if (getParentFragment() instanceof NorikaeWebViewFragment) {
            View content = ((NorikaeWebViewFragment) getParentFragment()).rootView.findViewById(R.id.llAdContainerRect);
            content.setVisibility(View.GONE);
        } else if (getParentFragment() instanceof MultiWebViewFragment) {
            View content = ((MultiWebViewFragment) getParentFragment()).rootView.findViewById(R.id.llAdContainerRect);
            content.setVisibility(View.GONE);
        }
        // Switches to the WebView child and makes every attached tab opaque; which tabs are
        // visible is still decided by countTabs.
        viewFlipper.setDisplayedChild(0);
        ResultTabView[] tabs = new ResultTabView[]{tab1, tab2, tab3, tab4};
        for (ResultTabView tab : tabs) {
            if (tab.getParent() != null) {
                tab.setAlpha(1);
            }
        }
    }
}
