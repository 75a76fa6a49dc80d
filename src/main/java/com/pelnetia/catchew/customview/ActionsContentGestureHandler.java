/*
 * Drags a content view sideways between scroll X 0, where isOpen is true, and minus the scroll
 * range, then animates it to the nearer end when a drag ends. GestureDetector callbacks lock each
 * gesture to one axis and move the content within that range. endDrag calls settle, which picks
 * open or close. Both hand the move to animateScroll, which starts the shared Scroller and posts
 * run to replay its steps onto the content.
 */
package com.pelnetia.catchew.customview;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.Scroller;

class ActionsContentGestureHandler implements GestureDetector.OnGestureListener, Runnable {
	/**
	 * Axis lock for the current gesture: null until the first scroll after onDown, then TRUE for
	 * horizontal or FALSE for vertical.
	 */
	private Boolean horizontal;
	private final Scroller scroller;
	/**
	 * Scroller X already applied to the content; run moves the content by the difference from it.
	 */
	private int lastScrollX;

	final ActionsContentView actionsContentView;

	boolean isOpen;

	public ActionsContentGestureHandler(ActionsContentView actionsContentView, Scroller scroller) {
		isOpen = true;
		horizontal = null;
		lastScrollX = 0;
		this.actionsContentView = actionsContentView;
		this.scroller = scroller;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		horizontal = null;
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// The first scroll decides the axis; equal distances count as horizontal and move the
		// content at once.
		if(this.horizontal == null) {
			final float x = Math.abs(distanceX);
			final float y = Math.abs(distanceY);
			if(x < y) {
				this.horizontal = Boolean.FALSE;
			}
			else {
				this.horizontal = Boolean.TRUE;
				scrollContent((int)distanceX);
			}
		}
		else if(this.horizontal) {
			scrollContent((int)distanceX);
		}

		return this.horizontal;
	}

	/**
	 * Keeps scroll X in [-range, 0]: with range 300 and scroll X -250, dx -80 is cut to -50; at
	 * -20, dx 50 is cut to 20; at 0, a non-negative dx does nothing.
	 */
	private void scrollContent(int dx) {
		final int scrollX = actionsContentView.contentView.getScrollX();
		if(dx < 0) {
			final int range = getScrollRange();
			if(scrollX + dx < -range) {
				dx = -range - scrollX;
			}
		}
		else {
			if(scrollX == 0) {
				return;
			}
			if(scrollX + dx > 0) {
				dx = -scrollX;
			}
		}
		actionsContentView.contentView.scrollBy(dx, 0);
	}

	public void stopScroll() {
		if(!this.scroller.isFinished()) {
			this.scroller.forceFinished(true);
		}
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}



	/**
	 * Applies the scroller's movement since lastScrollX with its sign reversed, then reposts
	 * itself while computeScrollOffset reports more steps.
	 */
	public void run() {
		if(!this.scroller.isFinished()) {
			final boolean hasNext = this.scroller.computeScrollOffset();
			final int x = this.scroller.getCurrX();
			int diff = lastScrollX - x;
			if(diff != 0) {
				actionsContentView.contentView.scrollBy(diff, 0);
				lastScrollX = x;
			}

			if(hasNext) {
				actionsContentView.contentView.post(this);
			}
		}
	}

	public boolean isHorizontalScroll() {
		return this.horizontal != null && this.horizontal;
	}

	private void settle() {
		// With range 300, scroll X -100 opens toward 0 and -200 closes toward -300; exactly -150
		// closes.
		if(actionsContentView.contentView.getScrollX() > -getScrollRange() / 2) {
			open(actionsContentView.animDuration);
		}
		else {
			close(actionsContentView.animDuration);
		}
	}

	public boolean endDrag(MotionEvent e) {
		if(!isHorizontalScroll()) {
			return false;
		}

		horizontal = null;
		settle();
		return true;
	}

	/**
	 * While animating, the content's target counts, so a panel heading to 0 already reads as
	 * closed. run() moves the content by the scroller's steps with the sign reversed.
	 */
	public boolean isFullyClosed() {
		int x = 0;
		if(!this.scroller.isFinished()) {
			// Opening from -200 sets finalX to -400; at lastScrollX -260 the content is at -140,
			// and -140 - 260 + 400 = 0.
			x = actionsContentView.contentView.getScrollX() + lastScrollX - this.scroller.getFinalX();
		}
		else {
			x = actionsContentView.contentView.getScrollX();
		}
		return x == 0;
	}

	int getScrollRange() {
		int width = 0;
		if(actionsContentView.direction == 1) {
			width = actionsContentView.leftOffset - actionsContentView.rightOffset;
		} else {
			width = actionsContentView.getWidth() - actionsContentView.leftOffset - actionsContentView.rightOffset;
		}
		return width;
	}

	private void animateScroll(int startX, int dx, int duration) {
		// Cuts off a running animation so its remaining steps are not applied; a duration of 0 or
		// less moves by -dx at once, the same total run would apply.
		stopScroll();
		if(dx != 0) {
			if(duration <= 0) {
				actionsContentView.contentView.scrollBy(-dx, 0);
			}
			else {
				this.scroller.startScroll(startX, 0, dx, 0, duration);
				lastScrollX = startX;
				actionsContentView.contentView.post(this);
			}
		}
	}

	public void open(int duration) {
		if(actionsContentView.panelListener != null) {
			actionsContentView.panelListener.onClosed();
		}

		isOpen = true;

		int width = actionsContentView.contentView.getMeasuredWidth();
		int height = actionsContentView.contentView.getMeasuredHeight();

		// Unmeasured content is not moved, though isOpen and the listener are already updated.
		if(width != 0 && height != 0) {
			int x = actionsContentView.contentView.getScrollX();
			// The scroller runs from x to 2x, so run applies -x in total and scroll X ends at 0.
			animateScroll(x, x, duration);
		}
	}

	public void close(int duration) {
		if(actionsContentView.panelListener != null) {
			actionsContentView.panelListener.onOpened();
		}

		isOpen = false;

		int width = actionsContentView.contentView.getMeasuredWidth();
		int height = actionsContentView.contentView.getMeasuredHeight();

		if(width != 0 && height != 0) {
			int x = actionsContentView.contentView.getScrollX();
			// From -100 with range 300, dx is 200 and run applies -200, ending at -300.
			int dx = getScrollRange() + x;
			animateScroll(x, dx, duration);
		}
	}

	public void toggle() {
		if(isOpen) {
			open(0);
		} else {
			close(0);
		}

		actionsContentView.onStateChanged();
	}

	public float getScrollFraction() {
		int scrollRange = getScrollRange();
		float fraction = actionsContentView.contentView.getScrollX();
		fraction /= scrollRange;
		// Scroll X 0 gives 1 and -range gives 0; with range 300, -150 gives 0.5.
		return 1.0f + fraction;
	}

}
