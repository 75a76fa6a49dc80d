/*
 * A WebView that shows an ad banner or interstitial and acts as the hub of the ad package. The
 * constructors merge AdParams.loadConfig, layout attributes and an optional Properties into
 * adProperties. load() or loadInterstitial() then starts an AdLoadTask that fills ads and posts
 * display work to handler. AdWebViewClient, the dialog listeners and the timeout classes read and
 * write this view's package-level fields, and every listener callback is posted to handler.
 * destroyAd sets destroyed, which the background loop and the notify runnables check before
 * acting.
 */
package jp.co.dorvalio.sdads.android;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Random;
import java.util.Timer;

import jp.co.dorvalio.sdads.android.cache.AdParams;
import jp.co.dorvalio.sdads.android.cache.AdViewUtil;

/**
 * This class displays ad banner.
 * This is web view.
 */
@TargetApi(9)
public class AdView extends WebView {

    /**
     * Values from the Properties constructor; each non-empty one overrides the matching
     * adProperties entry in init, and the two-argument constructor leaves them all null.
     */
    private String adServer;
    private String site;
    private String area;
    private String aamSize;
    private String rotationNum;
    private String rotationInterval;
    private String addedParams;
    private String fontColor;
    private String backgroundColor1;
    private String backgroundColor2;
    private String footer;
    private String border;
    private String borderColor;

    /**
     * While this is true, show() leaves visibility alone and the rotation loop in AdLoadTask
     * exits.
     */
    boolean suspended = false;
    /**
     * Set by destroyAd; once it is true, the load task, the web view clients and the notify
     * runnables stop acting.
     */
    boolean destroyed = false;
    /**
     * True after the expanded view has loaded one link in place; closeExpandedView resets it.
     */
    boolean redirected = false;

    private ExpandedWebView expandedView = null;
    BannerListener bannerListener = null;
    InterstitialListener interstitialListener = null;

    /**
     * These Boolean flags get their defaults at the end of init.
     */
    Boolean bannerTapAlert;
    private Boolean offlineBannerTapAlert;
    /**
     * Set while the offline or link dialog is open; the rotation loop posts no new ad while it is
     * true.
     */
    public Boolean alertShown = false;
    Boolean interstitialCloseButton;
    Boolean interstitialCloseTimeout;
    private int interstitialTimeoutMs;
    public Boolean isInterstitial;
    /**
     * URL of the last intercepted link, kept for LinkAlertOpenListener to open after confirmation.
     */
    String clickUrl;
    private AdLoadTask loadTask = null;
    /**
     * Created in init on the constructing thread; all notifications and ad displays are posted to
     * it.
     */
    Handler handler = null;

    public Properties adProperties = null;

    /**
     * List of CacheEntry objects, replaced by each load; a null or empty list makes the load
     * report failure.
     */
    public ArrayList ads = null;
    /**
     * The next ad to show; ShowAdRunnable advances it after each display.
     */
    public int adIndex = 0;
    /** The index of the ad on show; adIndex already names the next one. */
    int shownIndex = 0;
    /**
     * When false, ShowAdRunnable steps through ads in order and wraps to zero.
     */
    public boolean randomRotation = true;

    /**
     * The interstitial timeout timer; its task runs on a daemon thread, and TimeoutRunnable sets
     * this back to null when it fires.
     */
    Timer timer = null;

    /**
     * Impressions sent since the last online fetch; canShowAd stops sending at twice the ad count.
     */
    public int impressionCount = 0;

    /**
     * Stores the given property strings before init, which applies the non-empty ones last so they
     * win. Any exception in init is reported as a failed load.
     */
    public AdView(Context context, AttributeSet attrs, Properties prop) {
        super(context, attrs);

        AdViewUtil.setLogEnabled(false);
        adServer = prop.getProperty("ADSERVER");
        site = prop.getProperty("SITE");
        area = prop.getProperty("AREA");
        aamSize = prop.getProperty("AAMSZ");
        rotationNum = prop.getProperty("ROTATION_NUM");
        rotationInterval = prop.getProperty("ROTATION_INTERVAL");
        addedParams = prop.getProperty("ADDEDPARAMS");
        fontColor = prop.getProperty("FONTCOLOR");
        backgroundColor1 = prop.getProperty("BACKGROUNDCOLOR1");
        backgroundColor2 = prop.getProperty("BACKGROUNDCOLOR2");
        footer = prop.getProperty("FOOTER");
        border = prop.getProperty("BORDER");
        borderColor = prop.getProperty("BORDERCOLOR");

        try {
            init(context, attrs);
        } catch (Exception e) {
            notifyAdFailed();
        }
    }

