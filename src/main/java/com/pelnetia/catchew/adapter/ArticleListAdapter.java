/*
 * Base list adapter that keeps the item list, context and a LayoutInflater for subclasses and
 * answers count and item queries from that list.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

//ListView用のAdapterの基底クラス
public abstract class ArticleListAdapter extends BaseAdapter {
	
	//ListViewに入れるデータ
	protected ArrayList items;
	protected Context context;
	protected LayoutInflater inflater;
	
	public ArticleListAdapter(Context context, ArrayList items) {
		
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		int count = 0;
		if (this.items != null) {
			count = items.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null or empty list and for any position outside 0 to size-1, so
		// callers check for null.
		Object obj = null;
		if (items != null && items.size() != 0
				&& (position >= 0) && (position < items.size())) {
			obj = items.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
