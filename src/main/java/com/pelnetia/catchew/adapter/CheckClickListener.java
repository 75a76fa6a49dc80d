/*
 * Flips the Boolean in the adapter's checked list at the position held in the clicked view's tag
 * and passes the new value to toggleListener; e.g. false at position 2 becomes true and
 * onChanged(true) fires. Positions outside the list are ignored.
 */
package com.pelnetia.catchew.adapter;

import android.view.View;

/**
 * 文章列表中复选框的点击监听者类
 * 
 */
class CheckClickListener implements View.OnClickListener {
	final ArticleClipAdapter adapter;
	
	CheckClickListener(ArticleClipAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public void onClick(View v) {
		int position = (Integer)v.getTag();
		if (adapter.checked != null 
				&& position >= 0 && position < adapter.checked.size()) {
			boolean curStatus = ((Boolean)adapter.checked.get(position))
					.booleanValue();
			curStatus = !curStatus;
			adapter.checked.set(position, curStatus);
			//通知选中状态变化
			if (adapter.toggleListener != null) {
				adapter.toggleListener.onChanged(curStatus);
			}
		}
	}
}