    @TargetApi(9)
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        AdViewUtil.setLogEnabled(false);

        // From API 11, StrictMode can flag network and disk access on this thread; permitAll turns
        // those checks off here, which the Properties constructor does not do.
        if(Build.VERSION.SDK_INT > 10) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        try {
            init(context, attrs);
        } catch (Exception e) {
            notifyAdFailed();
        }
    }

    /**
     * Returns a value from 0 to max - 1, because the remainder of nextInt lies between -(max - 1)
     * and max - 1 and abs folds the negatives over; for example, max 3 and -7 give abs(-1) = 1.
     * max must be positive.
     */
    int randomIndex(int max) {
        int maxrand = max;
        Random rand = new Random();
        return Math.abs(rand.nextInt()%maxrand);
    }

    private void init(Context context , AttributeSet attrs) throws NoSuchAlgorithmException {
        // Handler() binds to the looper of the constructing thread, so every posted notification
        // and ad load runs on that thread. It comes first, so a failure below can be reported.
        this.handler = new Handler();

        AdViewUtil.setContext(context);
        AdViewUtil.configureWebView(this);
        this.getSettings().setSupportZoom(false);
        this.getSettings().setBuiltInZoomControls(false);
        this.getSettings().setAppCacheEnabled(true);
        this.setOnTouchListener(new AdViewTouchListener(this));
        // Precedence runs config, then layout attributes, then the constructor's Properties, each
        // step overwriting the one before.
        adProperties = AdParams.loadConfig();
        if (attrs != null) {
            adProperties = AdParams.parseAttributes(attrs, adProperties);
        }

        if (adServer != null && adServer.length() > 0) {
            AdParams.setAdServer(adServer, adProperties);
        }
        if (site != null && site.length() > 0) {
            AdParams.setSite(site, adProperties);
        }
        if (area != null && area.length() > 0) {
            AdParams.setArea(area, adProperties);
        }
        if (aamSize != null && aamSize.length() > 0) {
            // The size value also sets the click parameter.
            AdParams.setAamsz(aamSize, adProperties);
            AdParams.setClickParam(aamSize, adProperties);
        }
        if (rotationNum != null && rotationNum.length() > 0) {
            AdParams.setRotationNum(rotationNum, adProperties);
        }
        if (rotationInterval != null && rotationInterval.length() > 0) {
            AdParams.setRotationInterval(rotationInterval, adProperties);
        }
        if (fontColor != null && fontColor.length() > 0) {
            AdParams.setFontColor(fontColor, adProperties);
        }
        if (backgroundColor1 != null && backgroundColor1.length() > 0) {
            AdParams.setBgColor1(backgroundColor1, adProperties);
        }
        if (backgroundColor2 != null && backgroundColor2.length() > 0) {
            AdParams.setBgColor2(backgroundColor2, adProperties);
        }
        if (footer != null && footer.length() > 0) {
            AdParams.setFooter(footer, adProperties);
        }
        if (border != null && border.length() > 0) {
            AdParams.setBorder(border, adProperties);
        }
        if (borderColor != null && borderColor.length() > 0) {
            AdParams.setBorderColor(borderColor, adProperties);
        }

        AdParams.setLanguage(this, adProperties);
        AdParams.setDisplaySize(context, adProperties);
        AdParams.setGuid(context, adProperties);
        AdParams.appendSdkUserAgent(this.getSettings());

        // The expanded view is built here, so hide and closeExpandedView find it non-null after a
        // successful init.
        this.expandedView = new ExpandedWebView(this, this.getContext());

        this.setWebViewClient(new AdWebViewClient(this));

        // Defaults: no tap dialogs, no close button, and the interstitial closes on a timeout
        // after 5000 ms.
        this.bannerTapAlert = false;
        this.isInterstitial = false;
        this.interstitialCloseButton = false;
        this.interstitialCloseTimeout = true;
        this.interstitialTimeoutMs = 5000;
        this.offlineBannerTapAlert = false;
    }

    /**
     * Both notifications post rather than call, so the load task may use them from its background
     * thread; the runnable picks the banner or interstitial listener when it runs.
     */
    final void notifyAdLoaded() {
        handler.post(new NotifyAdLoadedRunnable(this));
    }

    final void notifyAdFailed() {
        handler.post(new NotifyAdFailedRunnable(this));
    }

    /**
     * Scales the screen density by the ad width against the shorter screen side. With densityDpi
     * 320, a 720 by 1280 screen and an ad width of 320, 320 / 720 * 320 gives 142 after
     * truncation. The division is done in float, so it is not cut to zero first.
     */
    final int getDpi() {
        WindowManager wm = (WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        d.getMetrics(metrics);
        int density = metrics.widthPixels;
        if (metrics.widthPixels >= metrics.heightPixels) {
            density = metrics.heightPixels;
        } else {
            density = metrics.widthPixels;
        }
        int dpi = (int)(((float)metrics.densityDpi) / density * AdParams.getAamszWidth(adProperties));
        return dpi;
    }

    final void notifyBannerReady() {
        if(bannerListener != null) {
            handler.post(new NotifyBannerReadyRunnable(this));
        }
    }

    //event listener for interstitial
    final void notifyInterstitialClicked() {
        if(interstitialListener != null) {
            handler.post(new NotifyInterstitialClickedRunnable(this));
        }
    }

    final void notifyInterstitialTimeout() {
        if(interstitialListener != null) {
            handler.post(new NotifyInterstitialTimeoutRunnable(this));
        }
    }

    final void notifyInterstitialLinkOpened() {
        if(interstitialListener != null) {
            handler.post(new NotifyInterstitialLinkRunnable(this));
        }
    }

    /**
     * True only when the device is online, CPC is enabled and fewer impressions than twice the ad
     * count were sent, so 3 ads allow 6. ads must be non-null.
     */
    final boolean canShowAd() {
        boolean result = false;
        if (isNetworkConnected(this.getContext())) {
            final int count = this.ads.size();
            if (AdParams.isCpcEnabled(adProperties) && this.impressionCount < count*2) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Starts a daemon Timer whose single TimeoutTask fires once after interstitialTimeoutMs;
     * callers cancel it through the timer field.
     */
    final void startTimeoutTimer() {

        timer = new Timer(true);
        timer.schedule(new TimeoutTask(this), interstitialTimeoutMs);
    }

    /**
     * Gives the page a black background and adds a close button that uses the drawable named close
     * from the app's package; a tap goes to InterstitialCloseListener. It is called from
     * onPageStarted, so it runs on each page start.
     */
    final void setinterstitialForm(WebView webView) {

        webView.setBackgroundColor(Color.BLACK);

        ImageButton imgButton = new ImageButton(webView.getContext());
        imgButton.setBackgroundColor(Color.TRANSPARENT);

        int resourceIdCloseBtn = getResources().getIdentifier("close", "drawable", getContext().getPackageName());
        imgButton.setImageResource(resourceIdCloseBtn);
        imgButton.setOnClickListener(new InterstitialCloseListener(this));

        webView.addView(imgButton);

    }

    /**
     * Load ads
     */
    public AdView load() {
        return load(false);
    }

    /**
     * Load ads in interstitial form
     */
    public AdView loadInterstitial() {
        return load(true);
    }

    /**
     * From API 11, plain execute runs AsyncTasks one at a time on one thread. The rotation loop
     * holds its thread until destroy or suspend, so the task goes to the thread pool to keep other
     * tasks running. Each call starts a new task and overwrites loadTask.
     */
    @TargetApi(11)
    private AdView load(boolean interstitial) {
        this.isInterstitial = interstitial;
        AdParams.setPageId(adProperties);

        this.loadTask = new AdLoadTask(this);
        if(Build.VERSION.SDK_INT > 10) {
            this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Properties[] {adProperties});
        } else {
            this.loadTask.execute(new Properties[] {adProperties});
        }
        return this;
    }

    /**
     * Set banner listener
     */
    public AdView setBannerListener(BannerListener listener) {
        this.bannerListener = listener;
        return this;
    }

    /**
     * Set interstitial listener
     */
    public AdView setInterstitialListener(InterstitialListener listener) {
        this.interstitialListener = listener;
        return this;
    }

    // network connect check
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMgr.getActiveNetworkInfo() != null) {
            AdViewUtil.logDebug("AdView", "isConnected On");
            return conMgr.getActiveNetworkInfo().isConnected();
        } else {
            AdViewUtil.logDebug("AdView", "isConnected Off");
            return false;
        }
    }

    /**
     * Returns true when the tap may proceed: online, or the offline tap alert is off. Otherwise it
     * cancels the timer, shows the offline dialog, sets alertShown to pause rotation and returns
     * false; OfflineAlertOkListener undoes both.
     */
    public boolean showOfflineAlert(WebView webView) {

        if(this.isNetworkConnected(this.getContext()) || !offlineBannerTapAlert) {
            return true;
        }

        if (timer != null) {
            timer.cancel();
        }
        AlertDialog.Builder adbuild = new AlertDialog.Builder(webView.getContext());
        adbuild.setMessage("インターネットに接続できる\n環境でお使いください。");
        alertShown = true;
        adbuild.setPositiveButton("OK", new OfflineAlertOkListener(this));
        adbuild.create();
        adbuild.show();
        return false;
    }

    /**
     * show ad
     */
    public AdView show() {
        if(!suspended) {
            this.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * Asks before opening clickUrl, and alertShown keeps it to one dialog at a time. The positive
     * button carries the cancel listener and the negative button the open listener. The timer is
     * cancelled even when no dialog appears.
     */
    public void showLinkAlert(WebView webView) {
        if (timer != null) {
            timer.cancel();
        }
        if (alertShown == false) {
            AlertDialog.Builder adbuild = new AlertDialog.Builder(webView.getContext());
            adbuild.setMessage("リンク先を表示します。");
            alertShown = true;
            adbuild.setPositiveButton("キャンセル", new LinkAlertCancelListener(this));
            adbuild.setNegativeButton("ＯＫ", new LinkAlertOpenListener(this));
            adbuild.show();
        }
    }
    /**
     * hide ad
     */
    public AdView hide() {
        this.setVisibility(View.INVISIBLE);

        if(!(expandedView == null)) {
            expandedView.setVisibility(View.INVISIBLE);
        }

        return this;
    }

    /**
     * Reporting no scroll range in either direction leaves the view's scroll bars nothing to show.
     */
    @Override
    protected int computeHorizontalScrollRange() {
        return 0;
    }

    @Override
    protected int computeVerticalScrollRange() {
        return 0;
    }

    /**
     * Marks this view destroyed, cancels the timer, hides the view and cancels loading.
     */
    public AdView destroyAd() {
        // destroyed is set first so the load task and the notify runnables stop before the cancel
        // lands; cancel(true) interrupts the task's sleep.
        destroyed = true;
        if (timer != null) {
            timer.cancel();
        }
        hide();

        if(loadTask != null) {
            loadTask.cancel(true);
        }

        return this;
    }

    /**
     * Clearing the content with a null base URL leaves the page at about:blank, which
     * ExpandedViewClient ignores. Resetting redirected lets the next link load inside the expanded
     * view again.
     */
    public ExpandedWebView closeExpandedView() {
        if(expandedView != null) {
            expandedView.setVisibility(View.INVISIBLE);
            expandedView.loadDataWithBaseURL(null, null, "text/html", "UTF-8", null);
            this.redirected = false;
        }
        return this.expandedView;
    }

    /**
     * set age of access user.
     */
    public void setAge(int age) {
        AdViewUtil.saveString("DEMOGRAPHIC", "AGE", Integer.toString(age));
    }

    /**
     * @param  bannerTapAlert If this is set, dialog is displayed when banner is tap
     */
    public void setBannerTapAlertSw(Boolean bannerTapAlert) {
        this.bannerTapAlert = bannerTapAlert;
    }

    /**
     * call from client
     * you can set ad debug mode.
     * If you set true on debug mode, adview display debug log.
     */
    public void setDebugMode(boolean isDebugMode) {
        AdViewUtil.setLogEnabled(isDebugMode);
    }

    /**
     * set sex of access user.
     * @param sex 1 is male and 2 is female.
     */
    public void setGender(int sex) {
        AdViewUtil.saveString("DEMOGRAPHIC", "GENDER", Integer.toString(sex));
        AdViewUtil.logDebug("AdView", "Age(1:male 2:female):"+ Integer.toString(sex));
    }

    /**
     * set close button in interstitial ad.
     */
    public void setInterstitialCloseButton(Boolean interstitialCloseButton) {
        this.interstitialCloseButton = interstitialCloseButton;
    }

    /**
     * set close by timeout in interstitial ad.
     */
    public void setInterstitialCloseTimeout(Boolean interstitialCloseTimeout) {
        this.interstitialCloseTimeout = interstitialCloseTimeout;
    }

    /**
     * set timeout time(ms) in interstitial ad.
     */
    public void setInterstitialSetTimer(int interstitialTimeout) {

        // Zero or negative values fall back to 5000 ms; the new value applies to timers started
        // later.
        if (interstitialTimeout > 0) {
            this.interstitialTimeoutMs = interstitialTimeout;
        } else {
            this.interstitialTimeoutMs = 5000;
        }
    }

    /**
     * setup of Tap Alert Sw before offline.
     */
    public void setOfflineBannerTapAlertSw(Boolean offlineBannerTapAlert) {
        this.offlineBannerTapAlert = offlineBannerTapAlert;
    }

    /**
     * call from client
     * You can switch between randomly and sequential rotation.
     */
    public void setRandomRotation(boolean isRandomRotation) {
        this.randomRotation = isRandomRotation;
    }
}
