package jp.co.dorvalio.sdads.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.activity.TopActivity;
import com.pelnetia.catchew.activity.TopActivityTest;

import jp.co.dorvalio.sdads.android.cache.AdCache;
import jp.co.dorvalio.sdads.android.cache.AdParams;
import jp.co.dorvalio.sdads.android.cache.AdViewUtil;
import jp.co.dorvalio.sdads.android.cache.CacheEntry;
import jp.co.dorvalio.sdads.android.cache.ImpressionSender;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import stubs.AdServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AdViewTest {
    private Context app;
    /**
     * A copy-on-write list, because callbacks may add to it on other threads while the test thread
     * polls or prints it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
        // The impression list is static across tests; clearing it lets counts and indexes start at
        // 0.
        AdServer.impressions.clear();
    }

    /**
     * Gives null until the view has handed HTML to loadDataWithBaseURL, which the waits below poll
     * for.
     */
    private static String loaded(AdView view) {
        ShadowWebView.LoadDataWithBaseURL data = shadowOf(view).getLastLoadDataWithBaseURL();
        return data == null ? null : data.data;
    }

    /** What the phone's WebView does once the page is in: the client's callbacks. */
    private static void finishPage(AdView view) {
        // Started then finished, in that order; idling afterwards runs what the finish handlers
        // posted to the main looper, such as listener calls.
        shadowOf(view).getWebViewClient().onPageStarted(view, "about:blank", null);
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The null AttributeSet leaves the view's settings to these three properties.
     */
    private AdView adView(Context context, String site, String rotationNum, String interval) {
        Properties props = new Properties();
        props.setProperty("SITE", site);
        props.setProperty("ROTATION_NUM", rotationNum);
        props.setProperty("ROTATION_INTERVAL", interval);
        return new AdView(context, null, props);
    }

    /**
     * Records each banner callback as a word.
     */
    private final BannerListener bannerEvents = new BannerListener() {
        public void onBannerReady() { events.add("ready"); }
        public void onBannerLoaded() { events.add("loaded"); }
        public void onBannerFailed() { events.add("failed"); }
    };

    @Test
    public void bannerShowsOnTheTopScreenCountsItsImpressionAndOpensItsLink() throws Exception {
        TopActivity top = TopActivityTest.startTop();
        TopActivityTest.closeDialogs();
        AdView banner = top.findViewById(R.id.AdNormalBanner);
        TestSupport.waitFor(() -> loaded(banner) != null);
        // Online, the ad's image keeps its server URL; the offline test expects a file: URL into
        // the cache instead.
        assertTrue(loaded(banner).contains("<img src=\"http://ads.example/ads/banner.png\">"));
        finishPage(banner);
        // adLoaded turns true only once the page-finished callback has run.
        assertTrue(top.adLoaded);
        assertEquals(View.VISIBLE, top.findViewById(R.id.advertising_sdk_ll).getVisibility());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(1, AdServer.impressions.size());
        // CCID is the ad's eight-digit hex CID in decimal: this ad's click link carries 0000002A,
        // so 42; SITE and AREA come from the view's properties.
        assertTrue(AdServer.impressions.get(0), AdServer.impressions.get(0).startsWith("/impcnt/CCID=42/SITE=catchew/AREA=top?random="));

        // The tap is simulated as the WebView's navigation request; the view must hand the URL to
        // an ACTION_VIEW activity rather than load it itself.
        shadowOf(banner).getWebViewClient().shouldOverrideUrlLoading(banner, "http://ads.example/ADCLICK/CID=0000002A/shop");
        Intent link = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://ads.example/ADCLICK/CID=0000002A/shop", link.getDataString());

        banner.hide();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        banner.show();
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.destroyAd();
        assertEquals(View.INVISIBLE, banner.getVisibility());
        // Clearing adLoaded and finishing the page again shows that a destroyed banner no longer
        // reports loading to the screen.
        top.adLoaded = false;
        finishPage(banner);
        assertFalse(top.adLoaded);
    }

    @Test
    public void noAdHidesTheStrip() throws Exception {
        TopActivity top = TopActivityTest.startTop();
        TopActivityTest.closeDialogs();
        // The strip is made visible by hand first, so its later GONE can only come from the empty
        // load.
        top.onBannerLoaded();
        assertEquals(View.VISIBLE, top.findViewById(R.id.advertising_sdk_ll).getVisibility());
        adView(top, "empty", "2", "30000").setBannerListener(top).load();
        TestSupport.waitFor(() -> top.findViewById(R.id.advertising_sdk_ll).getVisibility() == View.GONE);
        assertFalse(top.adLoaded);
    }

    @Test
    public void twoAdsRotateAndEachImpressionNamesTheAdShown() throws Exception {
        AdView view = adView(app, "rotation", "2", "50");
        // Without random rotation the ads come in response order, so the loop can expect
        // banner.png and then banner2.png.
        view.setRandomRotation(false);
        view.setBannerListener(bannerEvents).load();
        for (String image : new String[] {"banner.png", "banner2.png"}) {
            TestSupport.waitFor(() -> loaded(view) != null && loaded(view).contains(image));
            finishPage(view);
            // The list is oldest first, so its last entry is the impression of the ad just
            // finished.
            String impression = AdServer.impressions.get(AdServer.impressions.size() - 1);
            // CID 0000002B is decimal 43, 0000002C is 44
            assertTrue(impression, impression.startsWith(image.equals("banner.png") ? "/impcnt/CCID=43/" : "/impcnt/CCID=44/"));
        }
        view.destroyAd();
    }

    @Test
    public void offlineTheCachedAdShows() throws Exception {
        // This first load, made online, writes the cache that the offline view reads.
        AdView online = adView(app, "catchew", "1", "30000").load();
        // the load writes the cache and its image itself, not the UI thread
        java.io.File image = new java.io.File(app.getCacheDir(), "Sdads/banner.png");
        // Bounded wait of at most 500 polls of 20 ms, about 10 s; length() is 0 both for a missing
        // file and for one still being written.
        for (int i = 0; i < 500 && image.length() == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(image.length() > 0);
        TestSupport.waitFor(() -> loaded(online) != null);
        TestSupport.setOffline();
        AdView offline = adView(app, "catchew", "1", "30000").setBannerListener(bannerEvents).load();
        TestSupport.waitFor(() -> loaded(offline) != null);
        // Offline, the image must come from the cache directory as a file: URL; the message prints
        // the HTML on failure.
        assertTrue(loaded(offline), loaded(offline).contains("src=\"file:" + app.getCacheDir()));
        finishPage(offline);
        // Exactly one callback: the cached ad loads with no ready or failed event.
        assertEquals("[loaded]", events.toString());
    }

    @Test
    public void interstitialReportsLoadCloseTimeoutLinkAndFailure() throws Exception {
        InterstitialListener listener = new InterstitialListener() {
            public void onInterstitialLoaded() { events.add("loaded"); }
            public void onInterstitialFailed() { events.add("failed"); }
            public void onInterstitialClicked() { events.add("clicked"); }
            public void onInterstitialTimeout() { events.add("timeout"); }
            public void onInterstitialLinkOpened() { events.add("link"); }
        };
        // The interstitial is hosted by a bare Activity, so the link it opens is recorded on that
        // activity's shadow.
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AdView view = adView(screen, "catchew", "1", "30000");
        view.setInterstitialCloseButton(true);
        // With a 100 ms timer, the timeout callback is expected soon after loaded, before any tap.
        view.setInterstitialSetTimer(100);
        view.setInterstitialListener(listener).loadInterstitial();
        TestSupport.waitFor(() -> loaded(view) != null);
        finishPage(view);
        TestSupport.waitFor(() -> events.contains("timeout"));
        assertEquals("[loaded, timeout]", events.toString());
        // The view's last child is what the listener reports as clicked when tapped; the link then
        // follows as its own event.
        view.getChildAt(view.getChildCount() - 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://ads.example/x");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded, timeout, clicked, link]", events.toString());
        assertEquals("http://ads.example/x", shadowOf(screen).getNextStartedActivity().getDataString());

        events.clear();
        // The empty site must give only onInterstitialFailed, with no loaded or timeout event.
        adView(app, "empty", "1", "30000").setInterstitialListener(listener).loadInterstitial();
        TestSupport.waitFor(() -> !events.isEmpty());
        assertEquals("[failed]", events.toString());
    }

    private Properties params(String site) {
        // Built with ROTATION_NUM 2, so the requests below are expected to carry two ad slots.
        return adView(app, site, "2", "30000").adProperties;
    }

    @Test
    public void requestUrlCarriesTheSettingsAndTheAdSlots() {
        Properties props = params("catchew");
        // setPageId must run before the URL is built, since the URL is expected to carry an
        // eight-digit pageid.
        AdParams.setPageId(props);
        String url = AdViewUtil.buildRequestUrl(props);
        // GMS is matched as any WxH, since it comes from the test device's screen; AAMB1 and AAMB2
        // are the two slots.
        assertTrue(url, url.matches("http://ads\\.example/bservers/AAMALL/LANG=EN/GMS=\\d+X\\d+/SDKV=1\\.0/pageid=\\d{8}"
                + "/SITE=catchew/AREA=top/AAMSZ=320X50/CL=320X50/OENCJP=UTF8/locale=en-US/AAMB1/AAMB2/nolog/"));
    }

    @Test
    public void responseFormatsBecomeAds() throws Exception {
        Properties props = params("formats");
        ArrayList ads = AdViewUtil.fetchAds(false, AdViewUtil.createHttpClient("Android", props),
                AdViewUtil.buildRequestUrl(props), 160, props);
        // The formats data is expected to hold an image ad, a text ad and an HTML ad, in that
        // order, each turned into HTML content.
        assertEquals(3, ads.size());
        String image = ((CacheEntry) ads.get(0)).content;
        assertTrue(image, image.contains("<A HREF=\"http://ads.example/ADCLICK/CID=0000002D/image\"")
                && image.contains("<IMG SRC=\"http://ads.example/ads/banner.png\""));
        String text = ((CacheEntry) ads.get(1)).content;
        // Text lines of the ad are joined with <br />.
        assertTrue(text, text.contains("Line one<br />Line two") && text.contains("http://ads.example/text"));
        assertTrue(((CacheEntry) ads.get(2)).content.contains("CID=0000002E/html"));
    }

    @Test
    public void cacheKeepsTheAdsWithTheirImagesForOfflineUse() throws Exception {
        Properties props = params("catchew");
        ArrayList ads = AdViewUtil.fetchAds(false, AdViewUtil.createHttpClient("Android", props),
                AdViewUtil.buildRequestUrl(props), 160, props);
        AdCache.saveCache(app, props, ads);
        ArrayList cached = AdCache.readCache(app, props);
        // The catchew site gives one ad. The cached copy must point at the downloaded image under
        // Sdads in the cache directory, and that file must be non-empty.
        assertEquals(1, cached.size());
        String content = ((CacheEntry) cached.get(0)).content;
        assertTrue(content, content.contains("file:" + app.getCacheDir() + "/Sdads/banner.png"));
        assertTrue(new java.io.File(app.getCacheDir(), "Sdads/banner.png").length() > 0);
    }

    @Test
    public void impressionsStopAtTwicePerAd() throws Exception {
        AdView view = adView(app, "catchew", "2", "30000").load();
        TestSupport.waitFor(() -> loaded(view) != null);
        // Three page finishes on a two-ad view: only two impressions may be counted and sent.
        for (int i = 0; i < 3; i++) {
            finishPage(view);
        }
        assertEquals(2, view.impressionCount);
        assertEquals(2, AdServer.impressions.size());
        // Once the cap is reached, the view reports that it can show no more ads.
        assertFalse(view.canShowAd());
        assertTrue(AdParams.isCpcEnabled(view.adProperties));
        // a click id of other than 8 hex digits is sent as 0
        ImpressionSender.sendImpression(view, view.adProperties, "<a href=\"http://ads.example/ADCLICK/CID=2A");
        // This third impression, at index 2, is the one sent by hand above.
        assertTrue(AdServer.impressions.get(2), AdServer.impressions.get(2).startsWith("/impcnt/CCID=0/"));
    }

    @Test
    public void aTapWithTheLinkAlertOnAsksFirst() {
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        AdView view = adView(screen, "catchew", "1", "30000");
        // With the tap alert on, a link tap must show an AlertDialog first.
        view.setBannerTapAlertSw(true);
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://ads.example/x");
        assertTrue(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Nothing is started until the dialog is answered.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
    }
}
