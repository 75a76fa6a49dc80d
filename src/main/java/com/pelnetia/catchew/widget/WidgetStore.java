/*
 * Static state shared across the process by both widget providers and the update service: the
 * bitmap cache, the loaded articles and the dialog flags.
 */
package com.pelnetia.catchew.widget;

import com.pelnetia.catchew.model.Article;

import java.util.ArrayList;

public class WidgetStore {
    public static BitmapCache controller;
	
	public static ArrayList<Article> items = new ArrayList<Article>();
	public static String version = "1";
	
	public static boolean dialogShown = false;
	public static boolean toastShown = false;
}
