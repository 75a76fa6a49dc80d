/*
 * Base fragment for pages hosted by TopActivity, giving default LoadListener callbacks and shared
 * lifecycle behavior. onCreate caches the host activity. Later calls use it to forward
 * pull-to-refresh events and to toggle or lock the side actions menu. onResume and onPause keep
 * the paused and pending flags, and onDestroy dismisses any guide dialog. Subclasses implement
 * initViews and may override the empty page hooks.
 */
package com.pelnetia.catchew.readimage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.pelnetia.catchew.activity.TopActivity;
import com.pelnetia.catchew.customview.GuideStartDialog;
import com.pelnetia.catchew.customview.PullToRefreshView;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.listener.LoadListener;
import com.pelnetia.catchew.util.LogUtils;

public abstract class BaseFragment extends Fragment implements LoadListener {
    public static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Guide dialog owned by the page; onDestroy dismisses and clears it, and isDialogShowing reads
     * it.
     */
    protected GuideStartDialog guideDialog;
    /**
     * True from onPause until the next onResume.
     */
    protected boolean paused;
    protected TitleBarView titleBarView = null;
    protected TopActivity topActivity = null;
    private boolean backHandled = false;
    /**
     * Subclasses may set this; it is cleared on every resume.
     */
    protected boolean pending = false;

    @Override
    public void onBackClick() {
        LogUtils.logDebug(TAG, "onBackBtnClick");
    }

    // Fragment lifecycle: onCreate
    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogUtils.logError(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // The host activity must be a TopActivity, or this cast throws ClassCastException.
        topActivity = (TopActivity) getActivity();
    }

    public abstract void initViews();

    /**
     * Forwards to the host only when one was cached; otherwise the call does nothing.
     */
    public void setPullToRefreshView(PullToRefreshView view) {
        if (topActivity != null) {
            topActivity.onHeaderRefresh(view);
        }
    }

    public void setPullToRefreshViewAt(PullToRefreshView view,int index) {
        if (topActivity != null) {
            topActivity.onRefreshProgress(view,index);
        }
    }

    public boolean isBackHandled() {
        return backHandled;
    }

    public void setBackHandled(boolean shouldHandled) {
        this.backHandled = shouldHandled;
    }


    @Override
    public void onMenuClick() {
        LogUtils.logDebug(TAG, "onMenuBtnClick");
        // Both the host and its actions view may be absent, in which case the menu click is
        // ignored.
        if(topActivity != null && topActivity.actionsContentView != null) {
            topActivity.actionsContentView.toggleActions();
        }
    }

    @Override
    public void onMoreClick() {
        LogUtils.logDebug(TAG, "onMoreBtnClick");
    }

    // Fragment lifecycle: onResume
    @Override
    public void onResume() {
        LogUtils.logDebug(TAG, "onResume");
        if (topActivity != null) {
            // Swiping of the actions view is turned off only while the current group id equals
            // "3", and turned back on for every other group, each time the page resumes.
            if (topActivity.actionsContentView != null)
                if (TextUtils.equals(topActivity.getCurrentGroupId(), "3")) {
                    topActivity.actionsContentView.setSwipingEnabled(false);
                } else {
                    topActivity.actionsContentView.setSwipingEnabled(true);
                }
        }
        paused = false;
        pending = false;
        super.onResume();
    }

    // Fragment lifecycle: onPause
    @Override
    public void onPause() {
        LogUtils.logDebug(TAG, "onPause");
        paused = true;
        super.onPause();
    }

    // Fragment lifecycle: onStop
    @Override
    public void onStop() {
        LogUtils.logDebug(TAG, "onStop");
        super.onStop();
    }

    // Fragment lifecycle: onDestroy
    @Override
    public void onDestroy() {
        LogUtils.logDebug(TAG, "onDestroy");
        super.onDestroy();
        // Dismissing here keeps the dialog from outliving the page, and clearing the field lets
        // isDialogShowing report false afterward.
        if (guideDialog != null) {
            guideDialog.dismiss();
            guideDialog = null;
        }
    }

    public void onPageShown() {

    }

    public void onPageHidden() {

    }
    
    /**
     * Whether the guide dialog is currently showing.
     */
    public boolean isDialogShowing() {
        if (guideDialog != null && guideDialog.isShowing()) {
            return true;
        }
        return false;
    }

    public void onPageRefresh() {
    }

    /**
     * Called when the top screen's menu has been shown over this page.
     */
    public void onActionsShown() {
    }
}
