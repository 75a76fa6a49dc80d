package com.pelnetia.catchew.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.StyleableIds;
import com.pelnetia.catchew.util.DateUtils;
import com.pelnetia.catchew.util.LogUtils;

/**
 * 在xml里包含AdapterView／ScrollView
 */
public class PullToRefreshView extends LinearLayout {

	// Fields from the XML attributes
	private boolean headerVisible;
	private String releaseText = "";
	private String pullText = "";
	private int arrowImageRes = -1;

	// set to 1 once a pull has been detected
	private int pullReady;
	private int headerHeight;
	private int pullThreshold = 0;
	private int lastTouchY;
	private int state;
	private boolean locked = false;

	private Context context;
	private RotateAnimation flipAnimation;

	private AttributeSet attributeSet;
	private LayoutInflater inflater;

	private AdapterView adapterView;
	private ScrollView scrollView;

	private PullToRefreshListener refreshListener;

	// Header views
	private View headerView;
	private ImageView arrowImage;
	private TextView statusText;
	private TextView lastUpdatedText;
	private String lastUpdatedValue = "";

	private void measureChild(View childView) {
		ViewGroup.LayoutParams p = childView.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}
		// Parent spec 0 is UNSPECIFIED. With height EXACTLY when it is positive and UNSPECIFIED
		// otherwise, the header can report its natural height before any layout.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);
	}

	private final static int pullLimitedDistance = 8;

	/**
	 * 根据滑动距离，判断是否可以下拉
	 */
	private boolean isPullable(int deltaY) {

		if (state == REFRESHING || locked) {
			return false;
		}
		boolean pullable = false;
		if (adapterView != null && deltaY > pullThreshold) {
			/* adapterView时 */
			View childView = adapterView.getChildAt(0);
			if (childView == null) {
				// an empty list can be pulled only from its first position
				if (adapterView.getFirstVisiblePosition() == 0) {
					pullable = true;
					pullReady = 1;
				} else {
					return false;
				}
			} else {
				if (adapterView.getFirstVisiblePosition() == 0
						&& childView.getTop() == 0) {
					pullable = true;
					pullReady = 1;
				} else {
					int top = childView.getTop();
					int padding = adapterView.getPaddingTop();
					// The list counts as at its top when its first child sits within 8px of the
					// top padding.
					if (adapterView.getFirstVisiblePosition() == 0
							&& Math.abs(top - padding) <= pullLimitedDistance) {
						pullable = true;
						pullReady = 1;
					}
				}
			}

		}
		if (scrollView != null && scrollView.getVisibility() == View.VISIBLE) {
			/* scrollView时 */
			if (deltaY > pullThreshold && scrollView.getScrollY() == 0) {
				pullable = true;
				pullReady = 1;
			}
		}
		return pullable;
	}

	/**
	 * Moves the header by a fraction of the drag distance.
	 * 
	 * @return 返回topMargin的数值
	 */
	private int moveHeader(int deltaY) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		// The header follows 0.3 of the finger distance, so a 100px drag moves it 30px. It never
		// goes above -headerHeight.
		float topMargin = layoutParams.topMargin + deltaY * 0.3f;
		// the header never moves above its hidden position
		if (topMargin < (headerHeight * -1)) {
			topMargin = headerHeight * -1;
		}
		// Applied only when moving up, when a pull has been detected, or when the margin is beyond
		// the header height.
		if (deltaY <= 0 || pullReady == 1
				|| Math.abs(layoutParams.topMargin) > headerHeight) {
			layoutParams.topMargin = (int) (topMargin);
			headerView.setLayoutParams(layoutParams);
			invalidate();
		}
		return layoutParams.topMargin;
	}

	public boolean isHeaderVisible() {
		return headerVisible;
	}

	/**
	 * method used to prepare this view. In this case, we are setting up the
	 * animation we will use for flipping the arrow as the user pulls the
	 * header.
	 */
	private void init() {
		pullThreshold = (int) context.getResources().getDimension(
				R.dimen.pull_to_refresh_limit);

		/* pull image rotation animation */
		flipAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		flipAnimation.setInterpolator(new LinearInterpolator());
		flipAnimation.setDuration(150);
		flipAnimation.setFillAfter(true);

		inflater = LayoutInflater.from(this.getContext());

		// Load all of the attributes from the XML
		loadAttributes();
	}

	private void loadAttributes() {
		TypedArray a = getContext().obtainStyledAttributes(attributeSet,
				StyleableIds.PullToRefreshView);
		// Attribute indices: 0 is the header layout, 1 the pull text, 2 the release text, 3 the
		// arrow image.
		int headerResId = a.getResourceId(0, 0);
		arrowImageRes = a.getResourceId(3, 0);
		pullText = a.getString(1);
		releaseText = a.getString(2);
		a.recycle();
		if (headerResId != 0) {
			headerView = inflater.inflate(headerResId, this, false);
		}
		if (headerView != null) {
			arrowImage = (ImageView) headerView
					.findViewById(R.id.pull_to_refresh_image);
			statusText = (TextView) headerView
					.findViewById(R.id.pull_to_refresh_text);
			lastUpdatedText = (TextView) headerView
					.findViewById(R.id.pull_to_refresh_updated_at);
			measureChild(headerView);
			headerHeight = headerView.getMeasuredHeight();
			// The header layout must contain the text view with this id, because it is
			// dereferenced here.
			lastUpdatedText.setText("");

			// Add the view to the linear layout programatically
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, headerHeight);
			// The header starts hidden, one header height above the top.
			p.topMargin = -headerHeight;
			addView(headerView, p);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		findChildViews();
	}

	private void findChildViews() {
		View childView = null;
		for (int i = 0; i < getChildCount(); i++) {
			childView = getChildAt(i);
			if (childView instanceof AdapterView) {
				adapterView = (AdapterView) childView;
			}
			if (childView instanceof ScrollView) {
				scrollView = (ScrollView) childView;
			}
		}
		if (adapterView == null && scrollView == null) {
			// Thrown during inflation when neither kind of child is present.
			throw new IllegalArgumentException(
					"must contain a AdapterView or ScrollView in this layout!");
		}
	}

	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private void startRefreshing() {
		state = REFRESHING;
		setHeaderTopMargin(0);

		arrowImage.setVisibility(View.GONE);
		arrowImage.clearAnimation();
		arrowImage.setImageDrawable(null);

		lastUpdatedText.setVisibility(View.GONE);
		statusText.setText(R.string.pull_to_refresh_refreshing_label);

		if (refreshListener != null) {
			// The lock is taken only when a listener exists, before it is called. It is released
			// when setHeaderTopMargin gets a negative margin, as in hideHeader and resetHeader.
			setLock(true);
			refreshListener.onHeaderRefresh(this);
		}
	}

	/**
	 * Resets the header to its default state.
	 */

	public void resetHeader() {

		setHeaderTopMargin(-headerHeight);
		arrowImage.setVisibility(View.VISIBLE);
		if (arrowImageRes != -1) {
			arrowImage.setImageResource(arrowImageRes);
		}
		if (!TextUtils.isEmpty(pullText)) {
			statusText.setText(pullText);
		}

		state = PULL_TO_REFRESH;

		lastUpdatedValue = DateUtils.getLastUpdateText(context);
		setLastUpdated(lastUpdatedValue);
	}

	/**
	 * Getter for the current topMargin used in the LayoutParams of the header.
	 */
	private int getHeaderTopMargin() {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		return params.topMargin;
	}

	/**
	 * Setter for the topMargin of the header.
	 */
	private void setHeaderTopMargin(int topMargin) {
		LogUtils.logError("PullToRefreshView", "setHeaderTopMargin: "
				+ topMargin);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView
				.getLayoutParams();
		params.topMargin = topMargin;
		headerView.setLayoutParams(params);
		invalidate();

		// Any hidden position clears the visible flag and releases the lock.
		if (topMargin < 0) {
			setHavePullToRefreshView(false);
			setLock(false);
		}
	}

	public void hideHeader() {
		setHeaderTopMargin(-headerHeight);
	}

	public void onPullMove(int delta) {
		int topMargin = moveHeader(delta);
		// We check if the header topMargin has entered a defined region.
		if (topMargin >= 0 && state != RELEASE_TO_REFRESH) {
			if (!TextUtils.isEmpty(releaseText)) {
				statusText.setText(releaseText);
			}
			// We flip the arrow.
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipAnimation);
			state = RELEASE_TO_REFRESH;

		} else if (topMargin < 0 && topMargin > -headerHeight && state != PULL_TO_REFRESH) {
			// We flip the arrow.
			arrowImage.clearAnimation();
			arrowImage.startAnimation(flipAnimation);
			if (!TextUtils.isEmpty(pullText)) {
				statusText.setText(pullText);
			}
			state = PULL_TO_REFRESH;
		}

		if (!isHeaderVisible()) {
			setHavePullToRefreshView(true);
			lastUpdatedValue = DateUtils.getLastUpdateText(context);
			setLastUpdated(lastUpdatedValue);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		final int eventY = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastTouchY = eventY;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isPullable(eventY - lastTouchY)) {
				lastTouchY += pullThreshold;
				// start dragging
				return true;
			}
		default:
			break;
		}
		return super.onInterceptTouchEvent(e);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While locked, such as during a refresh, all touches are consumed.
		if (locked) {
			return true;
		}
		final int eventY = (int) e.getY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// we either reset the position of the header view
			// or perform refresh, depending on how much of the
			// header view is exposed to the user.
			int topMargin = getHeaderTopMargin();
			// On release, a fully shown header starts the refresh; otherwise the header is hidden
			// again.
			if (pullReady == 1) {
				if (topMargin >= 0) {
					startRefreshing();
				} else {
					setHeaderTopMargin(-headerHeight);
				}
			}
			pullReady = 0;

			break;
		case MotionEvent.ACTION_MOVE:
			// we calculate the offset which is the current y position
			// of the touch event substracted from the last y position.
			final int delta = (eventY - lastTouchY);

			if (pullReady == 1) {
				if (refreshListener != null) {
					// Only the delta is passed on. The header moves only if the listener calls
					// onPullMove.
					refreshListener.onRefreshProgress(this, delta);
				}
			}
			lastTouchY = eventY;
			break;
		default:
			break;
		}
		return super.onTouchEvent(e);
	}

	/**
	 * Sets the header refresh listener.
	 */
	public void setOnHeaderRefreshListener(PullToRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setHavePullToRefreshView(boolean show) {
		LogUtils.logError("PullToRefreshView", "setHavePullToRefreshView: "
				+ show);
		this.headerVisible = show;
	}

	/**
	 * Sets the "last updated" text.
	 */
	public void setLastUpdated(CharSequence lastUpdated) {
		if (lastUpdated != null) {
			lastUpdatedText.setVisibility(View.VISIBLE);
			lastUpdatedText.setText(lastUpdated);
			lastUpdatedValue = lastUpdated.toString();
		} else {
			lastUpdatedText.setVisibility(View.GONE);
		}
	}

	// Constructors
	public PullToRefreshView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attributeSet = attrs;
		this.context = context;
		init();
	}

	public void setLock(boolean lock) {
		this.locked = lock;
	}
}
