/*
 * Receives how far a view has swiped; ShadeLinearLayout passes its negated scroll X.
 */
package com.pelnetia.catchew.customview;

public interface SwipeListener {
	void onSwipe(int swipeAmount);
}
