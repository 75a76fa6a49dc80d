/*
 * Activity that shows a network error toast, schedules message 100 on WidgetToastHandler three
 * seconds later, and finishes at once.
 */
package com.pelnetia.catchew.activity;

import android.os.Bundle;
import android.os.Handler;

import com.pelnetia.catchew.R;

/**
 * WidgetToast
 * 
 *
 */
public class WidgetToast extends ActivityBase {

    Handler messageHandler = new WidgetToastHandler(this);

    /*
     * (non-Javadoc)
     * 
     * @see com.pelnetia.catchew.activity.ActivityBase#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showToast(getString(R.string.g02_dialog_widget_error_network));
        // The handler holds a reference to this activity, and the queued message is still
        // delivered after finish.
        messageHandler.sendEmptyMessageDelayed(100, 3000);
        finish();
    }

}
