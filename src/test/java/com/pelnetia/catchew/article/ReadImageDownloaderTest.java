/*
 * Checks the order in which ReadImageDownloader picks image URLs from photo rows. The visible row
 * range goes first, a high-priority row with a new item window goes ahead of it, and an empty
 * string means nothing is left.
 */
package com.pelnetia.catchew.article;

import static org.junit.Assert.assertEquals;

import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.PagedResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReadImageDownloaderTest {

    /**
     * Each item's subtitle holds its URL, as in parsed feeds, and each row is a single page
     * starting at index 0.
     */
    private static PagedResult row(String label, String... urls) {
        ArrayList<Article> items = new ArrayList<>();
        for (String url : urls) {
            Article a = new Article();
            a.setSubtitle(url);
            items.add(a);
        }
        PagedResult row = new PagedResult();
        row.setLabel(label);
        row.setItems(items);
        row.setPageIndex(0);
        row.setPageCount(1);
        return row;
    }

    @Test
    public void downloadsFollowTheVisibleRowsAndThePriorityRow() {
        ArrayList rows = new ArrayList(Arrays.asList(row("0", "a0", "a1", "a2"), row("1", "b0", "b1"), row("2", "c0")));
        ReadImageDownloader downloader = new ReadImageDownloader(RuntimeEnvironment.getApplication(), null, rows);
        downloader.setRange(1, 2, false);
        assertEquals("b0", downloader.nextUrlToDownload());
        // a row scrolled sideways gets its new window and goes first
        downloader.setHighPriority("2", 0, 0, true);
        assertEquals("c0", downloader.nextUrlToDownload());
        downloader.setHighPriority("0", 2, 2, true);
        assertEquals("a2", downloader.nextUrlToDownload());
        // Rows 5 to 6 are past the three rows, so no URL remains.
        downloader.setRange(5, 6, false);
        assertEquals("", downloader.nextUrlToDownload());
    }
}
