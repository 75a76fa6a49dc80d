/*
 * Shows article groups as stacked rows, each a horizontal strip of thumbnails inside a vertical
 * scroll view with pull-to-refresh, and tells an image downloader which rows and columns are on
 * screen. onCreateView loads groups and their articles and inflates rows; onActivityCreated
 * estimates the visible grid from dimension resources and builds one download request per row;
 * onResume and initViews start the downloader, which reports finished labels back through
 * onResult. Rows, adapters, article lists and requests are all joined by the group label, which is
 * also stored as each strip's tag. Visible row indices count positions in categoryViews.
 */
package com.pelnetia.catchew.readimage;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.adapter.ArticleImageAdapter;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.article.ReadImageDownloader;
import com.pelnetia.catchew.article.ResultCallback;
import com.pelnetia.catchew.customview.HorizontalListView;
import com.pelnetia.catchew.customview.ImageReadScrollView;
import com.pelnetia.catchew.customview.PullToRefreshListener;
import com.pelnetia.catchew.customview.PullToRefreshView;
import com.pelnetia.catchew.customview.GuideStartDialog;
import com.pelnetia.catchew.customview.ItemPressListener;
import com.pelnetia.catchew.customview.ScrollStateListener;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.model.PagedResult;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class ReadImageFragment extends BaseFragment implements ResultCallback, PullToRefreshListener,
		ItemPressListener, ScrollStateListener {

	public static final String FRAGMENT_TAG = ReadImageFragment.class.getSimpleName();
	PullToRefreshView refreshView;
	private LinearLayout categoryContainer;
	ArticleManager dataSource;
	private ReadImageDownloader imageDownloader;
	/**
	 * Inflated row views in the order they were added; an index here is the row position used by
	 * the visible range and by the order of download requests.
	 */
	private ArrayList categoryViews = new ArrayList();
	private ImageReadScrollView scrollView;
	private ArrayList categories = new ArrayList();
	/**
	 * Adapter per group label, filled by refreshCategories and looked up from a strip's tag in the
	 * press and result callbacks.
	 */
	private HashMap categoryAdapters = new HashMap();
	/**
	 * Article list per group label; the item click listener also uses it as a lock.
	 */
	HashMap categoryArticles = new HashMap();
	/**
	 * One paged request per row, handed to the downloader when it is created; also the lock that
	 * serializes range updates, rebuilds and scroll-stop handling.
	 */
	private ArrayList downloadRequests = new ArrayList();
	/**
	 * Set when the first-run guide is created while paused, so onResume shows it instead.
	 */
	private boolean guideShownPending = false;
	boolean viewPaused = false;
	/**
	 * Index of the last thumbnail column expected on screen, -1 until onActivityCreated computes
	 * it.
	 */
	private int lastHorizontalPosition = -1;
	/**
	 * First and last visible row indices in categoryViews; -1 means none found.
	 */
	private int firstVisiblePosition = -1;
	private int lastVisiblePosition = -1;

	/**
	 * Counts items of eachWidth that fit side by side, adding one for a partly shown item; an
	 * exact fit adds nothing, because the overshoot then equals eachWidth. Example: width 1080,
	 * item 300 fits 300, 600, 900, then 1200 overshoots by 120, so 4; width 1200 fits 4 whole
	 * items and overshoots by 300, so still 4.
	 */
	private static int calculateColumnCount(int containerWidth, int eachWidth) {
		int visibleColumnCount = 0;
		int done = 1;
		int totalWidth = 0;
		while (0 != done) {
			if ((totalWidth = totalWidth + eachWidth) <= containerWidth) {
				visibleColumnCount++;
			} else {
				if (((totalWidth = totalWidth - containerWidth) > 0)
						&& (totalWidth < eachWidth)) {
					visibleColumnCount++;
				}
				done = 0;
			}
		}
		return visibleColumnCount;
	}

	/**
	 * Counts whole rows of eachHeight that fit, then adds a partly shown row only when the
	 * leftover height is more than its subtitle bar, so some of the thumbnail strip shows.
	 * Example: height 1500, row 400, subtitle 80: three rows fill 1200, leftover 300 is above 80
	 * and below 400, so 4; with a leftover of 50 the result stays 3.
	 */
	private static int calculateRowCount(int containerHeight, int eachHeight,
			int subtitleHeight) {
		int visibleRowCount = 0;
		int totalHeight = 0;
		int done = 1;

		while (0 != done) {
			if ((totalHeight = totalHeight + eachHeight) <= containerHeight) {
				visibleRowCount++;
			} else {
				if (((containerHeight - (totalHeight - eachHeight)) > subtitleHeight)
						&& ((containerHeight - (totalHeight - eachHeight)) < eachHeight)) {
					visibleRowCount++;
				}
				done = 0;
			}
		}// while ends.
		return visibleRowCount;
	}

	/**
	 * Must run after loadCategories, since refreshCategories builds rows only when groups and
	 * articles are already loaded.
	 */
	private void bindViews(View view) {
		categoryContainer = (LinearLayout) view
				.findViewById(R.id.activity_read_image_ll_main);
		scrollView = (ImageReadScrollView) view
				.findViewById(R.id.activity_read_image_sv_main);
		refreshView = ((PullToRefreshView) view
				.findViewById(R.id.activity_read_image_ptrv));
		refreshView.setOnHeaderRefreshListener(this);
		refreshCategories();

		scrollView
				.setOnScrollStoppedListener(new ReadImageScrollListener(this));
	}

	/**
	 * Rebuilds every row only when the activity is attached and both groups and articles are
	 * non-empty; otherwise the existing rows stay untouched.
	 */
	private void refreshCategories() {
		if ((topActivity != null) && (categories != null)
				&& ((categories != null) && (categories.size() != 0))
				&& (categoryArticles != null)
				&& ((categoryArticles != null) && (categoryArticles.size() != 0))) {

			categoryContainer.removeAllViews();
			categoryAdapters.clear();
			categoryViews.clear();
			for (Iterator iterator = categories.iterator(); iterator
					.hasNext();) {
				ArticleGroup group = (ArticleGroup) iterator.next();
				ArrayList articles = (ArrayList) categoryArticles.get(group
						.getLabel());
				// Groups with no articles get no row, so positions in categoryViews can differ
				// from positions in categories.
				if ((articles != null) && (articles.size() != 0)) {
					if (topActivity == null) {
						break;
					}

					ViewGroup categoryView = (ViewGroup) LayoutInflater.from(topActivity)
							.inflate(R.layout.activity_read_image_category,
									null);
					TextView categoryTitle = (TextView) categoryView
							.findViewById(R.id.activity_read_image_category_tv_category_title);
					HorizontalListView horizontalListView = (HorizontalListView) categoryView
							.findViewById(R.id.activity_read_image_category_hlv_category_thumbs);
					horizontalListView
							.setOnHorizontalScrollListener(ReadImageFragment.this);
					horizontalListView
							.setOnHorizontalPressListener(ReadImageFragment.this);
					// The strip carries the label so callbacks can find its adapter and download
					// request; the row carries the group for buildDownloadRequests.
					horizontalListView.setTag(group.getLabel());
					categoryView.setTag(group);
					categoryViews.add(categoryView);
					categoryContainer.addView(categoryView);

					categoryTitle.setText(group.getDetail());
					// imageDownloader may still be null on the first build; startDownloader later
					// gives each adapter the cache.
					ArticleImageAdapter articleImageAdapter = new ArticleImageAdapter(
							topActivity, articles, imageDownloader,
							group.getLabel());
					horizontalListView.setAdapter(articleImageAdapter);
					categoryAdapters.put(group.getLabel(), articleImageAdapter);
					horizontalListView
							.setOnItemClickListener(new ReadImageItemClickListener(this));

				}
			}
		} else {
			return;
		}
		return;
	}

	/**
	 * Walks rows top to bottom and records the first and last whose local visible rect is
	 * non-empty, stopping at the first hidden row after a visible one, since rows are stacked.
	 * Only the boolean result is used; the hit rect gets overwritten. If no row is visible both
	 * stay -1 and are passed to the downloader as they are.
	 */
	final void updateVisibleRange() {
		if (downloadRequests == null) {
			return;
		} else {
			synchronized (downloadRequests) {
				Rect visibleRect = new Rect();
				scrollView.getHitRect(visibleRect);
				firstVisiblePosition = -1;
				lastVisiblePosition = -1;

				int i = 0;
				Iterator iterator = categoryViews.iterator();
				while (iterator.hasNext()) {
					View subView = (View) iterator.next();
					if (subView.getLocalVisibleRect(visibleRect)) {
						if (firstVisiblePosition == -1) {
							firstVisiblePosition = i;
						}
						lastVisiblePosition = i;
					} else if (firstVisiblePosition >= 0) {
						break;
					}
					i++;
				}
				LogUtils.logError(
						FRAGMENT_TAG,
						"**************FirstVisible: "
								+ firstVisiblePosition
								+ "; LastVisible:"
								+ lastVisiblePosition);
				if (imageDownloader != null) {
					imageDownloader.setRange(firstVisiblePosition,
							lastVisiblePosition, false);
				}
			}
		}
	}

	/**
	 * Replaces categories, so a view made again does not build each row twice.
	 */
	private void loadCategories() {
		if (dataSource != null) {
			// "3" is the same argument initViews passes for both the group and article queries.
			ArrayList groups = dataSource.getGroupList("3");
			categories.clear();
			if (groups != null) {
				categories.addAll(groups);
			}
			Iterator iterator = categories.iterator();
			while (true) {
				if (!(iterator.hasNext())) {
					break;
				}
				ArticleGroup group = (ArticleGroup) iterator.next();
				// Only adds or replaces labels; lists for labels no longer returned stay in the
				// map.
				categoryArticles
						.put(group.getLabel(), dataSource.getArticles(
								group.getLabel(), "3"));
			}
		}
	}

	/**
	 * Returns null only when the scroll view is missing. Before layout the scroll view reports
	 * zero size, so the area is estimated from the display: full width, and height minus status
	 * bar, title bar and its shadow. Example: display height 1920, status bar 60, title bar 144,
	 * shadow 6 gives 1710.
	 */
	private Rect computeVisibleRect() {
		Rect rect = new Rect();

		if (scrollView == null) {
			rect = null;
		} else if ((scrollView.getWidth() > 0) && (scrollView.getHeight() > 0)) {
			rect = new Rect(0, 0, scrollView.getWidth(), scrollView.getHeight());
		} else {
			DisplayMetrics metrics = new DisplayMetrics();
			((WindowManager) topActivity
					.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(
					metrics);

			int width = metrics.widthPixels;
			int height = metrics.heightPixels;

			Rect rectangle = new Rect();
			Window window = topActivity.getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
			// The top of the window's visible frame is taken as the status bar height.
			int statusBarHeight = rectangle.top;
			int titleBarHeight = this.getResources()
					.getDimensionPixelSize(R.dimen.title_bar_fl_layout_height);
			int shadowHeight = this
					.getResources()
					.getDimensionPixelSize(R.dimen.title_bar_view_shadow_height);
			LogUtils.logError(FRAGMENT_TAG, "width: " + width);
			LogUtils.logError(FRAGMENT_TAG, "height: " + height);

			rect = new Rect(0, 0, width, height - titleBarHeight
					- shadowHeight - statusBarHeight);
		}
		return rect;
	}

	/**
	 * Rebuilds one request per row in categoryViews order, so request positions line up with
	 * visible row indices.
	 */
	private void buildDownloadRequests() {
		if (downloadRequests == null) {
			return;
		} else {
			synchronized (downloadRequests) {
				downloadRequests.clear();
				// Keeps the last visible row index within the rows actually built.
				if (lastVisiblePosition >= categoryViews.size()) {
					lastVisiblePosition = categoryViews.size() - 1;
				}

				Iterator iterator = categoryViews.iterator();
				while (true) {
					if (!(iterator.hasNext())) {
						break;
					}
					View categoryView = (View) iterator.next();
					ArticleGroup group = (ArticleGroup) categoryView.getTag();
					ArrayList articles = (ArrayList) categoryArticles.get(group
							.getLabel());
					if (articles == null) {
						continue;
					}
					PagedResult downloadRequest = new PagedResult();
					downloadRequest.setPageIndex(0);
					// The page count holds the last column index to fetch, capped at the row's
					// last article. Example: last visible column 3 gives 3 for a row of 10
					// articles and 1 for a row of 2.
					if (articles.size() > lastHorizontalPosition) {
						downloadRequest.setPageCount(lastHorizontalPosition);
					} else {
						downloadRequest.setPageCount(articles.size() - 1);
					}
					downloadRequest.setItems((List) categoryArticles.get(group
							.getLabel()));
					downloadRequest.setLabel(group.getLabel());
					LogUtils.logError(FRAGMENT_TAG,
							"First add :" + downloadRequest.getLabel());
					downloadRequests.add(downloadRequest);
				}
				return;
			}
		}
	}

	/**
	 * Does nothing without requests or an attached activity. The downloader is created once and
	 * reused; on creation every adapter built earlier receives it as its image cache and redraws.
	 */
	private void startDownloader() {

		if ((downloadRequests == null) || (downloadRequests.size() == 0)
				|| (topActivity == null)) {
			return;
		} else {
			if (imageDownloader == null) {
				LogUtils.logError(FRAGMENT_TAG, "[startDownloader]");
				imageDownloader = new ReadImageDownloader(
						topActivity.getApplicationContext(), this,
						downloadRequests);

				if (categoryAdapters != null) {
					Iterator iterator = categoryAdapters.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry entry = (Entry) iterator.next();
						ArticleImageAdapter adapter = (ArticleImageAdapter) entry
								.getValue();
						adapter.setImageCache(imageDownloader);
						adapter.notifyDataSetChanged();
					}
				}
			}

			// Each start, even with a reused downloader, reapplies the current visible rows.
			imageDownloader.setRange(firstVisiblePosition,
					lastVisiblePosition, false);
			imageDownloader.startDownload();
		}
	}

	private void stopDownloader() {
		if (imageDownloader != null) {
			LogUtils.logError(FRAGMENT_TAG, "[stopDownloader]");
			imageDownloader.stopDownload();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View fragmentView;

		// Returns no view while detached from the activity; otherwise fetches the data source,
		// loads data, then builds rows, in that order.
		if (topActivity == null) {
			fragmentView = null;
		} else {
			fragmentView = inflater.inflate(R.layout.activity_read_image,
					container, false);
			titleBarView = (TitleBarView) fragmentView
					.findViewById(R.id.title_bar_fl);
			if (topActivity == null) {
				fragmentView = null;
			} else {
				dataSource = this.topActivity.getArticlesManager();
				loadCategories();
				bindViews(fragmentView);
			}
		}

		return fragmentView;
	}

	@Override
	public void onItemPressed(HorizontalListView parent, View view, int index) {
		// Forwards press feedback only when the strip's label has an adapter whose group id equals
		// that label; the same check guards cancel and release.
		if ((categoryAdapters != null)
				&& (categoryAdapters.size() != 0)
				&& (categoryAdapters
						.containsKey(parent.getTag().toString()))
				&& (TextUtils.equals(parent.getTag().toString(),
						((ArticleImageAdapter) categoryAdapters
								.get(parent.getTag().toString())).getGroupId()))) {
			((ArticleImageAdapter) categoryAdapters
					.get(parent.getTag().toString())).pressFeedback(view, index);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		if (topActivity != null) {
			if (titleBarView != null) {
				titleBarView.bindTitleBar(this, 34,
						this.getString(R.string.e01_list_image_reader_title));
			}

			// The flag is written before the guide is shown, so the guide is created only while
			// the stored flag is unset.
			boolean enabled = PrefUtils.getBoolean(topActivity,
					"pre_guide_read_image", false);
			if (!enabled) {
				PrefUtils.putBoolean(topActivity,
						"pre_guide_read_image", true);
				guideDialog = new GuideStartDialog(topActivity,
						R.drawable.guide_photo_watching, false);

				if (viewPaused) {
					guideShownPending = true;
				} else {
					guideDialog.show();
				}
			}
			// Estimates the grid on screen before layout, assuming the scroll view starts at the
			// top, and builds the initial requests from it.
			Rect rect = computeVisibleRect();
			if (rect != null) {
				int viewHeight = rect.height();
				int subtitleHeight = this
						.getResources()
						.getDimensionPixelSize(
								R.dimen.activity_read_image_category_bar_layout_height);
				int horizontalListViewHeight = this
						.getResources()
						.getDimensionPixelSize(R.dimen.activity_read_image_height);
				int eachWidth = this
						.getResources()
						.getDimensionPixelSize(
								R.dimen.activity_read_image_category_item_width);
				int itemHeight = subtitleHeight + horizontalListViewHeight;
				LogUtils.logError(FRAGMENT_TAG, "viewHeight: " + viewHeight
						+ "/itemHeight: " + itemHeight + "/categoryHeight: "
						+ subtitleHeight + "/horizontalListViewHeight: "
						+ horizontalListViewHeight);

				// The column count minus one gives the last visible index.
				lastHorizontalPosition = calculateColumnCount(rect.width(),
						eachWidth) - 1;
				firstVisiblePosition = 0;
				// Minus one turns the row count into the last visible row index. Example: 4 rows
				// visible gives index 3.
				lastVisiblePosition = ReadImageFragment.calculateRowCount(
						viewHeight, itemHeight, subtitleHeight) - 1;
				LogUtils.logDebug(FRAGMENT_TAG, "scrollViewLastPostion : "
						+ lastVisiblePosition + "/mHorizontalLastPostion: "
						+ lastHorizontalPosition);

				buildDownloadRequests();
			}
		}
	}

	@Override
	public void onScrollEnabledChanged(boolean enabled) {
		LogUtils.logDebug(FRAGMENT_TAG,
				"@@@@@@@@@@@@@@@@@@@@@@@@@@onHorizontal keep focus: "
						+ enabled);
		if (refreshView != null) {
			refreshView.setLock(enabled);
		}

	}

	@Override
	public void onItemCanceled(HorizontalListView parent, View view,
			int position) {
		if ((categoryAdapters != null)
				&& (categoryAdapters.size() != 0)
				&& (categoryAdapters
						.containsKey(parent.getTag().toString()))
				&& (TextUtils.equals(parent.getTag().toString(),
						((ArticleImageAdapter) categoryAdapters
								.get(parent.getTag().toString())).getGroupId()))) {
			((ArticleImageAdapter) categoryAdapters
					.get(parent.getTag().toString()))
					.clearPressed(view, position);
		}

	}

	@Override
	public void onResume() {
		// Clears the paused state, shows a guide deferred while paused, and restarts downloads
		// with the current range.
		super.onResume();
		if (this.topActivity != null) {
			this.topActivity.hideAdViewLayout(true);
			viewPaused = false;
			if (guideShownPending) {
				guideShownPending = false;
				if (guideDialog != null) {
					guideDialog.show();
				}
			}

			onScrollEnabledChanged(false);
			this.startDownloader();
		}
	}

	@Override
	public void onScrollStopped(HorizontalListView parent, boolean isRTL) {
		// Finds the request for the stopped strip by label, clamps the strip's shown positions to
		// its items, and raises their priority only when they differ from the stored first and
		// last positions. Only the first request with that label is handled.
		synchronized (downloadRequests) {
			if ((downloadRequests == null) || (downloadRequests.size() == 0)) {
				return;
			}
			for (int pageIndex = 0; pageIndex < downloadRequests.size(); ++pageIndex) {
				PagedResult downloadRequest = (PagedResult) downloadRequests
						.get(pageIndex);
				if (TextUtils.equals(downloadRequest.getLabel(),
						(String) parent.getTag())) {
					int oldFirstPosition = -1;
					int oldLastPosition = -1;
					List items = downloadRequest.getItems();
					if ((items == null) || (items.size() == 0)) {
						return;
					}

					oldFirstPosition = downloadRequest.getPageIndex();
					oldLastPosition = downloadRequest.getPageCount();

					int firstPosition = parent.getFirstPosition();
					int lastPosition = parent.getLastPosition();
					if (firstPosition < 0) {
						firstPosition = 0;
					}
					if (lastPosition >= items.size()) {
						lastPosition = items.size() - 1;
					}
					if ((oldFirstPosition != firstPosition)
							|| (oldLastPosition != lastPosition)) {
						LogUtils.logError(
								FRAGMENT_TAG,
								"====================>Stop Horizontal Scroll oldFirst : "
										+ oldFirstPosition + ",oldLast: "
										+ oldLastPosition + ",newFirst: "
										+ firstPosition + ",newLast: "
										+ lastPosition);
						if (imageDownloader != null) {
							imageDownloader.setHighPriority(
									downloadRequest.getLabel(), firstPosition,
									lastPosition, isRTL);
						}
					}
					return;
				}
			}
		}
	}

	@Override
	public void onItemReleased(HorizontalListView parent, View view,
			int position) {
		if ((categoryAdapters != null)
				&& (categoryAdapters.size() != 0)
				&& (categoryAdapters
						.containsKey(parent.getTag().toString()))
				&& (TextUtils.equals(parent.getTag().toString(),
						((ArticleImageAdapter) categoryAdapters
								.get(parent.getTag().toString())).getGroupId()))) {
			((ArticleImageAdapter) categoryAdapters
					.get(parent.getTag().toString())).setPressed(view, position);
		}

	}

	@Override
	public void initViews() {
		// Reloads everything: stops downloads, clears data and rows, refetches groups and
		// articles, rebuilds rows and requests, then restarts the downloader. With no groups it
		// returns after clearing, leaving an empty list and the downloader stopped.
		LogUtils.logError(FRAGMENT_TAG, "notifyDataSetChanged : Refresh");
		if (this.topActivity != null) {
			int subCount;

			this.topActivity.hideAdViewLayout(true);

			if (topActivity.actionsContentView != null) {
				topActivity.actionsContentView.setSwipingEnabled(false);
			}

			stopDownloader();
			categories.clear();
			categoryArticles.clear();
			categoryContainer.removeAllViews();

			ArrayList groups = dataSource.getGroupList("3");
			if ((groups == null) || (groups.size() == 0)) {
				return;
			} else {
				LogUtils.logError(FRAGMENT_TAG, "Size : " + groups.size());
				categories.addAll(groups);
				Rect categoryHeight = this.computeVisibleRect();
				subCount = this
						.getResources()
						.getDimensionPixelSize(
								R.dimen.activity_read_image_category_bar_layout_height);
				int eachHeight = this
						.getResources()
						.getDimensionPixelSize(R.dimen.activity_read_image_height)
						+ subCount;
				// The row count is capped to the group count; if the window runs past the end it
				// is shifted back. Example: first 5, count 4, 6 groups gives last 8, then last 5
				// and first 2.
				int visiblePostionCount = ReadImageFragment.calculateRowCount(
						categoryHeight.height(), eachHeight, subCount);
				if (visiblePostionCount > categories.size()) {
					visiblePostionCount = categories.size();
				}
				lastVisiblePosition = firstVisiblePosition
						+ visiblePostionCount - 1;
				if (lastVisiblePosition >= categories.size()) {
					lastVisiblePosition = categories.size() - 1;
					firstVisiblePosition = lastVisiblePosition
							- visiblePostionCount + 1;
				}
			}
			if (categories != null) {
				Iterator iterator = categories.iterator();
				while (true) {
					if (!(iterator.hasNext())) {
						break;
					}
					ArticleGroup g = (ArticleGroup) iterator.next();
					ArrayList articles = dataSource.getArticles(g.getLabel(), "3");
					categoryArticles.put(g.getLabel(), articles);
				}
			}
			LogUtils.logError(FRAGMENT_TAG, "Categories: " + categories.size());
			// Rows must be rebuilt before requests, since buildDownloadRequests reads the row
			// views and their group tags.
			refreshCategories();
			buildDownloadRequests();
			if (imageDownloader != null) {
				imageDownloader.setRange(firstVisiblePosition,
						lastVisiblePosition, true);
			}
			this.startDownloader();
		}
	}

	@Override
	public void onResult(Object object) {
		// The result is a label; the downloader maps it to the category key, and only that row's
		// adapter redraws.
		if ((categoryAdapters != null) && (categoryAdapters.size() != 0)) {
			String label = (String) object;
			if (!(TextUtils.isEmpty(label))) {

				if (imageDownloader != null) {
					String categoryId = imageDownloader.getCategory(label);

					ArticleImageAdapter adapter = (ArticleImageAdapter) categoryAdapters
							.get(categoryId);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}

	}

	@Override
	public void onPause() {
		// Marks the fragment paused so the guide is deferred and item clicks are ignored, and
		// stops downloads until onResume.
		super.onPause();
		viewPaused = true;
		stopDownloader();
	}

	@Override
	public void onDestroyView() {

		// While a downloader exists, clears images from every row's item views before the views
		// are torn down.
		if ((imageDownloader != null) && (categoryViews != null)) {
			Iterator iterator = categoryViews.iterator();
			while (true) {
				if (!(iterator.hasNext())) {
					break;
				}
				ViewGroup categoryView = (ViewGroup) iterator.next();
				rebindCategory(categoryView);
			}
		}
		super.onDestroyView();
	}

	/**
	 * Takes the strip as the second child of the row layout; only its currently attached item
	 * views are cleared.
	 */
	private void rebindCategory(ViewGroup categoryView) {
		if (((categoryView != null) || (categoryAdapters != null))
				&& (categoryAdapters.size() != 0)) {
			HorizontalListView horizontalListView = (HorizontalListView) categoryView
					.getChildAt(1);
			if (categoryAdapters
					.containsKey(horizontalListView.getTag())) {
				ArticleImageAdapter articleImageAdapter = (ArticleImageAdapter) categoryAdapters
						.get(horizontalListView.getTag());
				int j = 0;
				while (true) {
					if (j >= horizontalListView.getChildCount()) {
						return;
					}
					View itemView = horizontalListView.getChildAt(j);
					articleImageAdapter.clearImage(itemView);
					++j;
				}
			}

		}
		return;
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		setPullToRefreshView(view);
	}

	@Override
	public void onRefreshProgress(PullToRefreshView view, int percent) {
		setPullToRefreshViewAt(view, percent);
	}

	@Override
	public void onDestroy() {
		// Releases downloader memory and drops it, so the next startDownloader builds a new one.
		if (imageDownloader != null) {
			imageDownloader.releaseMemory();
			imageDownloader = null;
		}
		super.onDestroy();
	}

}
