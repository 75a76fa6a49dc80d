package com.pelnetia.catchew.customview;

import android.support.v4.view.ba;

/**
 * Declares nothing of its own; all members come from the extended interface.
 */
public interface PagerListener extends ba {

}
