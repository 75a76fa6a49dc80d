/*
 * A Runnable that asks the given HorizontalListView for a new layout pass, so the request can be
 * posted to run later.
 */
package com.pelnetia.catchew.customview;

class LayoutRequestRunnable implements Runnable{
    final HorizontalListView listView;
    LayoutRequestRunnable(final HorizontalListView listView){
        this.listView = listView;
    }

    @Override
    public void run() {
        this.listView.requestLayout();
    }
}
