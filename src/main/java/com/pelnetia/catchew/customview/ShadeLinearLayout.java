/*
 * LinearLayout that dims its children with a black overlay, as ShadeFrameLayout does, and reports
 * each scroll change to a SwipeListener. The overlay follows setShadeAlpha. Every scroll change
 * sends -getScrollX() to the listener set by setOnSwipeListener, and onTouchEvent tests touches
 * against the hit rect moved by the scroll.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ShadeLinearLayout extends LinearLayout {
	// ================================================================================================
	// PRIVATE MEMBERS
	// ================================================================================================
	private final Rect drawingRect = new Rect();
	private final Paint shadePaint = new Paint();
	private int shadeAlpha = 0;
	private SwipeListener swipeListener;
	// ================================================================================================
	// CONSTRUCTORS
	// ================================================================================================
	public ShadeLinearLayout(Context context) {
		this(context, null);
	}
	public ShadeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	// ================================================================================================
	// PUBLIC METHODS
	// ================================================================================================
	public void setShadeAlpha(int shadeAlpha) {
		this.shadeAlpha = shadeAlpha;
		invalidate();
	}
	// ================================================================================================
	// OVERRIDEN METHODS
	// ================================================================================================
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// Painted after the children so they appear dimmed; 0 or less skips drawing.
		if(shadeAlpha > 0.0f) {
			shadePaint.setColor(Color.argb(shadeAlpha, 0, 0, 0));
			canvas.drawRect(0, 0, getWidth(), getHeight(), shadePaint);
		}
	}
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if(swipeListener != null) {
			// Negated, so a scroll X of -300, with the content moved right, reports 300.
			swipeListener.onSwipe(-getScrollX());
		}
	}

	public void setOnSwipeListener(SwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}
	/**
	 * Touches on the content where the scroll has moved it are consumed here; all others, such as
	 * those on the actions uncovered beside it, get the default handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Example: a hit rect 1080 wide from 0 with scroll X -300 shifts to 300..1380, so a touch
		// at x 100 falls outside and gets the default handling, while one at x 500 is consumed.
		this.getHitRect(drawingRect);
		drawingRect.offset(-this.getScrollX(), -this.getScrollY());
		if(drawingRect.contains((int)ev.getX(), (int)ev.getY())){
			return true;
		}

		return super.onTouchEvent(ev);
	}
}
