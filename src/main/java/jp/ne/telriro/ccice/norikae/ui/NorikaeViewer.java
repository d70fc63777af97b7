/*
 * The app's main screen: a three-page tab pager for single route search, multi route search and
 * history, with two result panes that can be laid over it. onCreate does the launch-time work in
 * order: it counts launches for the rating prompt and starts the ad SDK. It starts the ad-order
 * draw on a background thread, runs preference migrations keyed on the versionCode stored at the
 * end of the previous launch, builds the tabs, refreshes the holiday file and registers the
 * keyboard listener. showResult, showSearchPane and onKeyDown switch the visibility of isdlMain
 * and the two result fragments between them. searchEngine and engineSetting record which engine
 * the tabs were built for, and onResume compares them with the preference to rebuild the tabs.
 */
package jp.ne.telriro.ccice.norikae.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.viewpager.widget.ViewPager;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AdSettings;
import com.google.android.material.tabs.TabLayout;
import com.safedk.android.utils.Logger;

import java.io.File;
import java.util.ArrayList;

import app.station.AdManager;
import app.station.HistoryStore;
import app.station.OrderedAdIds;
import app.station.Prefs;
import route.SearchRecord;
import app.search.time.JorudanSearchFragment;
import app.search.time.SearchFragment;
import app.search.time.YahooSearchFragment;
import multi.JorudanMultiSearchFragment;
import multi.YahooMultiSearchFragment;
import app.holiday.CalendarFormatter;
import app.holiday.HolidayDownloader;
import rate.Appirater;
import rate.RateFlags;
import rate.RateNumbers;
import config.RemoteConfig;
import crash.CrashReporter;
import jp.ne.telriro.ccice.norikae.App;
import jp.ne.telriro.ccice.norikae.R;
import jp.ne.telriro.ccice.norikae.multisearch.MultiWebViewFragment;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class NorikaeViewer extends AppCompatActivity
{
    /**
     * Engine id the current tabs were built with. It is -1 until the first setupTabs, so the first
     * build never counts as an engine change.
     */
    public int searchEngine = -1;
    /** The engine setting that the tabs were last built for; a change of it rebuilds them. */
    public int engineSetting = -1;
    /**
     * Written by the LayoutChangeListener that onCreate registers on the content view; it is
     * static, so it is shared by every instance of this activity.
     */
    public static boolean keyboardVisible;
    /**
     * Assigned in setupTabs; onPause, onKeyDown and showSearchPane dereference it, so setupTabs
     * must have run before any of them.
     */
    public CustomViewPager pager;

    /**
     * One ad network read from the weights JSON: its id from NETWORK_WEIGHTS, its draw weight and
     * its name. It has no equals override, so removeAll in pickRandomRoutes matches by instance.
     */
    public static final class RouteCandidate {
        public final int typeId;
        public final double weight;
        public final String label;

        public RouteCandidate(int typeId, double weight, String label) {
            this.typeId = typeId;
            this.weight = weight;
            this.label = label;
        }
    }

    /**
     * Weighted draw without replacement over at most five networks. Each round draws one of the
     * networks not yet picked, with probability weight / sum of the remaining weights. The list it
     * returns is the draw order, and it ends early when nothing is left with a positive weight.
     * The ctx argument is not read.
     */
    public static ArrayList<RouteCandidate> pickRandomRoutes(NorikaeViewer ctx, JSONObject jo) throws JSONException {
        String[] networks = AdManager.NETWORK_NAMES;
        int[] weightIds = AdManager.NETWORK_WEIGHTS;

        // jsonからweights配列を生成
        double[] weights = new double[5];
        // Only networks whose name is a key in the JSON become candidates, kept in NETWORK_NAMES
        // order.
        ArrayList<RouteCandidate> candidateList = new ArrayList<>();
        // Reads the first five entries of NETWORK_NAMES and NETWORK_WEIGHTS, which are used as
        // parallel arrays indexed by i.
        for (int i = 0; i < weights.length; i++) {
            if (jo.has(networks[i])) {
                // org.json hands back a whole number such as 3 as Integer and a fraction such as
                // 0.5 as Double, so both branches are needed to get a double.
                if (jo.get(networks[i]) instanceof Integer) {
                    weights[i] = (Integer) jo.get(networks[i]);
                } else {
                    weights[i] = (Double) jo.get(networks[i]);
                }
                candidateList.add(new RouteCandidate(weightIds[i], weights[i], networks[i]));
            }
        }

        // 5大選べばそれで終了
        ArrayList<RouteCandidate> pickedRoutes = new ArrayList<>();
        for (int i = 0; i < 5; i++) {

            // 一度選ばれたルートは除く
            ArrayList<RouteCandidate> available = new ArrayList<>(candidateList);
            // Copies the candidates and drops those already picked, so a network can appear at
            // most once in the order.
            available.removeAll(pickedRoutes);

            // ルート選択
            RouteCandidate pickedRoute = null;
            // r is uniform in [0, 1) and is compared against cumulative shares of the remaining
            // weights.
            double r = Math.random();

            final int t_weights = available.size();
            double[] mWeights = new double[t_weights];
            double sum = 0;
            for (int j = 0; j < t_weights; j++) {
                mWeights[j] = available.get(j).weight;
                sum += mWeights[j];
            }
            // A sum of 0 means every remaining weight is zero or nothing is left. No route is
            // picked and the loop stops, so zero-weight networks are never placed in the order.
            if (sum != 0) {
                double val_lower = 0;
                double val_upper = 0;
                for (int j = 0; j < t_weights; j++) {
                    // Example with remaining weights A=3 and B=1: the bounds become 0.75, then
                    // 1.0. r=0.8 fails [0, 0.75) and falls in [0.75, 1.0), so B is picked. The
                    // next round has only A, with a single interval [0, 1).
                    val_upper += mWeights[j] / sum;
                    if (val_lower <= r && r < val_upper) {
                        pickedRoute = available.get(j);
                        break;
                    }
                    val_lower = val_upper;
                }
            }
            // Also reached if rounding leaves the last upper bound slightly below r, which ends
            // the draw with the routes picked so far.
            if (pickedRoute == null) {
                break;
            }
            pickedRoutes.add(pickedRoute);
        }
        return pickedRoutes;
    }

    /**
     * Draws this launch's order of ad networks from the remote-config weights and stores their ids,
     * comma-separated, under PREF_KEY_ORDERED_AD_IDS, where OrderedAdIds.read reads them.
     */
    public static final class StartupTask implements Runnable {
        /**
         * The activity whose pickRandomRoutes call runs on this task's thread.
         */
        public final NorikaeViewer viewer;

        public StartupTask(NorikaeViewer viewer) {
            this.viewer = viewer;
        }

        @Override
        public void run() {
            StringBuilder ids = new StringBuilder();
            try {
                // A parse failure here or in pickRandomRoutes jumps to the catch before any id is
                // appended, so the stored value is then empty.
                JSONObject weights = new JSONObject(RemoteConfig.getInstance().getString("ad_network_weights"));
                for (RouteCandidate candidate : pickRandomRoutes(viewer, weights)) {
                    if (ids.length() != 0) ids.append(',');
                    ids.append(candidate.typeId);
                }
            } catch (JSONException e) {
                CrashReporter.getInstance().logException(e);
            }
            // Written even after a failure, which replaces the order stored on an earlier launch.
            Prefs.putString("PREF_KEY_ORDERED_AD_IDS", ids.toString());
        }
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below.
        setContentView(R.layout.main);
        // A <fragment> tag's visibility is not applied to the fragment's view: the result panes
        // start hidden here, and showResult / showSearchPane switch them.
        findViewById(R.id.singleResultFragment).setVisibility(View.INVISIBLE);
        findViewById(R.id.multiResultFragment).setVisibility(View.INVISIBLE);
        Toolbar toolbarB = findViewById(R.id.toolbarB);
        setSupportActionBar(toolbarB);
        toolbarB.setTitle(R.string.app_name);

        // Appirater
        // Get shared preferences
        final boolean debug = getResources().getBoolean(RateFlags.appirator_test_mode);
        // The rating counters live in their own preferences file, named from the package name plus
        // ".appirater".
        final SharedPreferences prefs = getSharedPreferences(getPackageName() + ".appirater", 0);

        // Check to see if they don't want to be reminded
        if (debug || !(prefs.getBoolean("dontshow", false) || prefs.getBoolean("rateclicked", false)))
        {
            // Increment launch counter
            final SharedPreferences.Editor editor = prefs.edit();
            // Test mode shows the prompt on every launch and skips the counters and the commit
            // below.
            if (debug)
            {
                Appirater.showPrompt(NorikaeViewer.this, editor);
            }
            else
            {
                long launch_count = prefs.getLong("launch_count", 0);
                long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
                final long date_reminderPressed = prefs.getLong("date_reminder_pressed", 0);

                // Get version code of package
                try
                {
                    PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                    int versionCode = info.versionCode;
                    int storedVersionCode = prefs.getInt("versioncode", 0);
                    // A new version code resets the launch count, so the prompt waits the full
                    // number of launches again. date_firstlaunch is not reset.
                    if (storedVersionCode == versionCode)
                    {
                        // No version change. Keep launch count
                    }
                    else
                    {
                        // Version changed. Reset launch count.
                        launch_count = 0;
                    }
                    editor.putInt("versioncode", versionCode);
                }
                catch (Exception e)
                {

                }

                // Counted after the possible reset, so the first launch of a new version stores 1.
                launch_count++;
                editor.putLong("launch_count", launch_count);

                // Wait at least n days before opening
                if (date_firstLaunch == 0)
                {
                    // Set only once, on the first counted launch; the days-until-prompt wait is
                    // measured from here.
                    date_firstLaunch = System.currentTimeMillis();
                    editor.putLong("date_firstlaunch", date_firstLaunch);
                }

                // Wait at least n times before opening
                if (launch_count >= getResources().getInteger(RateNumbers.appirator_launches_until_prompt))
                {
                    // Days are turned into milliseconds in long arithmetic because this variable
                    // is long. For example, 3 days is 3*24*60*60*1000 = 259,200,000 ms, added to
                    // date_firstLaunch.
                    long appirator_days_until_prompt = getResources().getInteger(RateNumbers.appirator_days_until_prompt);
                    if (System.currentTimeMillis() >= date_firstLaunch + (appirator_days_until_prompt * 24 * 60 * 60 * 1000))
                    {
                        // Zero means the remind-later time was never stored, so the prompt shows
                        // as soon as both thresholds are met.
                        if (date_reminderPressed == 0)
                        {
                            Appirater.showPrompt(NorikaeViewer.this, editor);
                        }
                        else
                        {
                            // Example: with 1 day before reminding, the prompt returns once
                            // 86,400,000 ms have passed since the remind-later time was stored.
                            long appirator_days_before_reminding = getResources().getInteger(RateNumbers.appirator_days_before_reminding);
                            if (System.currentTimeMillis() >= date_reminderPressed + (appirator_days_before_reminding * 24 * 60 * 60 * 1000))
                            {
                                Appirater.showPrompt(NorikaeViewer.this, editor);
                            }
                        }
                    }
                }
                // Saves the version code, the launch count and the first-launch date together.
                editor.commit();
            }
        }

        String[] resultNetworks = AdManager.NETWORK_NAMES;
        AdSettings.addTestDevice("206b2d41-e967-4e03-b5e6-31bc890424d0");
        AdSettings.addTestDevice("eb4bb954-a92e-42e9-8058-8f20d7cda70d");
        AdSettings.addTestDevice("b53a2479-498f-491a-b45e-f237f81d974f");

        // The SDK instance is shared by the application context, so a recreated activity skips
        // initialization. Consent comes from PREF_KEY_AD_PERSONALIZED, which defaults to true.
        // SdkInitListener later posts true to adsLoading.
        if (!AppLovinSdk.getInstance(App.getAppContext()).isInitialized()) {
            AppLovinPrivacySettings.setHasUserConsent(Prefs.getBoolean("PREF_KEY_AD_PERSONALIZED", true), App.getAppContext());
            AppLovinPrivacySettings.setDoNotSell(true, App.getAppContext());
            AppLovinSdk.getInstance(App.getAppContext()).setMediationProvider("max");
            AppLovinSdk.initializeSdk(App.getAppContext(), new SdkInitListener());
        }

        // Observed with this activity as the lifecycle owner. LiveData hands a newly added
        // observer the latest value, so a recreated activity still loads its banner when the SDK
        // was already ready.
        AdManager.adsLoading.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean adsLoading) {
                if (adsLoading) {
                    long appLaunchCount = prefs.getLong("launch_count", 0);

                    PreferenceManager.getDefaultSharedPreferences(NorikaeViewer.this);

                    try {
                        PackageInfo packageInfo = App.getAppContext().getPackageManager().getPackageInfo(App.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                        // The install-time check holds whenever the clock is past the install
                        // time; the banner then depends only on PREF_KEY_SHOW_AD.
                        if (Prefs.getBoolean("PREF_KEY_SHOW_AD", true) && (System.currentTimeMillis() - packageInfo.firstInstallTime > 0)) {
                            // main画面のbanner広告
                            LinearLayout llAdContainerMain = findViewById(R.id.llAdContainerMain);
                            // Loads the main banner using the order StartupTask writes. That task
                            // runs on its own thread, so this may read the order stored on an
                            // earlier launch if the task has not finished.
                            AdManager.loadBannerAdWithDefaults(OrderedAdIds.read(getApplicationContext()), NorikaeViewer.this, llAdContainerMain, 1);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        CrashReporter.getInstance().logException(e);
                    }

                    // Removed after the first true, so the banner loads once per activity
                    // instance.
                    AdManager.adsLoading.removeObserver(this);
                }
            }
        });


        // Runs the ad-order draw off the main thread; its only output is the preference it writes.
        new Thread(new StartupTask(this)).start();

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();

        // A value of "-1" means this key was never written. Below it separates fresh installs,
        // which get the savenum default, from existing users, who get the update notice.
        String oldSearchEngineId = pref.getString(getString(R.string.pref_key_savenum), "-1");
        final int versionCode = pref.getInt("versionCode", -1);
        // No stored versionCode means no earlier launch reached the end of onCreate. Defaults are
        // written, including engine 1.
        if (versionCode == -1) {
            // init preference.
            editor.putString(getString(R.string.pref_searchEngineId), String.valueOf(1));
            editor.putBoolean("PREF_KEY_RUN_ADREMOVER", false);
            editor.putInt("launch_threshold_for_ad", 1);
            editor.commit();
        } else {
            // Migrations keyed on the version stored at the end of the previous launch. Below 33 a
            // flag is set; below 74 the display-search-condition boolean is converted to search
            // condition "3" or "2".
            if (versionCode < 33) {
                editor.putBoolean("PREF_NEED_TO_UPDATE_Y", true);
                editor.commit();
            }
            if (versionCode < 74) {
                if (Prefs.getDefaultPrefs().getBoolean(App.getAppContext().getString(R.string.pref_key_search_result_display_search_condition), false)) {
                    Prefs.saveSearchCondition("3");
                } else {
                    Prefs.saveSearchCondition("2");
                }
            }
        }

        int defaultTabIndex = 0; // 検索
        int editRowId = -1;
        // The caller may choose the starting tab and a history row to edit; without extras, tab 0
        // and no row are used.
        if (getIntent() != null && getIntent().getExtras() != null) {
            defaultTabIndex = getIntent().getExtras().getInt("INITIAL_TAB_INDEX", 0);
            editRowId = getIntent().getExtras().getInt("EDIT_ROW_ID", -1);
        }

        // setup tabs; a history row handed on for editing opens its engine's form with that row
        SearchRecord editRecord = editRowId < 0 ? null : HistoryStore.getInstance(this).getHistory(editRowId);
        // The row id goes in as setupTabs' tabIndex and reaches the single-search page as
        // initialIndex. With no row, the engine comes from the preference.
        setupTabs(editRecord == null ? -1 : editRecord.engineId, editRecord == null ? -1 : editRowId);
        // pager only exists after setupTabs, so this call must follow it.
        pager.setCurrentItem(defaultTabIndex);

        if (!oldSearchEngineId.equals("-1")) {
            if (pref.getBoolean("needToShowUpdateInfo_131", true)) {
                editor.putString(getString(R.string.pref_key_search_button_position), "2");
                AlertDialog.Builder d = new ThemedAlertDialogBuilder(this);
                d.setTitle("お知らせ");
                d.setMessage("検索ボタンの位置を変更できるようになりました。変更は設定からできます。");
                d.setNegativeButton("OK", null);
                d.show();
            }

        }
        editor.putBoolean("needToShowUpdateInfo_131", false);
        editor.commit();

        // On a fresh install with fewer than 20 history rows, savenum is set to "20". With 20 or
        // more rows, the key stays unset and this check runs again on the next launch.
        if (oldSearchEngineId.equals("-1")) {
            HistoryStore historyStore = HistoryStore.getInstance(this);
            SQLiteDatabase db = historyStore.db;
            // Only the ids are fetched; just their count is used below.
            Cursor cursor = db.query("norikae_history", new String[]{"id"}, null, null, null, null, "SAVED_DATE DESC");
            int[] ids;
            if (cursor.getCount() != 0)
            {
                ids = new int[cursor.getCount()];
                if (cursor.moveToFirst())
                {
                    int i = 0;
                    do
                    {
                        ids[i++] = cursor.getInt(cursor.getColumnIndex("id"));
                    }
                    while (cursor.moveToNext());
                }
                else
                {
                    ids = new int[0];
                }
            }
            else
            {
                ids = new int[0];
            }
            cursor.close();
            // Example: 5 rows gives savenum "20"; 25 rows leaves it unset.
            if (ids.length < 20)
            {
                editor.putString(getString(R.string.pref_key_savenum), "20");
                editor.commit();
            }
        }

        // One-time cleanup of saved files whose names contain '?', in both the internal and
        // external save directories. The flag is cleared even when neither directory exists.
        if (pref.getBoolean("needToUpdateFilesV1.30_CURRENT_FILE_MODIFY", true)) {
            String[] fileDirs = new String[]{getFilesDir().getAbsolutePath() + "/files", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + getString(R.string.const_save_dir_on_sd) + "/files"};


            for (String fileDir : fileDirs) {
                File dir = new File(fileDir);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    // listFiles returns null when the path is not a directory or cannot be read;
                    // that directory is then skipped.
                    if (files == null) {
                        continue;
                    }
                    for (File file : files) {
                        if (file.getName().contains("?")) {
                            String fileName = file.getName();
                            file.delete();
                        }
                    }
                }
            }
            editor.putBoolean("needToUpdateFilesV1.30_CURRENT_FILE_MODIFY", false);
            editor.commit();
        }

        // PreferenceにバージョンNo.を保存
        PackageInfo info = null;
        try {
            // Stored last, so every migration above compares against the previous launch's version
            // and not the current one.
            info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            CrashReporter.getInstance().logException(e);
        }
        if (info != null) {
            editor.putInt("versionCode", info.versionCode);
            editor.commit();
        }

        // Runs after setupTabs, since showResult uses the result fragments of the inflated layout.
        handleLastResultIntent(this.getIntent());

        { // check holiday file
            String[] day = CalendarFormatter.weekdayNames;

            // lastModified returns 0 for a missing file, and the exists check covers that case
            // first.
            File f = new File(App.getAppContext().getDir("data", Context.MODE_PRIVATE), "holiday");
            long updateTime = f.lastModified();
            // Refreshes when the file is missing, older than 14 days (14*24*60*60*1000 =
            // 1,209,600,000 ms, which fits an int), or dated in the future after a clock change.
            if (!f.exists() || (System.currentTimeMillis() - updateTime) > 14 * 24 * 60 * 60 * 1000 || (System.currentTimeMillis() - updateTime) < 0) {
                // update
                Runnable task = new HolidayDownloader(new File(App.getAppContext().getDir("data", Context.MODE_PRIVATE), "holiday"));
                new Thread(task).start();
            }
        }

        // Ads
        if (AdManager.hasSpaceForRectAd(this) || !Prefs.getBoolean("PREF_KEY_SHOW_AD", true)) {
            // The main banner container is hidden when the rectangle ad has room or when ads are
            // switched off.
            findViewById(R.id.llAdContainerMain).setVisibility(View.GONE);
        }

        final View activityRootView = findViewById(android.R.id.content);

        // キーボードの表示を検知するための処理
        activityRootView.post(() -> {
        });
        ViewTreeObserver vto = activityRootView.getViewTreeObserver();
        // The listener compares the window's visible frame with the root height on every layout
        // pass to track the keyboard.
        vto.addOnGlobalLayoutListener(new LayoutChangeListener(activityRootView));
    }

    /**
     * Builds the three tab pages for one engine. Engine 1 gets one pair of search fragments, and
     * any other id, 0 included, gets the other pair.
     */
    public static final class ViewerPagerAdapter extends TabFragmentPagerAdapter
    {
        /**
         * Three pages: single search, multi search and history. setupTabs relies on this count for
         * getTabAt(0..2).
         */
        public final int pageCount = 3;
        public final int engineId;
        public final boolean engineChanged;
        public final int initialIndex;

        public ViewerPagerAdapter(FragmentManager fm, int id, boolean engineChanged, int initialIndex) {
            super(fm);
            this.engineId = id;
            this.engineChanged = engineChanged;
            this.initialIndex = initialIndex;
        }
        
        @Override

        public int getCount()
        {
            return pageCount;
        }

        // ViewPager
        @Override public Fragment getItem(int position)
        {
            // A page the base adapter already holds for this position is returned as is; only
            // missing pages are created.
            Fragment fragment = getFragment(position);
            if (fragment == null) {
                switch (position)
                {
                case 0:                                    
                    SearchFragment singleSearchFragment;
                    if (this.engineId == 1) {
                        singleSearchFragment = new YahooSearchFragment();
                    } else {
                        singleSearchFragment = new JorudanSearchFragment();
                    }
                    
                    // Only the single-search page receives the engine-change flag and the history
                    // row id to edit.
                    singleSearchFragment.engineChanged = engineChanged;
                    singleSearchFragment.initialIndex = initialIndex;
                    return singleSearchFragment;

                case 1:
                    if (this.engineId == 1) {
                        return new YahooMultiSearchFragment();
                    } else {
                        return new JorudanMultiSearchFragment();
                    }
                case 2:
                    return new HistoryListFragment();
                }
                // Positions outside 0..2 yield no page.
                return null;
            } else {
                return fragment;
            }
        }

        /**
         * Titles are read through the application context, so the adapter needs no activity.
         */
        @Override public CharSequence getPageTitle(int position)
        {
            switch (position)
            {
            case 0:
                return App.getAppContext().getString(R.string.route_search);
            case 1:
                return App.getAppContext().getString(R.string.multiple_route_search);
            case 2:
                return App.getAppContext().getString(R.string.History);
            default:
                return "";
            }
        }
    }

    /**
     * Replaced on every setupTabs; its pages are removed from the fragment manager first.
     */
    public ViewerPagerAdapter pagerAdapter;

    /**
     * Looked up by tag in the activity's layout; the result is null if no fragment has that tag.
     */
    public NorikaeWebViewFragment getSingleResultFragment() {
        Fragment f = getSupportFragmentManager().findFragmentByTag("SingleResultViewFragment");
        return (NorikaeWebViewFragment)f;
    }

    /**
     * Returns from a result pane to the tabs. Which result fragment saves its position depends on
     * the current tab, not on which pane was shown. The history list is refreshed so that a search
     * just made appears in it.
     */
    public void showSearchPane() {
        findViewById(R.id.multiResultFragment).setVisibility(View.INVISIBLE);
        findViewById(R.id.singleResultFragment).setVisibility(View.INVISIBLE);

        findViewById(R.id.isdlMain).setVisibility(View.VISIBLE);
        if (pager.getCurrentItem() == 0) {
            getSingleResultFragment().saveScrollPosition();
        } else if(pager.getCurrentItem() == 1) {
            ((MultiWebViewFragment) getSupportFragmentManager().findFragmentByTag("MultiResultViewFragment")).saveLastViewed();
        }
        // The history page may not have been created yet, so null is allowed.
        HistoryListFragment historyFragment = (HistoryListFragment) pagerAdapter.getFragment(2);
        if (historyFragment != null) {
            historyFragment.refreshList();
        }
    }

    /**
     * Rebuilds the pager for an engine. sId below 0 means the preference engine is used. tabIndex
     * is handed to the adapter as initialIndex.
     */
    public void setupTabs(int sId, int tabIndex) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        int newEngineId;
        // engineSetting is always refreshed from the preference, even when sId overrides the
        // engine, so onResume only rebuilds after a real settings change.
        engineSetting = Integer.parseInt(prefs.getString((String) getText(R.string.pref_searchEngineId), "0"));
        if (sId < 0) {
            newEngineId = engineSetting;
        } else {
            newEngineId = sId;
        }
        // Example: tabs built for 1 and now for 2 gives true. On the first call searchEngine is
        // -1, so it gives false.
        boolean engineChanged = (searchEngine != -1 && searchEngine != newEngineId);
        searchEngine = newEngineId;
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pager = findViewById(R.id.vpMain);
        // Keeps all three pages alive, so getFragment finds them when pages are switched.
        pager.setOffscreenPageLimit(3);
        pager.setSwipeable(false);
        FragmentManager mgr = getSupportFragmentManager();
        // The pages of the tabs built before are removed, so that the new adapter creates its own
        // instead of re-attaching them by their tags.
        if (pagerAdapter != null) {
            FragmentTransaction transaction = mgr.beginTransaction();
            for (Fragment page : pagerAdapter.fragments.values()) transaction.remove(page);
            // Committed now, so the old pages are gone before the new adapter asks the fragment
            // manager for pages.
            transaction.commitNowAllowingStateLoss();
        }
        pagerAdapter = new ViewerPagerAdapter(mgr, searchEngine, engineChanged, tabIndex);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override public void onPageSelected(int arg0)
            {
                if (arg0 == 0 || arg0 == 1) {
                    // Both search pages are cast to SearchFragment; the focus call is skipped
                    // while a page does not exist yet.
                    SearchFragment sf = (SearchFragment)pagerAdapter.getFragment(arg0);
                    if (sf != null) {
                        sf.focusBasicSection();
                    }
                }

                updateTitle(arg0);
            }

            @Override public void onPageScrolled(int arg0, float arg1, int arg2) {}

            @Override public void onPageScrollStateChanged(int arg0) {}
        });
        // Creates one tab per adapter page. The custom views below replace their content, and
        // getTabAt(2) requires all three tabs.
        tabLayout.setupWithViewPager(pager);

        TabView normalSearcTabView = new TabView(this, getString(R.string.normal_search), R.drawable.ic_tab_1);

        tabLayout.getTabAt(0).setCustomView(normalSearcTabView);

        TabView multiSearchTabView = new TabView(this, getString(R.string.multiple_route_search), R.drawable.ic_tab_multi);

        tabLayout.getTabAt(1).setCustomView(multiSearchTabView);

        TabView historyTabView = new TabView(this, getString(R.string.search_history), R.drawable.ic_tab_2);

        tabLayout.getTabAt(2).setCustomView(historyTabView);
        
        Intent normalSearchInet;
        Intent multiSearchInet;
        if (this.searchEngine == 2) {
            normalSearchInet = new Intent(this, JorudanSearchFragment.class);
            normalSearchInet.putExtra("layout_id", R.layout.search_main_jorudan);

            multiSearchInet = new Intent(this, JorudanMultiSearchFragment.class);
            multiSearchInet.putExtra("layout_id", R.layout.multi_search_jorudan);
        } else {
            normalSearchInet = new Intent(this, YahooSearchFragment.class);
            normalSearchInet.putExtra("layout_id", R.layout.search_main_yahoo);

            multiSearchInet = new Intent(this, YahooMultiSearchFragment.class);
            multiSearchInet.putExtra("layout_id", R.layout.multi_search_yahoo);
        }

        updateTitle(0);
    }

    /**
     * Title for a tab: tabs 0 and 1 carry the engine name in parentheses, with engine 0 shown as
     * GOO. An unknown engine shows empty parentheses, and any other index leaves the title
     * unchanged.
     */
    public void updateTitle(int tabIndex) {
        switch(tabIndex) {
            case 0:
                this.setTitle(getString(R.string.app_name) + "(" + (searchEngine == 0 ? "GOO" : searchEngine == 1 ? "Yahoo" : searchEngine == 2 ? "ジョルダン" : "") + ")");
                break;
            case 1:
                this.setTitle(getString(R.string.multiple_route_search) + "(" + (searchEngine == 0 ? "GOO" : searchEngine == 1 ? "Yahoo" : searchEngine == 2 ? "ジョルダン" : "") + ")");
                break;
            case 2:
                this.setTitle(getString(R.string.search_history));
                break;
        }
    }

    /**
     * Tab content inflated from tabwidget. An icon of 0 keeps the layout's image, and a null text
     * hides the label.
     */
    public static final class TabView extends FrameLayout
    {
        public TabView(Context context, String text, int icon)
        {
            super(context);
            View root = LayoutInflater.from(context).inflate(R.layout.tabwidget, null);
            ImageView iconView = (ImageView) root.findViewById(R.id.icon);
            if (icon != 0)
            {
                iconView.setImageResource(icon);
            }
            TextView textView = (TextView) root.findViewById(R.id.text);
            if (text == null)
            {
                textView.setVisibility(View.GONE);
            }
            else
            {
                textView.setText(text);
            }
            addView(root);
        }
    }

    /**
     * Logs the call and then starts the activity, doing nothing when intent is null.
     */
    public static void safedkStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
            return;
        context.startActivity(intent);
    }


    /**
     * Acts only on SHOW_LAST_RESULT. If the stored history row still exists, the row and scroll
     * position go to the single result pane. If not, including the -1 default, INITIAL_TAB_INDEX 2
     * and this class are written into the intent.
     */
    public void handleLastResultIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            boolean showLastResult = intent.getBooleanExtra("SHOW_LAST_RESULT", false);
            if (showLastResult) {
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                int lastViewedId = pref.getInt("PREF_LAST_VIEWED_HISTORY_ID", -1);
                int lastViewedScrollY = pref.getInt("PREF_LAST_VIEWED_SCROLL_Y", 0);
                HistoryStore store = HistoryStore.getInstance(getApplicationContext());
                if (store.getHistory(lastViewedId) == null) {
                    intent.putExtra("INITIAL_TAB_INDEX", 2);
                    intent.setClassName(this, NorikaeViewer.class.getName());
                } else {
                    // These extras are what the single result fragment's onNewIntent receives
                    // through showResult.
                    intent.putExtra("rowId", lastViewedId);
                    intent.putExtra("scroll_y", lastViewedScrollY);
                    intent.putExtra("PRIOR_SHOW_HISTORY_IN_CONFIRM", true);
                    showResult(intent, false);
                }
            }
        }
    }


    @Override
    public void onNewIntent(Intent intent)
    {
        // Handled before super, so the result pane is updated from the new intent's extras.
        handleLastResultIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * errorOnAllRoutes selects the multi result pane; otherwise the single pane gets the intent.
     * Either way, the other pane and the search pane are hidden.
     */
    public void showResult(Intent intent, boolean errorOnAllRoutes) {
        // rootLLからsingleResultFragmentやmultiResultFragmentをUIとして切り替え表示する準備

        // 強制的にmainを非表示
        if (errorOnAllRoutes) {
            MultiWebViewFragment multiFragment = (MultiWebViewFragment) getSupportFragmentManager().findFragmentByTag("MultiResultViewFragment");
            // The fragment is looked up by tag and used without a null check.
            multiFragment.onNewIntent(intent);

            findViewById(R.id.multiResultFragment).setVisibility(View.VISIBLE);
            findViewById(R.id.singleResultFragment).setVisibility(View.INVISIBLE);
        } else {
            NorikaeWebViewFragment f1 = getSingleResultFragment();
            f1.onNewIntent(intent);
            findViewById(R.id.multiResultFragment).setVisibility(View.INVISIBLE);
            findViewById(R.id.singleResultFragment).setVisibility(View.VISIBLE);
        }
        // The search pane is hidden last, so a back key press then goes to the result pane's
        // handling.
        findViewById(R.id.isdlMain).setVisibility(View.INVISIBLE);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // 起動後に設定から変更されてたらupdateする
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The engine is re-read on resume so that a change made in settings rebuilds the tabs; an
        // engine opened for a history row stays until then.
        if (Integer.parseInt(prefs.getString((String) getText(R.string.pref_searchEngineId), "0")) != engineSetting) {
            // Passing -1 for both makes the rebuild use the preference engine with no history row.
            setupTabs(-1, -1);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // 現在のタブに応じて、WebViewのScrollYをOnPause時に記憶する
        if (pager.getCurrentItem() == 0) {
            getSingleResultFragment().saveScrollPosition();
        } else if(pager.getCurrentItem() == 1) {
            ((MultiWebViewFragment) getSupportFragmentManager().findFragmentByTag("MultiResultViewFragment")).saveLastViewed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Id 1 is the only item added in onCreateOptionsMenu, the settings entry.
        switch (item.getItemId())
        {
        case 1:
            Intent intent = new Intent();
            intent.setClass(getApplicationContext(), NorikaePreferenceActivity.class);
            safedkStartActivity(this, intent);
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Item id 1 and order 1; onOptionsItemSelected matches this id to open settings.
        menu.add(Menu.NONE, 1, 1, "設定").setIcon(getResources().getDrawable(android.R.drawable.ic_menu_preferences));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is handled in steps. While a result pane shows, its fragment handles back first,
        // and otherwise the search pane returns. On another tab, back goes to tab 0. On tab 0 the
        // activity finishes. The key is always consumed.
        if ((keyCode) == KeyEvent.KEYCODE_BACK)
        {
            if (findViewById(R.id.isdlMain).getVisibility() != View.VISIBLE) {
                // 検索結果上でバックキーを押したら、検索結果におけるバックキーを優先する。
                BaseNorikaeFragment shownPane = findViewById(R.id.multiResultFragment).getVisibility() == View.VISIBLE
                        ? (BaseNorikaeFragment) getSupportFragmentManager().findFragmentByTag("MultiResultViewFragment")
                        : getSingleResultFragment();
                // The shown pane is taken from the multi pane's visibility; otherwise the single
                // pane is assumed.
                ResultWebViewFragment resultFragment = shownPane.getResultFragment();
                // A result fragment that handles back itself, such as for its own page history,
                // keeps the pane open.
                if (resultFragment != null && resultFragment.handlesBackKey()) {
                    resultFragment.onBackKey();
                    return true;
                } else {
                    showSearchPane();
                }
            } else if (pager.getCurrentItem() != 0) {
                pager.setCurrentItem(0);
            } else {
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }




}
