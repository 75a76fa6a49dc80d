/*
 * Orders articles by descending publication time.
 */
package com.pelnetia.catchew.model;

import java.util.Comparator;

final class NewestFirstComparator implements Comparator {
    NewestFirstComparator() {
    }

    public int compareNewestFirst(Article first, Article second) {
        long firstTime = first.getPublishedAt();
        long secondTime = second.getPublishedAt();
        // Arguments are swapped to sort descending: times 200 and 100 give Long.compare(100, 200)
        // = -1, so the article at 200 comes first.
        return Long.compare(secondTime, firstTime);
    }

    @Override
	public int compare(Object o, Object o1) {
        return compareNewestFirst((Article) o, (Article) o1);
    }

}
