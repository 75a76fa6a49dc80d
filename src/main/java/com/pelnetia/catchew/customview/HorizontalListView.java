package com.pelnetia.catchew.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewDebug;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import com.pelnetia.catchew.StyleableIds;
import com.pelnetia.catchew.util.LogUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A view that shows items in a horizontal list. This class features the possibility
 * of being part of a vertically scrolling container.
 */
public class HorizontalListView extends AdapterView {

	// adapter index of the item just left of the first visible child
	int selectedPosition = -1;

	// adapter index one past the last visible child
	private int lastAdapterIndex = 0;

	protected ListAdapter adapter;

	private int maxScrollX = Integer.MAX_VALUE;

	private int leftEdgeOffset = 0;

	// a list of views that may be recycled. May be empty. Not thread safe.
	private Queue recycledViews = new LinkedList();
	boolean needsReset = false;
	private View focusedView = null;
	private int focusedPosition = -1;
	boolean scrolling = false;

	/**
	 * left edge of the first child when the list was last reset
	 */
	private int firstChildLeft = 0;
	protected int previousScrollX;

	protected int currentScrollX;

	protected Scroller scroller;

	// touch state; -1 until a touch sets another state
	AtomicInteger touchState = new AtomicInteger(-1);
	private DataSetObserver dataSetObserver = new HorizontalListViewDataObserver(this);
	
	
	/*
	 * code to handle scroll actions
	 */

	private GestureDetector gestureDetector;
	private int downX=0;
	private int downY=0;
	AdapterView.OnItemSelectedListener onItemSelectedListener;
	AdapterView.OnItemClickListener onItemClickListener;
	AdapterView.OnItemLongClickListener onItemLongClickListener;
	ScrollStateListener scrollListener;
	ItemPressListener pressListener;
	private GestureDetector.OnGestureListener gestureListener = new HorizontalListViewGestureListener(this);

	Handler handler = new ScrollStopHandler(this);


