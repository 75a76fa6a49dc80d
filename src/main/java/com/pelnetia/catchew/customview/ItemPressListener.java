/*
 * Callbacks for an item's press cycle in a HorizontalListView: pressed, released and canceled,
 * each given the item view and its adapter position.
 */
package com.pelnetia.catchew.customview;

import android.view.View;

/**
 * 类描述：按下監聽
 * 功能描述：按下監聽
 */
public interface ItemPressListener {
    public void onItemPressed(HorizontalListView listView, View selectedView, int position);
    public void onItemReleased(HorizontalListView listView, View selectedView, int position);
    public void onItemCanceled(HorizontalListView listView, View selectedView, int position);
}
