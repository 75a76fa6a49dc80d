/*
 * Background service that refreshes widget content. When widgets exist and the start carries a
 * non-zero id, it marks the guide as passed, switches each placed widget size into its waiting
 * state and asks ArticleManager to load articles. The result goes to a ServiceStopCallback built
 * around this service.
 */
package com.pelnetia.catchew.widget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.IBinder;

import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.listener.CompletionListener;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

public class WidgetAsahiUpdateService extends Service {
	/**
	 * A static guard shared by every start in this process. While it is true, later starts skip
	 * the waiting state and the load; within this service it is cleared only when no widget
	 * remains.
	 */
	static boolean running = false;
    private CompletionListener listener = null;

	public WidgetAsahiUpdateService() {
		listener = new ServiceStopCallback(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logDebug("WidgetUpdateService", "========= onStart<S> =========");

		if (CommonWidget.hasAnyWidget(getApplicationContext())) {
            // A missing widget id defaults to 1. Starts from the boot receiver and the alarm carry
            // no id, and a sticky restart no intent, so they still pass the check below.
            int appWidgetId = intent != null ? intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 1) : 1;
            LogUtils.logDebug("WidgetUpdateService", "onStartCommand with app widget id = " 
            						+ appWidgetId);

            // An explicit id of 0, equal to AppWidgetManager.INVALID_APPWIDGET_ID, skips the whole
            // update.
            if (appWidgetId != 0) {
                // Storing true makes renderViews in both providers show articles or the reload
                // view instead of the guide.
                PrefUtils.putBoolean(getApplicationContext(), "pre_widget_show_dialog", true);
                
				boolean result = intent != null && intent.getBooleanExtra("Is control from widget guide", false);
	            LogUtils.logDebug("WidgetUpdateService", "control from guide: " + result);
				
				if (!running) {
					running = true;
					
					if(CommonWidget.hasWidget4x2(getApplicationContext())) {
							Widget4x2.updateWhenReloadData(getApplicationContext() , result);
	          
					}
		            if(CommonWidget.hasWidget4x4(getApplicationContext())) {
							Widget4x4.updateWhenReloadData(getApplicationContext() , result);
	          
		            }
						LogUtils.logDebug("WidgetUpdateService", "========== RUN SERVICE =========");
						ArticleManager.getInstance(getApplicationContext()).loadWithCallback(listener);
	        	}
			}
		} else {
			running = false;
			this.stopSelf();
		}

		LogUtils.logDebug("WidgetUpdateService", "========= onStart<E> =========");
	        			    
		// The default Service result asks the system to restart the service after it is killed.
		return super.onStartCommand(intent, flags, startId);
	}
}
