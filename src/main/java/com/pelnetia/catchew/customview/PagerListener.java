/*
 * Marker interface adding nothing to ViewPager's page change callbacks.
 */
package com.pelnetia.catchew.customview;

import android.support.v4.view.ViewPager;

public interface PagerListener extends ViewPager.OnPageChangeListener {

}
