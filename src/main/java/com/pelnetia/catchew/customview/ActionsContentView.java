/*
 * Two-layer sliding container. The actions layout is inflated into a shade frame drawn below, and
 * the content layout into a shade layout drawn on top at full width. Touches pass through
 * onInterceptTouchEvent and onTouchEvent to a GestureDetector backed by
 * ActionsContentGestureHandler, which scrolls the content with a Scroller and calls onStateChanged
 * as it moves. Open or closed state lives in the handler's isOpen, which showContent, showActions,
 * layout and state restore all drive. Styled attributes fix the spacing, fling duration and
 * maximum shade before any child is created.
 */
package com.pelnetia.catchew.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.pelnetia.catchew.StyleableIds;

/**
 * Sliding panel: the actions (menu) side lies beneath, the content side on top. Sliding the
 * content to the right shows the actions; ActionsContentGestureHandler drags and settles it.
 */
public class ActionsContentView extends ViewGroup {
	ShadeLinearLayout contentView;
	private final ShadeFrameLayout actionsView;
	private final ActionsContentGestureHandler gestureHandler;
	private final GestureDetector gestureDetector;
	int animDuration;
	/** 0: spacing is the content strip left visible; 1: spacing is the actions width. */
	int direction;
	/**
	 * direction decides which attribute lands here: with 1, leftOffset is the actions width; with
	 * 0, rightOffset is the width of the visible content strip.
	 */
	int leftOffset;
	int rightOffset;
	/**
	 * Actions shade alpha at a scroll fraction of 1.
	 */
	private final int fadeMaxValue;
	PanelStateListener panelListener;
	private boolean locked;
	private boolean swipingEnabled = true;

	public ActionsContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.ActionsContentView);
		direction = a.getInt(StyleableIds.ActionsContentView_spacing_type, 0);
		int spacing = a.getDimensionPixelSize(StyleableIds.ActionsContentView_spacing, 0);
		int actionsSpacing = a.getDimensionPixelSize(StyleableIds.ActionsContentView_actions_spacing, 0);
		leftOffset = direction == 1 ? spacing : actionsSpacing;
		rightOffset = direction == 1 ? actionsSpacing : spacing;
		fadeMaxValue = a.getInt(StyleableIds.ActionsContentView_fade_max_value, 0);
		animDuration = a.getInt(StyleableIds.ActionsContentView_fling_duration, 250);
		int actionsLayout = a.getResourceId(StyleableIds.ActionsContentView_actions_layout, 0);
		int contentLayout = a.getResourceId(StyleableIds.ActionsContentView_content_layout, 0);
		// The TypedArray must be recycled after the last read, and every attribute is read above
		// this point.
		a.recycle();

		actionsView = new ShadeFrameLayout(context);
		contentView = new ShadeLinearLayout(context);
		// Children draw in the order they are added, so the actions view, added first, lies
		// beneath the content.
		addView(actionsView);
		addView(contentView);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(actionsLayout, actionsView, true);
		inflater.inflate(contentLayout, contentView, true);
		contentView.setOnSwipeListener(new ActionsContentSwipeListener(this));
		gestureHandler = new ActionsContentGestureHandler(this, new Scroller(context));
		gestureDetector = new GestureDetector(context, gestureHandler);
	}

	public void setOnActionShowListener(PanelStateListener listener) {
		panelListener = listener;
	}

	/** While locked, swipes do not move the panel. */
	public void setLock(boolean lock) {
		locked = lock;
	}

	public void setSwipingEnabled(boolean enabled) {
		swipingEnabled = enabled;
	}

	public boolean isContentShown() {
		return gestureHandler.isOpen;
	}

	public void showContent() {
		gestureHandler.open(animDuration);
	}

	public void showActions() {
		gestureHandler.close(animDuration);
	}

	public void toggleActions() {
		if (isContentShown()) {
			showActions();
		} else {
			showContent();
		}
	}

	/**
	 * Shades the actions side as the content covers it, and reports whether the actions show.
	 */
	void onStateChanged() {
		if (gestureHandler.getScrollRange() > 0) {
			// Example: with fadeMaxValue 200, a scroll fraction of 0.5 gives alpha 100, and any
			// fraction past 1 is held at 200.
			actionsView.setShadeAlpha((int) (fadeMaxValue * Math.min(1f, gestureHandler.getScrollFraction())));
		}
		if (panelListener != null) {
			panelListener.onPanelMoved(contentView.getScrollX() != 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Example on a 360-pixel width: direction 0 with spacing 60 gives an actions view 300 wide
		// and leaves a 60-pixel strip of content; direction 1 with spacing 280 makes the actions
		// 280 wide.
		int actionsWidth = direction == 1 ? leftOffset : width - rightOffset;
		actionsView.measure(MeasureSpec.makeMeasureSpec(actionsWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		actionsView.layout(0, 0, actionsView.getMeasuredWidth(), b - t);
		contentView.layout(0, 0, r - l, b - t);
		// A state set before the first layout is applied now, without animation.
		if (!gestureHandler.isOpen && contentView.getScrollX() == 0) {
			gestureHandler.close(0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (locked || !swipingEnabled) {
			return false;
		}
		// The detector sees every event so the handler can follow the gesture. The event is taken
		// from the children only once the handler reports a horizontal scroll, so taps and
		// vertical scrolls still reach them.
		gestureDetector.onTouchEvent(ev);
		return gestureHandler.isHorizontalScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (locked || !swipingEnabled) {
			return false;
		}
		int action = ev.getActionMasked();
		// Lifted or cancelled touches go to endDrag instead of the detector, and its return value
		// decides whether the event counts as handled.
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			return gestureHandler.endDrag(ev);
		}
		gestureDetector.onTouchEvent(ev);
		// Every other event is consumed, so the rest of the gesture keeps arriving here.
		return true;
	}

	@Override
	protected Parcelable onSaveInstanceState() {
		SavedState state = new SavedState(super.onSaveInstanceState());
		state.contentShown = isContentShown();
		return state;
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		SavedState saved = (SavedState) state;
		super.onRestoreInstanceState(saved.getSuperState());
		// Only the content-shown flag is saved. It is written straight into the handler before
		// toggle is called.
		gestureHandler.isOpen = saved.contentShown;
		gestureHandler.toggle();
	}

	public static class SavedState extends BaseSavedState {
		/**
		 * The framework looks up this static CREATOR to rebuild a SavedState from its Parcel.
		 */
		public static final Parcelable.Creator CREATOR = new SavedStateCreator();
		boolean contentShown;

		SavedState(Parcelable superState) {
			super(superState);
		}

		SavedState(Parcel in) {
			super(in);
			// Read after the superclass data and in the same order writeToParcel writes it; the
			// int 1 or 0 comes back as true for any nonzero value.
			contentShown = in.readInt() != 0;
		}

		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			out.writeInt(contentShown ? 1 : 0);
		}
	}
}
