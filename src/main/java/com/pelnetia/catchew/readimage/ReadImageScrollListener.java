/*
 * Locks pull-to-refresh while the vertical scroll moves; once it settles, recomputes visible rows
 * for the downloader and unlocks.
 */
package com.pelnetia.catchew.readimage;

import com.pelnetia.catchew.customview.ScrollSettleCallback;

class ReadImageScrollListener implements ScrollSettleCallback {
	
	final ReadImageFragment fragment; 
	
	ReadImageScrollListener(ReadImageFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onScrollSettled() {
		fragment.updateVisibleRange();
		fragment.refreshView.setLock(false);
	}

	@Override
	public void onScrollStarted() {
		fragment.refreshView.setLock(true);
	}
}
