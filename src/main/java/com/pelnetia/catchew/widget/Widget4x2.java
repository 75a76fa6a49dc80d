/*
 * Builds and pushes RemoteViews for the 4x2 widget, which shows up to three articles from the
 * static WidgetStore. In buildViews, a Conneted state goes straight to renderViews, and any other
 * state goes through updateViews, which may also launch the WidgetToast activity on a refresh
 * click. renderViews picks one of three screens: the guide until the pre_widget_show_dialog
 * preference is true, the reload view when there are no articles, or the article slots. Before
 * each load, the update service calls updateWhenReloadData to put every 4x2 instance into a
 * waiting state.
 */
package com.pelnetia.catchew.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;
import java.util.List;

public class Widget4x2 extends WidgetProvider {
	@Override
	public void onDisabled(Context context) {
        // Android calls onDisabled when the last 4x2 instance is removed. The shared bitmap cache
        // is cleared only if no widget of any size remains, since the 4x4 widget uses the same
        // WidgetStore.controller.
        if (WidgetStore.controller != null && !CommonWidget.hasAnyWidget(context)) {
            WidgetStore.controller.clearCache();
        }
        
        super.onDisabled(context);
	}
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {	
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	/**
	 * The returned views have already been handed to CommonWidget.pushViews for widgetId on every
	 * path, because both renderViews and updateViews push before returning.
	 */
	public static RemoteViews buildViews(Context context, ConnectionState state, int widgetId, boolean isRefreshClick) {
		RemoteViews views = new RemoteViews (context.getPackageName(), R.layout.widget_4x2);
        if (state == ConnectionState.Conneted) {
            renderViews (context, views, widgetId, false);
        } else {
        	updateViews(context, views, widgetId, isRefreshClick);
        }
		return views;
	}
	
	private static void showEmptyState(Context context, RemoteViews views) {
		views.setViewVisibility(R.id.widget_4x2_ll_main, View.GONE);
		views.setViewVisibility(R.id.widget_4x2_tv_no_data, View.VISIBLE);
		views.setViewVisibility(R.id.widget_4x2_ll_guide, View.GONE);
	}
	
	/**
	 * Empty state with a tappable reload icon that sends a "Click" update for this widget. The
	 * views are pushed to this widget alone.
	 */
	private static void showReloadView(Context context, RemoteViews views, int widgetId) {
		LogUtils.logError("Widget4x2", "updateViewWhenDataIsEmpty");
		showEmptyState(context,  views);
		
		views.setViewVisibility(R.id.widget_4x2_iv_reload, View.VISIBLE);
		views.setViewVisibility(R.id.widget_4x2_ll_reload_waiting, View.GONE);
	    views.setOnClickPendingIntent(R.id.widget_4x2_iv_reload, createUpdatePendingIntent(context, "Click", widgetId, false));
        
	    CommonWidget.pushViews(context, Widget4x2.class, widgetId, views);
	}

	/**
	 * Synchronized on the Widget4x2 class, like renderViews and updateWhenReloadData, so these
	 * rebuilds do not interleave their reads of WidgetStore across threads.
	 */
	private synchronized static void updateViews(Context context, RemoteViews views, int widgetId, boolean isRefreshClick) {
		LogUtils.logDebug("Widget4x2", "updateViewsError <S>");
		    
		if (WidgetStore.items == null || WidgetStore.items.size() == 0) {
			showReloadView(context, views, widgetId);

			// On a refresh click with no articles, the WidgetToast activity launches only if
			// neither dialogShown nor toastShown is set. Setting dialogShown makes later clicks
			// skip the launch until something clears the flag.
			if (isRefreshClick && !WidgetStore.dialogShown && !WidgetStore.toastShown) {
				WidgetStore.dialogShown = true;
				
				Intent dialogIntent = new Intent();
				dialogIntent.setClassName("com.pelnetia.catchew", "com.pelnetia.catchew.activity.WidgetToast");
				// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
				// context such as a service.
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			}
		} else {
			renderViews(context, views, widgetId, false);
			// With articles present, only dialogShown gates the launch; toastShown is not read in
			// this branch.
			if (isRefreshClick && !WidgetStore.dialogShown) {
				WidgetStore.dialogShown = true;
				
				Intent dialogIntent = new Intent();
				dialogIntent.setClassName("com.pelnetia.catchew", "com.pelnetia.catchew.activity.WidgetToast");
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			}
		}
	    
	    // showReloadView and renderViews have already pushed, so this pushes the same final state
	    // for widgetId once more.
	    CommonWidget.pushViews(context, Widget4x2.class, widgetId, views);
		LogUtils.logDebug("Widget4x2", "updateViewsError <S>");
	}
	
	/**
	 * The action argument is the update service's "Is control from widget guide" extra.
	 */
	public synchronized static void updateWhenReloadData(Context context, boolean action) {
		RemoteViews views = new RemoteViews (context.getPackageName(), R.layout.widget_4x2);
		LogUtils.logError("Widget4x2", "updateViewWhenReloadData<S>");
		// From the guide, only the no-data screen is prepared. Otherwise existing articles are
		// rendered again beneath the waiting indicator.
		if (action) {
			showEmptyState(context,  views);
		} else {
			if (WidgetStore.items != null && WidgetStore.items.size() != 0) {
				if (CommonWidget.hasWidget4x2(context)) {
					// Runs with widget id 0 and isRefresh true, and renderViews passes that id 0
					// to its own pushViews calls before the component-wide update below.
					renderViews(context, views, 0, true);
				}
			}

			// Replaces the per-article and "Click" intents that renderViews bound, so taps during
			// the load send "noaction" updates instead.
			views.setOnClickPendingIntent(R.id.widget_4x2_ll_first, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x2_ll_third, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x2_ll_second, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x2_iv_reload, createUpdatePendingIntent(context, "noaction", 0, false));
		}
		
		//hide refresh button
		views.setViewVisibility(R.id.widget_4x2_iv_reload, View.INVISIBLE);
		views.setViewVisibility(R.id.widget_4x2_ll_reload_waiting, View.VISIBLE);

        // Updating by ComponentName applies these views to every placed 4x2 instance at once, not
        // to a single widget id.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, Widget4x2.class), views);
		LogUtils.logError("Widget4x2", "updateViewWhenReloadData <E>");
	}
	

	/**
	 * The OK button sends a "Click" update for this widget with the final flag true. The reload
	 * icon gets a "noaction" intent with id 0.
	 */
	private static void showGuideView(Context context, RemoteViews views, int widgetId) {
		LogUtils.logError("Widget4x2", "showGuideView");

		views.setViewVisibility(R.id.widget_4x2_ll_main, View.GONE);
		views.setViewVisibility(R.id.widget_4x2_tv_no_data, View.GONE);
		views.setViewVisibility(R.id.widget_4x2_ll_guide, View.VISIBLE);

		views.setViewVisibility(R.id.widget_4x2_iv_reload, View.VISIBLE);
		views.setViewVisibility(R.id.widget_4x2_ll_reload_waiting, View.GONE);

		views.setOnClickPendingIntent(R.id.widget_4x2_iv_reload, createUpdatePendingIntent(context, "noaction", 0, false));
        views.setOnClickPendingIntent(R.id.widget_4x2_bt_ok, createUpdatePendingIntent(context, "Click", widgetId, true));
        
        CommonWidget.pushViews(context, Widget4x2.class, widgetId, views);
	}

	private synchronized static void renderViews(Context context, RemoteViews views, int widgetId, boolean isRefresh) {
		LogUtils.logDebug("Widget4x2", "UPDATE VIEW <S>");
        // The preference defaults to false, so the guide shows until the update service stores
        // true on a start with a non-zero widget id.
        boolean showDialog = PrefUtils.getBoolean(context, "pre_widget_show_dialog", false);
        if (!showDialog) {
        	showGuideView(context, views, widgetId);
        } else {
        	if (WidgetStore.items == null || WidgetStore.items.size() == 0) {
        		showReloadView(context, views, widgetId);
        	} else {
        		List<Article> items = new ArrayList<Article>();
        		// Copies the article references into a local list, so the slot loop indexes a list
        		// that other holders of WidgetStore.items do not change.
        		items.addAll(WidgetStore.items);
        		LogUtils.logDebug("Widget4x2", "UPDATE VIEW <S>:" + items.size());
        		// Creates one WidgetArticleInfo per slot, with article indices 0 to 2, the
        		// constant 1 and that slot's view ids. The third slot passes -1 where the others
        		// pass a line view id.
        		WidgetArticleInfo[] articleInfos = {
        			new WidgetArticleInfo (widgetId,
        						 			WidgetStore.controller, 
        								 	views, 
        								 	context, 
        								 	isRefresh, 
        								 	0, 
        								 	1,
        								 	R.id.widget_4x2_iv_photo_first, 
        								 	R.id.widget_4x2_iv_no_photo_first, 
        								 	R.id.widget_4x2_tv_title_first, 
        								 	R.id.widget_4x2_tv_date_first, 
        								 	R.id.widget_4x2_ll_waiting_first, 
        								 	R.id.widget_4x2_ll_first,
        								 	R.id.widget_4x2_rl_photo_first,
        								 	R.id.widget_4x2_iv_line_first),

        			new WidgetArticleInfo (widgetId,
									 		WidgetStore.controller, 
									 		views, 
									 		context, 
									 		isRefresh, 
									 		1,
									 		1,
									 		R.id.widget_4x2_iv_photo_second, 
									 		R.id.widget_4x2_iv_no_photo_second, 
									 		R.id.widget_4x2_tv_title_second, 
									 		R.id.widget_4x2_tv_date_second, 
									 		R.id.widget_4x2_ll_waiting_second, 
									 		R.id.widget_4x2_ll_second,
									 		R.id.widget_4x2_rl_photo_second,
									 		R.id.widget_4x2_iv_line_second),

		 			new WidgetArticleInfo (widgetId,
								 		 WidgetStore.controller, 
								 		 views, 
								 		 context, 
								 		 isRefresh, 
								 		 2,
								 		 1,
								 		 R.id.widget_4x2_iv_photo_third, 
								 		 R.id.widget_4x2_iv_no_photo_third, 
								 		 R.id.widget_4x2_tv_title_third, 
								 		 R.id.widget_4x2_tv_date_third, 
								 		 R.id.widget_4x2_ll_waiting_third, 
								 		 R.id.widget_4x2_ll_third,
								 		 R.id.widget_4x2_rl_photo_third,
								 		 -1)
        		};
        		
        		for (int i = 0; i<articleInfos.length; i++) {
        			Article item = null;
        			try {
        				// With fewer than three articles, get throws and the slot keeps a null
        				// item. For example, two articles fill slots 0 and 1, and the third is
        				// bound with null.
        				item = items.get(i);
        			} catch(IndexOutOfBoundsException e) {}
        			articleInfos[i].bindArticle(item);
        		}
        					 	
        		views.setViewVisibility(R.id.widget_4x2_ll_main, View.VISIBLE);
        		views.setViewVisibility(R.id.widget_4x2_tv_no_data, View.GONE);
        		views.setViewVisibility(R.id.widget_4x2_ll_guide, View.GONE);

        		views.setViewVisibility(R.id.widget_4x2_iv_reload, View.VISIBLE);
        		views.setViewVisibility(R.id.widget_4x2_ll_reload_waiting, View.GONE);
        		
        		// The first push sends the content before the reload icon's click is rebound. The
        		// second push resends it after the icon is bound to a "Click" update for this
        		// widget.
        		CommonWidget.pushViews(context, Widget4x2.class, widgetId, views);
        		views.setOnClickPendingIntent(R.id.widget_4x2_iv_reload, createUpdatePendingIntent(context, "Click", widgetId, false));
        		CommonWidget.pushViews(context, Widget4x2.class, widgetId, views);
        	}
        }
        LogUtils.logDebug("Widget4x2", "UPDATE VIEW <E>");
	}
}