	public HorizontalListView(Context context) {
		super(context);
		initView();
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(true);
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{});
		initializeScrollbars(a);
		a.recycle();
	}

	public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(true);
		TypedArray a = context.obtainStyledAttributes(StyleableIds.View);
		initializeScrollbars(a);
		a.recycle();
	}

	/**
	 * Initialize the object to a known initial state
	 */

	private synchronized void initView() {
		selectedPosition = -1;
		lastAdapterIndex = 0;
		leftEdgeOffset = 0;
		previousScrollX = 0;
		currentScrollX = 0;
		maxScrollX = Integer.MAX_VALUE;
		scroller = new Scroller(getContext());
		gestureDetector = new GestureDetector(getContext(), gestureListener);
	}

	private void fillList(final int dx) {

		final View edge = getChildAt(getChildCount()-1);
		// With no children the fill starts from the left edge saved at the last reset.
		final int edgeStart = (edge == null? firstChildLeft: edge.getRight());
		fillRight(edgeStart, dx);

		final View firstEdge = getChildAt(0);
		final int firstEdgeStart = (firstEdge == null? firstChildLeft : firstEdge.getLeft());
		fillLeft(firstEdgeStart, dx);
	}

	private void fillRight(int rightEdge, final int dx) {

		// Appends items while the right edge, after this scroll, is still inside the view and the
		// adapter has more. poll() returns null once the recycle queue is empty, so the adapter
		// then builds a new view.
		while (rightEdge + dx < getWidth() && lastAdapterIndex < adapter.getCount()) {

			View child = adapter.getView(lastAdapterIndex, (View) recycledViews.poll(), this);
			addAndMeasureChild(child, -1);
			rightEdge += child.getMeasuredWidth();
			// set the max scroll value to the max absolute scroll distance
			if(maxScrollX ==Integer.MAX_VALUE){
				// Worked out once, from the first measured child, as if every item had that width.
				// For example, 10 items of 120px in a 480px view give 1200 - 480 = 720. initView
				// sets it back to MAX_VALUE, so a reset works it out again.
				maxScrollX = child.getMeasuredWidth()*adapter.getCount()-getWidth();
			}
			if(maxScrollX<0){
				maxScrollX=0;
			}
			lastAdapterIndex++;
		}
	}

	private void addAndMeasureChild(final View child, int viewPos) {

		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}

		addViewInLayout(child, viewPos, params, true);
		// Children are measured at most as wide and as tall as this view.
		final int itemWidth = getWidth();

		child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
	}

	/*
	 * Scroll the Views in this component by dx pixels
	 */

	boolean onScroll(final float dx) {
		LogUtils.logDebug("HorizontalListView","onScroll");
		// Once a horizontal scroll starts, the vertical parent may no longer take the rest of the
		// gesture.
		getParent().requestDisallowInterceptTouchEvent(true);
		synchronized (this) {
			// Guarded because the synchronized onLayout reads and clamps this value.
			currentScrollX += (int) dx;
		}
		awakenScrollBars();
		requestLayout();
		//start scroller Event
		if(scrollListener!=null)
			scrollListener.onScrollEnabledChanged(true);
		return true;
	}

	/**
	 * Perform a reset of the contents of this adapter view.
	 * This function is synchronized to enforce consistency from
	 * call to call. 
	 */

	final synchronized void resetList() {
		initView();
		removeAllViewsInLayout();
		requestLayout();
	}

	private void removeNonVisibleItems(final int dx) {

		View child = getChildAt(0);
		// Drops children that would end at or left of x = 0 after the shift. selectedPosition
		// advances so that it stays the index just left of the first child.
		while (child != null && child.getRight() + dx <= 0) {
			leftEdgeOffset += child.getMeasuredWidth();
			recycledViews.offer(child);
			removeViewInLayout(child);
			// since we are recycling the item, reduce
			// the number of onscreen items and increment
			// the offset for subsequent placement.
			selectedPosition ++;

			child = getChildAt(0);
		}

		child = getChildAt(getChildCount()-1);
		// Drops trailing children that would start at or beyond the right edge. lastAdapterIndex
		// stays one past the last child.
		while (child != null && child.getLeft() + dx >= getWidth()) {
			recycledViews.offer(child);
			removeViewInLayout(child);
			lastAdapterIndex --;
			child = getChildAt(getChildCount()-1);
		}

	}

	private void fillLeft(int leftEdge, final int dx) {
		// Stops once selectedPosition reaches -1, that is, before adapter index 0. leftEdgeOffset
		// moves left by the new child's width so positionItems places it first.
		while (leftEdge + dx > 0 && selectedPosition >= 0) {
			View child = adapter.getView(selectedPosition, (View) recycledViews.poll(), this);

			addAndMeasureChild(child, 0);
			leftEdge -= child.getMeasuredWidth();
			selectedPosition --;
			leftEdgeOffset -= child.getMeasuredWidth();
		}

	}

	private void recycleAllViews() {
		while (getChildCount() > 0) {
			View v = getChildAt(0);
			recycledViews.offer(v);
			removeViewInLayout(v);
			// since we are recycling the view, decrement the lastAdapterIndex
			lastAdapterIndex --;
		}
	}

	/**
	 * Based on (scrolling) delta, place visible items how they need
	 * to be drawn, taking into account that scrolling has moved 
	 * the items by dx.
	 */

	private void positionItems(final int dx) {
		if (getChildCount() > 0) {

			// leftEdgeOffset is the left x of the first child. Children are then laid out edge to
			// edge from there.
			leftEdgeOffset += dx;
			int left = leftEdgeOffset;

			for (int i=0; i<getChildCount(); i++) {
				View child = getChildAt(i);
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}
	//cancel the item focuse trigger effect
	private void unFocusItem(){
		if(pressListener!=null&&focusedView!=null){
			pressListener.onItemCanceled(this,focusedView,focusedPosition);
			focusedView = null;
			focusedPosition =-1;
			LogUtils.logDebug("HorizontalListView", "unFocusItem************");
		}
	}


	final boolean isIdleState(){
		return touchState.get()==0||touchState.get()==2||touchState.get()==100;
	}

	protected boolean onDown(MotionEvent e) {
		//cancel the item focuse trigger effect
		unFocusItem();

		boolean touchHandled = false;
		if (scroller.computeScrollOffset()) {
			// the user has caught the list during a fling. stop the fling
			scroller.forceFinished(true);
		}

		Rect viewRect = new Rect();
		for(int i = 0; i < getChildCount(); i ++) {
			View child = getChildAt(i);

			int left = child.getLeft();
			int right = child.getRight();
			int top = child.getTop();
			int bottom = child.getBottom();

			viewRect.set(left, top, right, bottom);
			if( viewRect.contains((int)e.getX(), (int)e.getY()) ) {
				if(pressListener!=null){
					// Child i holds adapter position selectedPosition + i + 1. For example, -1 + 0
					// + 1 = 0 for the first child at the start.
					pressListener.onItemReleased(this,child,selectedPosition+i+1);
					focusedView = child;
					focusedPosition = i+selectedPosition+1;
					touchHandled = true;
					break;
				}
			}
		}
		if(touchHandled){
			if(scrollListener!=null)
				scrollListener.onScrollEnabledChanged(true);
			if(touchState!=null){
				touchState.set(0);
			}
		}
		return touchHandled;
	}

	protected boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

		LogUtils.logDebug("HorizontalListView","onFling");
		synchronized(HorizontalListView.this){
			// The fling runs from the current offset and is bounded to 0..maxScrollX. The velocity
			// is negated because a leftward swipe raises the scroll offset.
			scroller.fling(currentScrollX, 0, (int)-velocityX, 0, 0, maxScrollX, 0, 0);
		}
		awakenScrollBars();
		requestLayout();
		return true;
	}


	@Override
	protected int computeHorizontalScrollExtent(){
		// Standard scrollbar is in the parent's coordinates, thus its thumb
		// appears bounded by the first and last child views in the adapter
		// coordinates.
		if (adapter == null) return 0;
		int nbOfChildrenOnScreen = getChildCount();
		if (nbOfChildrenOnScreen > 0){
			// Approximate thumb extent in the adapter domain.
			int aScale = 100;
			int extent = nbOfChildrenOnScreen * aScale;
			// detect whether the first children is fully visible
			View firstChild = getChildAt(0);
			if (firstChild != null){
				int firstChildStart = firstChild.getLeft();
				int childWidth = firstChild.getWidth();
				if (childWidth > 0){
					// Extent is in units of 100 per child. For 3 children it starts at 300. A
					// first child at left -30 and width 120 adds -25, giving 275. A last child
					// ending at 500 in a 480px view, width 120, then subtracts 16, giving 259.
					// Integer division truncates.
					extent += (aScale * firstChildStart) / childWidth;
				}
			}
			// Detect whether the last element is fully visible
			int indexOfLastChild = nbOfChildrenOnScreen - 1;
			View lastChild = getChildAt(indexOfLastChild);
			if (lastChild != null){
				int lastChildEnd = lastChild.getRight();
				int childWidth = lastChild.getWidth();
				if (childWidth > 0){
					extent -= (aScale * (lastChildEnd - getWidth())) / childWidth;
				}
				return extent;
			}
		}
		return 0;
	}

	@Override
	protected int computeHorizontalScrollOffset(){
		// The offset is the adapter position of the leftmost child view
		int offset = 0;
		int offsetToFirstPosition = selectedPosition+1; // 0 based

		int scale = 100;
		int nbChildren = getChildCount();

		if (offsetToFirstPosition >= 0 && nbChildren > 0){
			View firstChild = getChildAt(0);
			int firstChildStart = firstChild.getLeft();
			int childWidth = firstChild.getWidth();
			if (childWidth > 0){
				// firstChildStart is negative when partially or totally not visible
				offset = Math.max(offsetToFirstPosition * scale - (scale * firstChildStart) / childWidth, 0);
			}
		}
		return offset;
	}

	@Override
	public int computeHorizontalScrollRange() {
		// This algorithm is not exact, since it doesn't take
		// into account varying children widths. Thus, not knowing
		// for sure all children widths, we can not compute the
		// exact total adapter width.
		if (adapter == null) return 0;
		int scale = 100;
		int approxWidthOfChild = (int) scale;
		// Uses the same 100 units per item as extent and offset so the scrollbar thumb stays
		// proportional.
		int approxTotalWidth = adapter.getCount()*approxWidthOfChild;
		return Math.max(approxTotalWidth, 0);
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		LogUtils.logDebug("HorizontalListView", "dispatchTouchEvent ");
		awakenScrollBars();
		invalidate();
		final int action = ev.getAction();
		boolean handled = gestureDetector.onTouchEvent(ev);
		LogUtils.logError("HorizontalListView", "ACTION: "+action+", handle:"+handled);
		if(action==MotionEvent.ACTION_DOWN){
			// Saved for the 20px move test below.
			downX=(int) ev.getX();
			downY=(int) ev.getY();
		}else if(action == MotionEvent.ACTION_UP){
			LogUtils.logError("HorizontalListView", "ACTION_UP");
			if(touchState.get()==100){
				// forward the tap to the gesture listener
				gestureListener.onSingleTapUp(ev);
			}
			if(!handled){
				//end scroller Event
				if(scrollListener!=null)
					scrollListener.onScrollEnabledChanged(false);
			}

		}
		if(!handled){
			if(action==MotionEvent.ACTION_MOVE){
				int x = Math.abs((int) ev.getX()-downX);
				int y = Math.abs((int) ev.getY()-downY);
				LogUtils.logDebug("HorizontalListView", "distance X = "+x+"; distance Y = "+y);
				// Moves under 20px on both axes still count as handled, so the gesture is not
				// given up over small jitter.
				if(x<20&&y<20){
					// small moves still count as handled
					handled = true;
				}
			}
			if(!handled){
				if(touchState.get()!=8){
					touchState.set(-1);
				}
				//cancel the item focuse trigger effect
				unFocusItem();
				if(action==MotionEvent.ACTION_CANCEL){
					LogUtils.logError("HorizontalListView", "ACTION_CANCEL");
					if(scrollListener!=null)
						scrollListener.onScrollEnabledChanged(false);
				}
			}
		}
		LogUtils.logDebug("HorizontalListView", "dispatchTouchEvent: return handle "+handled);
		return handled;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	/**
	 * get the first position according to the viewed items
	 */
	public int getFirstPosition() {
		if(selectedPosition==-1){
			return 0;
		}
		return selectedPosition+1;
	}

	/**
	 * get the last position according to the viewed items
	 */
	public int getLastPosition() {
		if(lastAdapterIndex==-1){
			return 0;
		}
		return lastAdapterIndex-1;
	}

	@Override
	@ViewDebug.CapturedViewProperty
	public int getSelectedItemPosition() {
		return selectedPosition;
	}

	@Override
	public View getSelectedView() {
		// not implemented
		return null;
	}

	@Override
	protected void initializeScrollbars(TypedArray a) {
		super.initializeScrollbars(a);
	}

	@Override
	protected synchronized void onLayout(boolean changed, int l, int t, int r, int b) {

		super.onLayout(changed, l, t, r, b);


		if (adapter == null) {
			// no adapter set. Cannot so anything.
			return;
		}
		boolean isOnFineState = false;
		if(scroller.isFinished()){
			isOnFineState = true;
		}
		if (needsReset) {
			if (getChildCount() > 0) {
				View v = getChildAt(0);

				// Keeps the current position across a reset. The old first child's left is saved,
				// all views are recycled, and the refill starts again at selectedPosition + 1.
				// With the scroll offset restored, dx is 0 unless a fling is running.
				firstChildLeft = v.getLeft();
			} else {
				firstChildLeft = 0;
			}
			int tempScrollX = previousScrollX;
			// this causes the items to be detached

			recycleAllViews();

			lastAdapterIndex = selectedPosition + 1;
			currentScrollX = tempScrollX;
			needsReset = false;
		}
		// The fling position is read before clamping, so fling frames are also kept within
		// 0..maxScrollX.
		if( scroller.computeScrollOffset()) {
			currentScrollX = scroller.getCurrX();
		}

		// detect if the list bounds has been reached
		if (currentScrollX <= 0) {
			currentScrollX = 0;
			scroller.forceFinished(true);
		}
		if ( currentScrollX >= maxScrollX ) {
			currentScrollX = maxScrollX;
			scroller.forceFinished(true);
		}

		// Positive dx moves content right, toward the start of the list.
		int dx = previousScrollX - currentScrollX;
		// Removal runs before the fill so that the removed views can be reused by the fill.
		removeNonVisibleItems(dx);

		fillList(dx);
		positionItems(dx);
		//send message to handler the logic for scroll stop check
		previousScrollX = currentScrollX;
		// While the scroller is still moving, another layout is posted so the fling advances frame
		// by frame. Once it stops, a single message 101 is kept pending, sent 200ms later.
		if(!isOnFineState){
			post(new LayoutRequestRunnable(this));
			handler.removeMessages(101);
		}else{
			handler.removeMessages(101);
			Message msg = handler.obtainMessage(101, scrolling);
			handler.sendMessageDelayed(msg, 200);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

	}

	@Override
	public void setAdapter(Adapter adapter) {
		this.setAdapter((ListAdapter) adapter);
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null ) {
			// Detaches from the previous adapter so its data changes no longer reach this view.
			this.adapter.unregisterDataSetObserver(dataSetObserver);
		}
		this.adapter = adapter;
		if (this.adapter != null) {
			this.adapter.registerDataSetObserver(dataSetObserver);
		}
		resetList();
	}

	@Override
	public void setSelection(int position) {
		// this feature is not implemented in this view
	}
	public void setOnHorizontalPressListener(ItemPressListener onItemClickListener) {
		this.pressListener = onItemClickListener;
	}

	public void setOnHorizontalScrollListener(ScrollStateListener scrollListener) {
		this.scrollListener = scrollListener;
	}
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	@Override
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener listener) {
		this.onItemLongClickListener = listener;
	}

	@Override
	public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
		this.onItemSelectedListener = listener;
	}


}
