/*
 * Exercises ArticleManager against the stub feeds from TestSupport. A full load fills the groups,
 * the article lists and the database. Later tests reopen the manager from that database through
 * refresh to check read state, clips, offline loads and a failed feed. Each test waits on the
 * shared result field, which the load and refresh callbacks set to a non-negative code. The
 * parser, sync and image-cache tests call ArticleUtils.parseArticles, DatabaseSyncer and
 * ImageUtils directly, using inline feed text or a local HTTP server.
 */
package com.pelnetia.catchew.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.pelnetia.catchew.TestSupport;
import com.pelnetia.catchew.database.DatabaseManager;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.model.SectionedArticles;
import com.pelnetia.catchew.task.SaveTask;
import com.pelnetia.catchew.util.ArticleUtils;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.ImageUtils;
import com.pelnetia.catchew.util.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ArticleManagerTest {
    private Context app;
    /**
     * Holds -1 until a callback reports; the tests expect 0 after a good load and 2 after a failed
     * one.
     */
    private final AtomicInteger result = new AtomicInteger(-1);

    @Before
    public void setUp() throws Exception {
        app = TestSupport.freshApp();
    }

    /**
     * Resets result before the call, so waitFor returns only once this call's callback fires; an
     * earlier code left in place would end the wait at once.
     */
    private ArticleManager loadAll() throws Exception {
        ArticleManager manager = ArticleManager.getInstance(app);
        result.set(-1);
        manager.load(7, result::set, app);
        TestSupport.waitFor(() -> result.get() >= 0);
        return manager;
    }

    /**
     * Collects getDetail, which these assertions treat as the headline; getTitle carries the body
     * text.
     */
    private static ArrayList<String> titles(ArrayList articles) {
        ArrayList<String> titles = new ArrayList<>();
        for (Object a : articles) {
            titles.add(((Article) a).getDetail());
        }
        return titles;
    }

    /**
     * Calls freshApp but keeps the earlier app field, then asks for refresh rather than load, so
     * the manager must report what earlier loads and saves stored.
     */
    private ArticleManager reloadInFreshProcess() throws Exception {
        TestSupport.freshApp();
        ArticleManager manager = ArticleManager.getInstance(app);
        result.set(-1);
        manager.refresh(result::set);
        TestSupport.waitFor(() -> result.get() >= 0);
        return manager;
    }

    @Test
    public void loadsTheThreeFeedsIntoGroupsAndTheDatabase() throws Exception {
        ArticleManager manager = loadAll();
        assertEquals(0, result.get());
        ArrayList groups = manager.getGroupList("1");
        assertEquals(4, groups.size());
        assertEquals("Politics", ((ArticleGroup) groups.get(1)).getDetail());
        assertEquals("[Parliament passes budget bill, Mayor announces new transport plan]",
                titles(manager.getArticles("1", "1")).toString());
        assertEquals(3, manager.getGroupList("2").size());
        assertEquals(2, manager.getArticles("1", "3").size());
        // getArticleId holds the bracketed time field of the feed line, and getTitle holds the
        // body with each break turned into a blank line.
        Article park = (Article) manager.getArticles("0", "1").get(0);
        assertEquals("2026/12/16 09:00", park.getArticleId());
        assertEquals("The new riverside park opened on Tuesday morning.\n\nThousands of residents came to see the gardens and the walking paths.",
                park.getTitle());
        assertTrue(DatabaseManager.databaseExists(app));
    }

    /**
     * Storm's publish time moves back 40 days; the 40L keeps the product in long, since
     * 3,456,000,000 ms is past the int maximum. After the save and a refresh, park (clipped last,
     * with the later time) must lead the clips, and group one must count one unread article.
     */
    @Test
    public void readStateAndClipsSurviveAReloadFromTheDatabase() throws Exception {
        ArticleManager manager = loadAll();
        Article park = (Article) manager.getArticles("0", "1").get(0);
        Article storm = (Article) manager.getArticles("0", "1").get(1);
        manager.markAsRead(park);
        manager.addToClip(storm, "Top");
        manager.addToClip(park, "Top");
        // clipped 40 days apart: their order must survive the reload
        storm.setPublishedAt(park.getPublishedAt() - 40L * 24 * 3600 * 1000);
        ArrayList changed = new ArrayList();
        changed.add(park);
        changed.add(storm);
        // Waits for FINISHED so the refresh below reads both changed articles from the database.
        SaveTask save = new SaveTask(app, changed, null);
        CommonUtils.executeTask(save, new Void[0]);
        TestSupport.waitFor(() -> save.getStatus() == android.os.AsyncTask.Status.FINISHED);

        manager = reloadInFreshProcess();
        assertEquals(0, result.get());
        Article reloaded = (Article) manager.getArticles("0", "1").get(0);
        assertTrue(reloaded.isRead());
        assertEquals(1, ((ArticleGroup) manager.getGroupList("1").get(0)).getUnreadCount());
        assertEquals("[City opens new riverside park, Winter storm expected this weekend]",
                titles(manager.getClipArticles()).toString());
    }

    /**
     * With the network off, load reports 2, yet the four stored groups under "1" remain.
     */
    @Test
    public void withoutNetworkTheStoredArticlesStayAndTheErrorIsReported() throws Exception {
        loadAll();
        TestSupport.setOffline();
        ArticleManager manager = reloadInFreshProcess();
        result.set(-1);
        manager.load(7, result::set, app);
        TestSupport.waitFor(() -> result.get() >= 0);
        assertEquals(2, result.get());
        assertEquals(4, manager.getGroupList("1").size());
    }

    /**
     * Moving the morning stub away makes that feed fail; the finally block restores it even after
     * a failed assertion, so later tests see the full stubs.
     */
    @Test
    public void aFailedFeedReportsTheErrorAndKeepsTheStoredArticles() throws Exception {
        loadAll();
        java.io.File morning = new java.io.File("stubs/data/feed/morning.txt");
        java.io.File moved = new java.io.File("target/morning.txt");
        assertTrue(morning.renameTo(moved));
        try {
            ArticleManager manager = reloadInFreshProcess();
            result.set(-1);
            manager.load(7, result::set, app);
            TestSupport.waitFor(() -> result.get() >= 0);
            assertEquals(2, result.get());
            assertEquals(3, manager.getGroupList("2").size());
        } finally {
            assertTrue(moved.renameTo(morning));
        }
    }

    /**
     * One add of first and 29 of second make 30, with each repeat counting, so the 31st add
     * returns false and the last one added sits at index 0. clearClip leaves the list null, not
     * empty.
     */
    @Test
    public void clipsHoldThirtyNewestFirst() throws Exception {
        ArticleManager manager = loadAll();
        ArrayList articles = manager.getArticles("0", "1");
        Article first = (Article) articles.get(0);
        Article second = (Article) articles.get(1);
        assertTrue(manager.addToClip(first, "Top"));
        for (int i = 0; i < 29; i++) {
            assertTrue(manager.addToClip(second, "Top"));
        }
        assertFalse(manager.addToClip(first, "Top"));
        assertEquals(second, manager.getClipArticles().get(0));
        manager.clearClip();
        assertNull(manager.getClipArticles());
        assertEquals("", first.getUrl());
    }

    /**
     * The default user state matches only the bakery article; a campaign value brings a second
     * match, and blank words give null.
     */
    @Test
    public void keywordsMatchMemberTextOnlyForUsersPastState1() throws Exception {
        ArticleManager manager = loadAll();
        PrefUtils.putString(app, "pre_setting_word1", "INTERVIEWS");
        PrefUtils.putString(app, "pre_setting_word2", "bakery");
        assertEquals("[Local bakery wins national prize]", titles(manager.getKeywordArticles()).toString());
        // a campaign code of 10 to 19 makes the user state 2
        PrefUtils.putString(app, "information about campain", "15");
        assertEquals(2, titles(manager.getKeywordArticles()).size());
        PrefUtils.putString(app, "pre_setting_word1", "");
        PrefUtils.putString(app, "pre_setting_word2", "");
        assertNull(manager.getKeywordArticles());
    }

    private HomeFeedData parse(String feed, String type) {
        return ArticleUtils.parseArticles(app,
                new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)), type);
    }

    /**
     * Port 0 lets the system pick a free port. The handler promises 1000 bytes but sends 10, so
     * cachePrivateImage must throw ConnectException; fail() raises AssertionError, which the catch
     * does not take. No file may remain at the cache path.
     */
    @Test
    public void anImageCutOffMidwayLeavesNoFileBehind() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, 1000);
            exchange.getResponseBody().write(new byte[10]);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/cut.png";
        try {
            ImageUtils.cachePrivateImage(app, url, "", "");
            fail();
        } catch (ConnectException expected) {
        } finally {
            server.stop(0);
        }
        assertFalse(new File(ImageUtils.getCachePrivatePath(app, url)).exists());
    }

    /**
     * STN stores its third field as the campaign value and sets the show flag, INF stores its
     * message, and GEN lists top stories. In DES, field 2 is the label, the bracketed field is the
     * id, field 6 is the title, field 8 is getSubtitle and field 9 is getPhotoUrl. A line that
     * starts with a space joins the previous body without the space or the newline.
     */
    @Test
    public void parserReadsEachLineType() {
        HomeFeedData data = parse("STN,,12,\nINF,m1,Hello<br>there\nGEN,A,B\n"
                + "DES,x1,0,(2026/01/02 03:04),Head,Body<br>two,,http://h/i.png,Cap,http://h/w\n"
                + "DES,x2,1,(2026/01/02 05:06),Head two,Long body\n continued here\n", "1");
        assertEquals("12", PrefUtils.getString(app, "information about campain", ""));
        assertTrue(PrefUtils.getBoolean(app, "pre_campaign_show", false));
        assertEquals("Hello\n\nthere", PrefUtils.getString(app, "message about campain", ""));
        assertEquals("[A, B]", data.getTopStories().toString());
        Article x1 = (Article) data.getFeatured().get(0);
        assertEquals("x1", x1.getLabel());
        assertEquals("2026/01/02 03:04", x1.getArticleId());
        assertEquals("Body\n\ntwo", x1.getTitle());
        assertEquals("http://h/i.png", x1.getSubtitle());
        assertEquals("Cap", x1.getPhotoUrl());
        assertEquals("Long bodycontinued here", ((Article) data.getFeatured().get(1)).getTitle());
        assertEquals(2, data.getLatest().size());
    }

    /**
     * The new type-1 feed keeps only park under Top. Sync returns a new store, which the test puts
     * back into manager.store; storm leaves the list but stays clipped, and group two's three
     * groups are untouched.
     */
    @Test
    public void syncOfAChangedFeedDropsGoneArticlesButKeepsClips() throws Exception {
        ArticleManager manager = loadAll();
        Article storm = (Article) manager.getArticles("0", "1").get(1);
        manager.addToClip(storm, "Top");
        SectionedArticles store = manager.store;
        HomeFeedData news = parse("GEN,Top\nDES,n0001,0,(2026/12/16 09:00),City opens new riverside park,Body\n", "1");
        SectionedArticles synced = new DatabaseSyncer(app, store, news, null, null, null).sync();
        manager.store = synced;
        assertEquals("[City opens new riverside park]", titles(manager.getArticles("0", "1")).toString());
        assertEquals(1, manager.getGroupList("1").size());
        assertEquals("[Winter storm expected this weekend]", titles(manager.getClipArticles()).toString());
        assertEquals(3, manager.getGroupList("2").size());
    }
}
