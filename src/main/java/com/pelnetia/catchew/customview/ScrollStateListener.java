/*
 * Receives changes to whether a horizontal list may scroll, and scroll-stop notifications.
 */
package com.pelnetia.catchew.customview;

public abstract interface ScrollStateListener
{
  public abstract void onScrollEnabledChanged(boolean enabled);

  public abstract void onScrollStopped(HorizontalListView listView, boolean scroll);
}
