package com.pelnetia.catchew.model;

import java.util.Comparator;

final class NewestFirstComparator implements Comparator {
    NewestFirstComparator() {
    }

    public int compareNewestFirst(Article a, Article a1) {
        long a1Time = a.getPublishedAt();
        long a2Time = a1.getPublishedAt();
        return Long.compare(a2Time, a1Time);
    }

    @Override
	public int compare(Object o, Object o1) {
        return compareNewestFirst((Article) o, (Article) o1);
    }

}
