package com.pelnetia.catchew.customview;

import android.database.DataSetObserver;

/**
 * Bridges adapter change notifications to the list view. Every notification ends with an
 * invalidate and a relayout request.
 */
class HorizontalListViewDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListViewDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    public void onChanged() {
        // onChanged only flags the list for reset, under the list view's monitor. onInvalidated
        // resets it immediately instead.
        synchronized(this.listView) {
            HorizontalListViewDataObserver.this.listView.needsReset = true;
        }

        HorizontalListViewDataObserver.this.listView.setEmptyView(HorizontalListViewDataObserver.this.listView.getEmptyView());
        HorizontalListViewDataObserver.this.listView.invalidate();
        HorizontalListViewDataObserver.this.listView.requestLayout();
    }

    public void onInvalidated() {
        HorizontalListViewDataObserver.this.listView.resetList();
        HorizontalListViewDataObserver.this.listView.invalidate();
        HorizontalListViewDataObserver.this.listView.requestLayout();
    }
}
