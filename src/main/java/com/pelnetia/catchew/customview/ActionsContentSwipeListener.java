/*
 * Forwards every swipe report to the actions content view's onStateChanged, ignoring the amount
 * passed in.
 */
package com.pelnetia.catchew.customview;

class ActionsContentSwipeListener implements SwipeListener {

    final ActionsContentView actionsContentView;

    ActionsContentSwipeListener(ActionsContentView actionsContentView) {
        this.actionsContentView = actionsContentView;
    }

    public void onSwipe(int swipeAmount) {
        actionsContentView.onStateChanged();
    }
}
