/*
 * Extends ScrollView so that scrolling can be switched off, a listener hears once per gesture when
 * a drag starts to scroll, and touch release records the scroll position and posts scrollChecker
 * after checkDelay milliseconds. A move first stores a baseline Y in lastTouchY, later moves test
 * isScrollable, and up or cancel clears that per-gesture state.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.pelnetia.catchew.util.LogUtils;

/**
 * ScrollView with a few added features:
 * 1) We can enable/disable scrolling
 * 2) We report when a scroll starts
 * 3) We can check for scroll stopped.
 */
public class ImageReadScrollView extends ScrollView {
    /** listener notified about scrolling */
    ScrollSettleCallback scrollStoppedListener;
    /** saved scrollY position, used to check for scroll stopped */
    int savedScrollY;
    /** Time delay between checks of the scrolling */
    int checkDelay = 100;
    private boolean scrollingEnabled = true;
    private boolean interceptingTouch = false;
    /**
     * Integer.MAX_VALUE means no baseline Y has been recorded yet for the current gesture.
     */
    private int lastTouchY = Integer.MAX_VALUE;
    Runnable scrollChecker = new ScrollSettleRunnable(this);

    public ImageReadScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public ImageReadScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ImageReadScrollView(Context context) {
        super(context);
    }

    /**
     * A zero or positive direction (finger moving down or still) at scrollY 0 is never scrollable;
     * otherwise the first child must be taller than this view, e.g. height 800, child 1200,
     * scrollY 0, direction -5 gives true.
     */
    private boolean isScrollable(final int direction) {
        if(direction >= 0 && getScrollY()==0 ) { return false; }
        int count = getChildCount();
        if(count>0) {
            View child = getChildAt(0);
            boolean needsScroll = getHeight() < child.getHeight();
            return needsScroll;
        } else {
            return false;
        }
    }


    public void checkScrollStopped() {
        // The position is saved before posting so it matches the moment of release; scrollChecker
        // runs on the UI thread checkDelay ms later.
        savedScrollY = getScrollY();

        postDelayed(scrollChecker, checkDelay);
    }
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // While disabled, touches are never taken from child views.
        if(!scrollingEnabled) { return false; }
        else { return super.onInterceptTouchEvent(ev); }
    }


    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        boolean val = false;

        LogUtils.logError("ImageReadScrollView", "onTouchEvent: " + ev.getAction());
        switch(ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false on ACTION_DOWN means this view receives no further events of
                // that gesture.
                if(!scrollingEnabled) { val = false; }
                else {
                    val = super.onTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing the flag and baseline lets the next gesture report its own scroll
                // start.
                this.checkScrollStopped();
                interceptingTouch = false;
                lastTouchY = Integer.MAX_VALUE;
                val = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                val = super.onTouchEvent(ev);
                // Runs only until the start is reported; onScrollStarted needs a listener set
                // through setOnScrollStoppedListener.
                if( val && !interceptingTouch ) {
                    int currentY = (int) ev.getY();
                    if( lastTouchY==Integer.MAX_VALUE) {
                        lastTouchY = currentY;
                        break;
                    }

                    if( this.isScrollable( currentY - lastTouchY ) ) {
                        interceptingTouch = true;
                        scrollStoppedListener.onScrollStarted();
                        lastTouchY = Integer.MAX_VALUE;
                    } else {
                        lastTouchY = currentY;
                    }
                }
                break;
            default:
                val = super.onTouchEvent(ev);
                break;
        }
        return val;
    }

    public void setOnScrollStoppedListener(ScrollSettleCallback listener) {
        scrollStoppedListener = listener;
    }

    /**
     * We can disable/enable scrolling with a call to this method.
     */
    public void setScrollingEnabled(boolean on) {
        scrollingEnabled = on;
    }
}
