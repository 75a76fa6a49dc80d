/*
 * Translates gestures from a GestureDetector into HorizontalListView actions. Down, scroll and
 * fling are delegated to the list's own methods. When those report the event handled, this
 * listener updates the shared touchState and scrolling flag, and scrolls and flings also drop any
 * queued stop-scroll message. Long press and single tap hit-test the visible children and report
 * the item whose bounds contain the touch point.
 */
package com.pelnetia.catchew.customview;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.pelnetia.catchew.util.LogUtils;

class HorizontalListViewGestureListener extends GestureDetector.SimpleOnGestureListener{
    final HorizontalListView listView;
    HorizontalListViewGestureListener(final HorizontalListView listView){
        this.listView = listView;
    }

    @Override
    public boolean onDown(MotionEvent event) {
        // Each new touch starts as not scrolling; touchState is reset only if the list accepts the
        // down event.
        listView.scrolling=false;
        LogUtils.logDebug("HorizontalListView", "onDown");
        boolean result = listView.onDown(event);
        if(result) {
            listView.touchState.set(0);
        }

        return result;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        LogUtils.logDebug("HorizontalListView", "onFling");
        boolean result = listView.onFling(e1, e2, velocityX, velocityY);
        if(result) {
            listView.touchState.set(8);
            listView.scrolling=true;
            // 101: stop-scroll message
            listView.handler.removeMessages(101);
        }

        // Reports false to the detector whatever the list's fling result was, so the flag and
        // state changes above are its only effect.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent event) {
        LogUtils.logDebug("HorizontalListView", "onLongPress");
        // The long-press state is set before hit-testing, even when no child is under the touch or
        // no listener is set.
        listView.touchState.set(100);
        if(listView.onItemLongClickListener != null) {
            Rect viewRect = new Rect();
            int childCount = listView.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = listView.getChildAt(i);
                int left = child.getLeft();
                int right = child.getRight();
                viewRect.set(left, child.getTop(), right, child.getBottom());
                if(viewRect.contains((int)event.getX(), (int)event.getY())) {
                    if(listView.onItemLongClickListener != null) {
                        // Adapter position is the child index offset by selectedPosition + 1; for
                        // example, selectedPosition 4 and the third child (i = 2) give position 7.
                        listView.onItemLongClickListener.onItemLongClick(listView, child, listView.selectedPosition + 1 + i, listView.adapter.getItemId(i + listView.selectedPosition + 1));
                    }
                    break;
                }
            }
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        boolean result = false;
        LogUtils.logDebug("HorizontalListView", "onScroll");
        if(listView.onScroll(distanceX)) {
            listView.touchState.set(8);
            listView.scrolling=true;
            // Drops a stop-scroll message queued earlier so it does not fire while the finger is
            // still dragging.
            listView.handler.removeMessages(101);
            result = true;
        }
        return result;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        LogUtils.logDebug("HorizontalListView", "onSingleTapUp");
        boolean result = false;
        Rect viewRect = new Rect();

        for(int i = 0; i < listView.getChildCount(); ++i) {
            View child = listView.getChildAt(i);
            int left = child.getLeft();
            int right = child.getRight();
            int top = child.getTop();
            int bottom = child.getBottom();
            viewRect.set(left, top, right, bottom);
            // Child bounds and the event's x and y are compared directly, after the float
            // coordinates are truncated to int.
            if(viewRect.contains((int)event.getX(), (int)event.getY())) {
                result = true;
                if(listView.onItemClickListener != null) {
                    // The press callback fires only when a click listener is set, and before the
                    // click itself; the selected listener is notified independently of both.
                    listView.pressListener.onItemPressed(listView, child, listView.selectedPosition + 1 + i);
                    listView.onItemClickListener.onItemClick(listView, child, listView.selectedPosition + 1 + i, listView.adapter.getItemId(listView.selectedPosition + 1 + i));
                }

                if(listView.onItemSelectedListener != null) {
                    listView.onItemSelectedListener.onItemSelected(listView, child, listView.selectedPosition + 1 + i, listView.adapter.getItemId(listView.selectedPosition + 1 + i));
                }

                listView.touchState.set(1);
                // Only the first child containing the point is reported.
                break;
            }
        }

        return result;
    }
}
