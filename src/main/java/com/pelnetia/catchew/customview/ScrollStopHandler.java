/*
 * A Handler that turns a queued stop-scroll message into ScrollStateListener calls for its
 * HorizontalListView.
 */
package com.pelnetia.catchew.customview;

import android.os.Handler;
import android.os.Message;

import com.pelnetia.catchew.util.LogUtils;

class ScrollStopHandler extends Handler {
    final HorizontalListView listView;
    ScrollStopHandler(final HorizontalListView listView){
        this.listView = listView;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch(msg.what) {
            // stop-scroll message
            case 101:
                boolean scroll = false;
                // The message may carry a Boolean scroll flag; without one, the listener is told
                // false.
                if(msg.obj != null) {
                    scroll = ((Boolean)msg.obj).booleanValue();
                }
                LogUtils.logDebug("HorizontalListView", "MSG_STOP_SCROLL getFirstPosition"+ listView.getFirstPosition());
                LogUtils.logDebug("HorizontalListView", "MSG_STOP_SCROLL getLastPosition"+ listView.getLastPosition());
                listView.scrollListener.onScrollStopped(listView, scroll);
                // After the stop report, a list that is not idle has scrolling disabled and
                // touchState set to -1.
                if(!listView.isIdleState()) {
                    listView.scrollListener.onScrollEnabledChanged(false);
                    listView.touchState.set(-1);
                }
            default:
                break;
        }
    }
}
