/*
 * Builds and pushes RemoteViews for the 4x4 widget, which shows up to five articles from the
 * static WidgetStore. It follows the same flow as the 4x2 provider. In buildViews, a Conneted
 * state renders directly, and other states go through updateViews, which can launch the
 * WidgetToast activity on a refresh click. renderViews shows the guide, the reload view or the
 * five article slots, depending on the pre_widget_show_dialog preference and whether any articles
 * are loaded. Before each load, the update service calls updateWhenReloadData to switch every 4x4
 * instance into a waiting state with inert slot taps.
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

public class Widget4x4 extends WidgetProvider {
	@Override
	public void onDisabled(Context context) {
        // Runs when the last 4x4 instance is removed. The shared cache is cleared only once no 4x2
        // or 4x4 widget remains, because both providers read WidgetStore.controller.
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
	 * Each path has already passed these views to CommonWidget.pushViews for widgetId by the time
	 * they are returned.
	 */
	public static RemoteViews buildViews(Context context, ConnectionState state, int widgetId, boolean isRefreshClick) {
		RemoteViews views = new RemoteViews (context.getPackageName(), R.layout.widget_4x4);
        if (state == ConnectionState.Conneted) {
            renderViews (context, views, widgetId, false);
        } else {
        	updateViews(context, views, widgetId, isRefreshClick);
        }
		return views;
	}
	
	/**
	 * Only switches visibility to the no-data text. Reload controls and pushing are left to the
	 * caller.
	 */
	private static void showEmptyState(Context context, RemoteViews views) {
		views.setViewVisibility(R.id.widget_4x4_ll_main, View.GONE);
		views.setViewVisibility(R.id.widget_4x4_tv_no_data, View.VISIBLE);
		views.setViewVisibility(R.id.widget_4x4_ll_guide, View.GONE);
	}
	
	
	/**
	 * Empty state with a tappable reload icon that sends a "Click" update for this widget, pushed
	 * to this widget alone.
	 */
	private static void showReloadView(Context context, RemoteViews views, int widgetId) {
		showEmptyState(context, views);

		views.setViewVisibility(R.id.widget_4x4_iv_reload, View.VISIBLE);
		views.setViewVisibility(R.id.widget_4x4_ll_reload_waiting, View.GONE);
        // Binding the icon here keeps it tappable on the empty screen, so the user can request
        // another "Click" update for this widget.
        views.setOnClickPendingIntent(R.id.widget_4x4_iv_reload, createUpdatePendingIntent(context, "Click", widgetId, false));
        
        CommonWidget.pushViews(context, Widget4x4.class, widgetId, views);
	}

	private synchronized static void updateViews(Context context, RemoteViews views, int widgetId, boolean isRefreshClick) {
		// Binds the reload icon before either branch, so the views pushed at the end carry a
		// "Click" intent for this widget even if a branch does not rebind it.
		views.setOnClickPendingIntent(R.id.widget_4x4_iv_reload, createUpdatePendingIntent(context, "Click", widgetId, false));

		if (WidgetStore.items == null || WidgetStore.items.size() == 0) {
			showReloadView(context, views, widgetId);

			// The launch needs a refresh click with both dialogShown and toastShown false. This
			// method reads dialogShown but does not set it.
			if (isRefreshClick && !WidgetStore.dialogShown && !WidgetStore.toastShown) {
				Intent dialogIntent = new Intent();
				dialogIntent.setClassName("com.pelnetia.catchew", "com.pelnetia.catchew.activity.WidgetToast");
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(dialogIntent);
			}
		} else {
			renderViews(context, views, widgetId, false);		  
		  
			// When articles exist, the launch depends on dialogShown alone; toastShown is not
			// checked.
			if (isRefreshClick && !WidgetStore.dialogShown) {
				Intent dialogIntent = new Intent();
				dialogIntent.setClassName("com.pelnetia.catchew", "com.pelnetia.catchew.activity.WidgetToast");
				dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
				context.startActivity(dialogIntent);
			}
	    }
	    
	    // Both branches have already pushed through showReloadView or renderViews. This sends the
	    // final views for widgetId again.
	    CommonWidget.pushViews(context, Widget4x4.class, widgetId, views);
	}
	
	/**
	 * The action argument is true when the update service was started from the guide's OK button
	 * extra. In that case only the empty screen is prepared before the waiting state.
	 */
	public synchronized static void updateWhenReloadData(Context context, boolean action) {
		RemoteViews views = new RemoteViews (context.getPackageName(), R.layout.widget_4x4);
		if (action) {
			showEmptyState(context, views);
		} else {
			if (WidgetStore.items != null && WidgetStore.items.size() != 0) {
				if (CommonWidget.hasWidget4x4(context)) {
					// Renders with widget id 0 and a true last argument. It runs only when
					// articles are loaded and a 4x4 instance exists, so existing content stays
					// under the loading indicator.
					renderViews (context, views, 0, true);
				}
			}
			
			// All five slots and the reload icon are rebound to "noaction" intents with id 0,
			// which replaces the article and "Click" intents that renderViews set.
			views.setOnClickPendingIntent(R.id.widget_4x4_ll_first, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x4_ll_third, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x4_ll_second, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x4_ll_fourth, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x4_ll_fifth, createUpdatePendingIntent(context, "noaction", 0, false));
	        views.setOnClickPendingIntent(R.id.widget_4x4_iv_reload, createUpdatePendingIntent(context, "noaction", 0, false));
		}

		//hide refresh button
		views.setViewVisibility(R.id.widget_4x4_iv_reload, View.INVISIBLE);
		// Shows the waiting indicator while the reload icon stays INVISIBLE, which keeps the
		// icon's layout space.
		views.setViewVisibility(R.id.widget_4x4_ll_reload_waiting, View.VISIBLE);

        // Updating through the ComponentName applies this layout to every placed 4x4 instance, not
        // to a single widget id.
        AppWidgetManager.getInstance(context).updateAppWidget(new ComponentName(context, Widget4x4.class), views);
	}
	
	/**
	 * The guide's OK button sends a "Click" update for this widget with the final flag true. The
	 * reload icon sends "noaction" with id 0.
	 */
	private static void showGuideView(Context context, RemoteViews views, int widgetId) {
		LogUtils.logError("WeatherWidget4x4", "showGuideView");

		views.setViewVisibility(R.id.widget_4x4_ll_main, View.GONE);
		views.setViewVisibility(R.id.widget_4x4_tv_no_data, View.GONE);
		views.setViewVisibility(R.id.widget_4x4_ll_guide, View.VISIBLE);

		views.setViewVisibility(R.id.widget_4x4_iv_reload, View.VISIBLE);
		views.setViewVisibility(R.id.widget_4x4_ll_reload_waiting, View.GONE);

		views.setOnClickPendingIntent(R.id.widget_4x4_iv_reload, createUpdatePendingIntent(context, "noaction", 0, false));
        views.setOnClickPendingIntent(R.id.widget_4x4_bt_ok, createUpdatePendingIntent(context, "Click", widgetId, true));
        
        CommonWidget.pushViews(context, Widget4x4.class, widgetId, views);
	}

	/**
	 * isRotated is passed to every slot as is; within this class it is true only when called from
	 * updateWhenReloadData.
	 */
	private synchronized static void renderViews(Context context, RemoteViews views, int widgetId, boolean isRotated) {
		LogUtils.logDebug("WeatherWidget4x4", "UPDATE VIEW");
		// The preference defaults to false, so a new widget shows the guide until the update
		// service stores true.
		boolean showDialog = PrefUtils.getBoolean(context, "pre_widget_show_dialog", false);
        if (!showDialog) {
        	showGuideView(context, views, widgetId);
        } else {
        	if (WidgetStore.items == null || WidgetStore.items.size() == 0) {
        		showReloadView(context, views, widgetId);
        	} else {
        		List<Article> items = new ArrayList<Article>();
        		// Indexes a local copy of the article references rather than the shared static
        		// list while binding.
        		items.addAll (WidgetStore.items);
        		
        		// Creates five slots for article indices 0 to 4, each with the constant 2 and its
        		// own view ids, including a line view id for every slot.
        		WidgetArticleInfo[] articles = {new WidgetArticleInfo (widgetId,
        															WidgetStore.controller, 
        															views, 
        															context, 
        															isRotated, 
        															0, 
        															2,
        															R.id.widget_4x4_iv_photo_first, 
        															R.id.widget_4x4_iv_no_photo_first, 
        															R.id.widget_4x4_tv_title_first, 
        															R.id.widget_4x4_tv_date_first, 
        															R.id.widget_4x4_ll_waiting_first, 
        															R.id.widget_4x4_ll_first,
        															R.id.widget_4x4_rl_photo_first,
        															R.id.widget_4x4_iv_line_first),
        													new WidgetArticleInfo (widgetId,
        															WidgetStore.controller, 
        															views, 
        															context, 
        															isRotated, 
        															1,
        															2,
        															R.id.widget_4x4_iv_photo_second, 
        															R.id.widget_4x4_iv_no_photo_second, 
        															R.id.widget_4x4_tv_title_second, 
        															R.id.widget_4x4_tv_date_second, 
        															R.id.widget_4x4_ll_waiting_second, 
        															R.id.widget_4x4_ll_second,
        															R.id.widget_4x4_rl_photo_second,
        															R.id.widget_4x4_iv_line_second),
        													new WidgetArticleInfo (widgetId,
        															WidgetStore.controller, 
        															views, 
        															context, 
        															isRotated, 
        															2,
        															2,
        															R.id.widget_4x4_iv_photo_third, 
        															R.id.widget_4x4_iv_no_photo_third, 
        															R.id.widget_4x4_tv_title_third, 
        															R.id.widget_4x4_tv_date_third, 
        															R.id.widget_4x4_ll_waiting_third, 
        															R.id.widget_4x4_ll_third,
        															R.id.widget_4x4_rl_photo_third,
        															R.id.widget_4x4_iv_line_third),
        													new WidgetArticleInfo (widgetId,
        															WidgetStore.controller, 
        															views, 
        															context, 
        															isRotated, 
        															3,
        															2,
        															R.id.widget_4x4_iv_photo_fourth, 
        															R.id.widget_4x4_iv_no_photo_fourth, 
        															R.id.widget_4x4_tv_title_fourth, 
        															R.id.widget_4x4_tv_date_fourth, 
        															R.id.widget_4x4_ll_waiting_fourth, 
        															R.id.widget_4x4_ll_fourth,
        															R.id.widget_4x4_rl_photo_fourth,
        															R.id.widget_4x4_iv_line_fourth),
        													new WidgetArticleInfo (widgetId,
        															WidgetStore.controller, 
        															views, 
        															context, 
        															isRotated, 
        															4,
        															2,
        															R.id.widget_4x4_iv_photo_fifth, 
        															R.id.widget_4x4_iv_no_photo_fifth, 
        															R.id.widget_4x4_tv_title_fifth, 
        															R.id.widget_4x4_tv_date_fifth, 
        															R.id.widget_4x4_ll_waiting_fifth, 
        															R.id.widget_4x4_ll_fifth,
        															R.id.widget_4x4_rl_photo_fifth,
        															R.id.widget_4x4_iv_line_fifth)};
        		

        		for (int i = 0; i < articles.length; i++) {
        			Article item = null;
        			try {
        				// get throws past the end of the list, so missing articles leave item
        				// null. With three articles, slots 3 and 4 are bound with null.
        				item = items.get(i);
        			} catch (IndexOutOfBoundsException e) {}
        			articles[i].bindArticle(item);	        			
        		}
        					 	

        		views.setViewVisibility(R.id.widget_4x4_ll_main, View.VISIBLE);
        		views.setViewVisibility(R.id.widget_4x4_tv_no_data, View.GONE);
        		views.setViewVisibility(R.id.widget_4x4_ll_guide, View.GONE);

        		views.setViewVisibility(R.id.widget_4x4_iv_reload, View.VISIBLE);
        		views.setViewVisibility(R.id.widget_4x4_ll_reload_waiting, View.GONE);

        		// The reload icon is rebound to a "Click" update before the single push, so the
        		// pushed views carry that intent.
        		views.setOnClickPendingIntent(R.id.widget_4x4_iv_reload, createUpdatePendingIntent(context, "Click", widgetId, false));
        		CommonWidget.pushViews(context, Widget4x4.class, widgetId, views);
        	}
        }
	}
}
