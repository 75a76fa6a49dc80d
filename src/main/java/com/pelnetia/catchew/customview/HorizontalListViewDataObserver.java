/*
 * Relays adapter changes to a HorizontalListView. A change marks the list for reset under the
 * list's own lock and asks for a redraw and re-layout, while invalidation resets the list at once.
 */
package com.pelnetia.catchew.customview;

import android.database.DataSetObserver;

class HorizontalListViewDataObserver extends DataSetObserver {
    final HorizontalListView listView;

    HorizontalListViewDataObserver(HorizontalListView listView) {
        this.listView = listView;
    }

    public void onChanged() {
        synchronized(this.listView) {
            listView.needsReset = true;
        }

        listView.setEmptyView(listView.getEmptyView());
        listView.invalidate();
        listView.requestLayout();
    }

    public void onInvalidated() {
        listView.resetList();
        listView.invalidate();
        listView.requestLayout();
    }
}
