package com.pelnetia.catchew.customview;

/**
 * Called by a PullToRefreshView as a pull progresses and on each state change.
 */
public interface PullToRefreshListener {
	void onPullProgress(PullToRefreshView view, int progress);
	void onStateChanged(PullToRefreshView view);

}
