/*
 * Receives refresh progress and header refresh events, each with the reporting view.
 */
package com.pelnetia.catchew.customview;

public interface PullToRefreshListener {
	void onRefreshProgress(PullToRefreshView view, int progress);
	void onHeaderRefresh(PullToRefreshView view);

}
