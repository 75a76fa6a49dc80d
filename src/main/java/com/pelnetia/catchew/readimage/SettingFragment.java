/*
 * Shows the settings screen. It inflates the layout, keeps references to the text views that
 * display current values, and fills them from stored preferences on every resume through
 * refreshAll. Each row is registered with this fragment as its click listener, and onClick starts
 * the matching settings or web view screen. The views must exist before any refresh runs, so
 * onCreateView has to complete before onResume reads preferences into them.
 */
package com.pelnetia.catchew.readimage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.AsahiShimbunApplication;
import com.pelnetia.catchew.activity.SettingDisplayingImageActivity;
import com.pelnetia.catchew.activity.SettingFontSizeActivity;
import com.pelnetia.catchew.activity.SettingKeyWordActivity;
import com.pelnetia.catchew.activity.SettingRegisterMemberActivity;
import com.pelnetia.catchew.activity.SettingWidgetActivity;
import com.pelnetia.catchew.activity.WebViewActivity;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Holds the three keyword TextViews in slot order; onCreateView fills the list and
	 * refreshKeywords reads it.
	 */
	public final static String FRAGMENT_TAG = SettingFragment.class.getSimpleName();
	/** Font/Size display */
	private TextView fontSizeText;
	/** Displaying image option */
	private TextView displayingImageText;
	/** Keyword setting */
	private ArrayList keywordViews = new ArrayList(); //TextView
	/** Setting Update widget. */
	private TextView updateWidgetText;

	/**
	 * Refresh the keywords. The keywords are read from PrefUtils 
	 */
	private void refreshKeywords() {
		/** Check preference, add keywords in to keywords array. */
		ArrayList keywords = new ArrayList();
		// Only non-empty keywords are collected, so the list is compacted: with word1 empty, word2
		// "tax" and word3 empty, keywords is ["tax"].
		String word = PrefUtils.getString(
				getActivity().getApplicationContext(), "pre_setting_word1", "");

		if (!TextUtils.isEmpty(word)) {
			keywords.add(word); 
		}
		word = PrefUtils.getString(
				getActivity().getApplicationContext(), "pre_setting_word2", "");

		if (!TextUtils.isEmpty(word)) {
			keywords.add(word); 
		}
		word = PrefUtils.getString(
				getActivity().getApplicationContext(), "pre_setting_word3", "");

		if (!TextUtils.isEmpty(word)) {
			keywords.add(word); 
		}
		/** Check the keyword list, refresh the display. */
		for (int i = 0; i < keywordViews.size(); i++) {
			TextView tvKeyword = (TextView)keywordViews.get(i); 
			// A view past the end of the list gets an empty keyword and is hidden. In the example
			// the first view shows "tax" and the other two are GONE, so shown keywords never leave
			// a gap.
			String keyword = "";
			if (keywords.size() > i) {
				keyword = (String)keywords.get(i);
			}
			if (!TextUtils.isEmpty(keyword)) {
				tvKeyword.setVisibility(View.VISIBLE);
				tvKeyword.setText(keyword);
			}else{
				tvKeyword.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Refresh the update widget.
	 */
	private void refreshUpdateWidget() {
		/** Read the widget update interval in milliseconds and display its label. */
		long widgetTime = PrefUtils.getLong(
				getActivity().getApplicationContext(), "pre_setting_update_widget", 0L);

		// Text starts empty; every branch below replaces it. Nothing stored reads as 0.
		String text = "";

		// The interval is in milliseconds: 1800000 is 30 × 60 × 1000, or thirty minutes; 3600000
		// is one hour and 10800000 is three hours. Any other value, including the default 0, shows
		// the never label.
		if (widgetTime == 1800000L) {
			text = getString(R.string.f03_setting_updating_widget_thirty_minutes);

		} else if (widgetTime == 3600000L) {
			text = getString(R.string.f03_setting_updating_widget_one_hour);

		} else if (widgetTime == 10800000L) {
			text = getString(R.string.f03_setting_updating_widget_three_hours);

		}else{
			text = getString(R.string.f03_setting_updating_widget_never);
		}
		updateWidgetText.setText(text);
	}

	/**
	 * Refresh font, displaying image, keywords and widget.
	 */
	private void refreshAll() {
		// Each refresh writes into views found in onCreateView, so this must not run before the
		// view is created.
		this.refreshFontSizeAndImage();
		this.refreshKeywords();
		this.refreshUpdateWidget();
	}

	/**
	 * Init display of the font size and the displaying image option.
	 */
	private void refreshFontSizeAndImage() {
		// Defaults to 26 when unset, shown as "26px".
		int fontSize = PrefUtils.getInt(
				getActivity(), 
				"pre_article_detail_font_size", 26);

		fontSizeText.setText(fontSize + "px");

		/* The initial displaying image */
		boolean isDisplayingImage = PrefUtils.getBoolean(
				getActivity().getApplicationContext(), "setting display thumbnail image", true);

		// The default of true means an unset preference shows the displaying label.
		String displayingImageTextValue = isDisplayingImage ? getString(R.string.f01_setting_displaying_image) : getString(R.string.f01_setting_not_displaying_image);

		displayingImageText.setText(displayingImageTextValue);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.activity_setting, container, false);

		titleBarView = (TitleBarView) v.findViewById(R.id.title_bar_fl);
		fontSizeText = (TextView) v.findViewById(R.id.activity_setting_tv_font_size);
		displayingImageText = (TextView) v.findViewById(R.id.activity_setting_tv_displaying_image);

		/** Keyword addView */
		keywordViews.clear();
		// keywordViews is a field that outlives the view, so it is cleared first. Without that, a
		// recreated view would append three more TextViews, and refreshKeywords would also write
		// to views from the old layout.
		TextView tvKeyword1 = (TextView) v.findViewById(R.id.activity_setting_tv_keyword1);
		keywordViews.add(tvKeyword1);

		TextView tvKeyword2 = (TextView) v.findViewById(R.id.activity_setting_tv_keyword2);
		keywordViews.add(tvKeyword2);

		TextView tvKeyword3 = (TextView) v.findViewById(R.id.activity_setting_tv_keyword3);
		keywordViews.add(tvKeyword3);

		updateWidgetText = (TextView)v.findViewById(R.id.activity_setting_tv_update_widget);

		FrameLayout mSettingFontSize = (FrameLayout)v.findViewById(R.id.activity_setting_fl_font_size);
		// All eight rows share this fragment as their listener, and onClick tells them apart by
		// view id.
		mSettingFontSize.setOnClickListener(this);

		FrameLayout flDisplayingImage = (FrameLayout)v.findViewById(R.id.activity_setting_fl_displaying_image);
		flDisplayingImage.setOnClickListener(this);

		LinearLayout llKeyWord = (LinearLayout) v.findViewById(R.id.activity_setting_fl_keword);
		llKeyWord.setOnClickListener(this);

		FrameLayout mSettingUpdateWidget = (FrameLayout)v.findViewById(R.id.activity_setting_fl_update_widget);
		mSettingUpdateWidget.setOnClickListener(this);

		FrameLayout mSettingHelp = (FrameLayout) v.findViewById(R.id.activity_setting_fl_help);
		mSettingHelp.setOnClickListener(this);

		FrameLayout mSettingSupervision = (FrameLayout) v.findViewById(R.id.activity_setting_fl_supervision);
		mSettingSupervision.setOnClickListener(this);

		FrameLayout flCopyright = (FrameLayout)v.findViewById(R.id.activity_setting_fl_copyright);
		flCopyright.setOnClickListener(this);

		FrameLayout mRegisterMember=(FrameLayout) v.findViewById(R.id.activity_setting_fl_member);
		mRegisterMember.setOnClickListener(this);

		return v;
	}	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (titleBarView != null) {
			// titleBarView is the inherited field assigned in onCreateView; when the layout lacks
			// it, binding is skipped.
			titleBarView.bindTitleBar(this, 34, getString(R.string.f01_setting_title));
		}
	}

	@Override
	public void onResume() {
		LogUtils.logDebug(FRAGMENT_TAG, "onResume");
		// Refreshing on every resume re-reads preferences, so values changed on the screens opened
		// from onClick show on return. None of this runs while topActivity is null.
		if (topActivity != null) {
			topActivity.hideAdViewLayout(true);
			this.refreshAll();
			super.onResume();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// Locking on the clicked view serializes clicks delivered for the same view.
		synchronized (v) {
			// A false result from disableViewTemporarily ends the click with no screen started.
			if (!AsahiShimbunApplication.disableViewTemporarily(v)) {
				return;
			}

			// Clicks that arrive while the inherited paused flag is set are ignored as well.
			if (paused) {
				return;
			}

			// This stays null for an id not listed below, so nothing starts.
			Intent intent = null;
			switch (v.getId()) {
			case R.id.activity_setting_fl_font_size:
				/**Set font and size.*/
				intent = new Intent(getActivity().getApplicationContext(), SettingFontSizeActivity.class);

				break;
			case R.id.activity_setting_fl_displaying_image:
				/** Setting diplaying image. */
				intent = new Intent(getActivity().getApplicationContext(), SettingDisplayingImageActivity.class);

				break;
			case R.id.activity_setting_fl_keword:
				intent = new Intent(getActivity().getApplicationContext(), SettingKeyWordActivity.class);

				break;
			case R.id.activity_setting_fl_update_widget:
				/* Setting Update widget. */
				intent = new Intent(getActivity().getApplicationContext(), SettingWidgetActivity.class);

				break;
			case R.id.activity_setting_fl_member:
				/* Open Register Screen */
				intent = new Intent(getActivity().getApplicationContext(), SettingRegisterMemberActivity.class);

				break;
			case R.id.activity_setting_fl_help:
				/** * Setting Help */ 
				intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
				intent.putExtra("url", "http://app.news.example/help.php");
				intent.putExtra("title", getString(R.string.f01_setting_help_tv));
				break;
			case R.id.activity_setting_fl_supervision:
				/** Setting Supervision. */
				intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
				intent.putExtra("url", "http://app.news.example/policy.php");
				intent.putExtra("title", getString(R.string.f01_setting_supervision_tv));
				break;
			case R.id.activity_setting_fl_copyright:
				/** Setting the copyright. */
				intent = new Intent(getActivity().getApplicationContext(), WebViewActivity.class);
				intent.putExtra("url", "file:///android_asset/copyright.html");
				intent.putExtra("title", getString(R.string.f01_setting_copyright_tv));
				break;
			}
			if (intent != null) {
				startActivity(intent);
			}
		}
	}

	@Override
	public void initViews() {
		// Only hides the ad layout; unlike onResume, it does not refresh the displayed settings.
		LogUtils.logDebug(FRAGMENT_TAG, "notifyDataSetChanged");
		if (topActivity != null) {
			topActivity.hideAdViewLayout(true);
		}
	}
}
