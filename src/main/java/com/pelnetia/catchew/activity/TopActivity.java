/*
 * Hosts the main screen: a panel that lists article category rows and four page buttons, a
 * fragment content area with four pages, a pull-to-refresh header and an ad banner. onCreate
 * stamps a task id and starts a load through the ArticleManager singleton. onLoadResult then
 * rebuilds the category rows from groups "1" and "2", picks a selected row, pushes its category
 * and sub-category into the manager and shows the current page. Button clicks and row taps go
 * through openPage and showFragment, which hide the previous fragment by tag and then show, add or
 * replace the next one. All dialogs share one CustomDialog guarded by dialogLock; requests made
 * while it is up are queued, and requests made while paused are shown in onResume.
 */
package com.pelnetia.catchew.activity;

import static com.pelnetia.catchew.util.LogUtils.logDebug;
import static com.pelnetia.catchew.util.LogUtils.logError;
import static com.pelnetia.catchew.util.LogUtils.logInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.adapter.ActionMenuAdapter;
import com.pelnetia.catchew.adapter.OnMenuItemSelectListener;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.article.OnPositionReadyListener;
import com.pelnetia.catchew.customview.ActionsContentView;
import com.pelnetia.catchew.customview.CustomDialog;
import com.pelnetia.catchew.customview.PanelStateListener;
import com.pelnetia.catchew.customview.PullToRefreshListener;
import com.pelnetia.catchew.customview.PullToRefreshView;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.model.DialogMessage;
import com.pelnetia.catchew.readimage.BaseFragment;
import com.pelnetia.catchew.readimage.ArticleFragment;
import com.pelnetia.catchew.readimage.KeywordFragment;
import com.pelnetia.catchew.readimage.ReadImageFragment;
import com.pelnetia.catchew.readimage.SettingFragment;
import com.pelnetia.catchew.util.DateUtils;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import jp.co.dorvalio.sdads.android.AdView;

/**
 * Implements the click, menu-item, pull-refresh, panel-state and banner callbacks itself, so the
 * buttons, adapter, refresh view, panel and banner all call back into this one instance.
 */
public class TopActivity extends android.support.v4.app.FragmentActivity implements
		OnClickListener, OnMenuItemSelectListener, PullToRefreshListener, PanelStateListener,
		jp.co.dorvalio.sdads.android.BannerListener {

	private static final String TAG = "TopActivity";

	// current position
	private int categorySelected = -1;

	/**
	 * Fetched lazily from ArticleManager.getInstance wherever it is needed and nulled in
	 * onDestroy. The category string it holds drives most of the group checks in this class.
	 */
	private ArticleManager articlesManager;

	/**
	 * Action of the broadcast that a fresh instance sends in onCreate; every instance registers a
	 * TaskClearReceiver for it.
	 */
	public static final String CLEAR_TASK_FILTER = "clear task";

	private Toast toast;
	private CustomDialog errorDialog;

	/**
	 * True from a load request until onLoadResult. onLoadResult shows the refresh-failure toast
	 * only while this is still set.
	 */
	private boolean loadingData = false;
	/**
	 * Passed to the keyword fragment through setBackHandled. Keyword buttons set it, other buttons
	 * and row taps clear it, and it is saved across recreation.
	 */
	private boolean showKeywordList = false;

	public boolean adLoaded;
	BaseFragment currentFragment = null;
	/**
	 * Size of the group "1" list as last seen by findCurrentPosition. Its out-of-range branch
	 * subtracts this count from the selection.
	 */
	private int newArrivalCount = 0;

	private View footerView = null;
	private ImageView photoIcon = null;
	private TextView photoText = null;

	/**
	 * Bits for the highlighted page button: 1 photo view, 2 clip, 4 keyword, 8 setting.
	 * updateActionMenuSelection clears it before setting a bit, so at most one bit is set. 0 means
	 * a category row owns the selection.
	 */
	private AtomicInteger categoryOtherSelected = new AtomicInteger(0);

	protected ProgressDialog progressDialog;

	public boolean userLeaving = false;

	private boolean campaignShown = false;

	GestureDetector gestureDetector;

	float downX, downY;
	boolean scrolled;

	/**
	 * Load result to replay on the next onResume, or -1 when there is none. onResume passes it to
	 * onLoadResult and then resets it.
	 */
	AtomicInteger pendingResumeAction = new AtomicInteger(-1);

	/**
	 * User state read in loadContent, and -1 until then. Mode 1 disables the photo view and clip
	 * pages and styles them as disabled.
	 */
	private int appMode = -1;

	/**
	 * Builds a new indeterminate dialog only when none is showing, so calls made while one is up
	 * do nothing. An id of 0 leaves the message unset. Without a key listener the dialog is made
	 * non-cancelable.
	 */
	public void showProgress(int id, OnKeyListener keyListener) {
		if (progressDialog == null || !progressDialog.isShowing()) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setIndeterminate(true);
			if (id != 0) {
				progressDialog.setMessage(getResources().getString(id));
			}
			if (keyListener != null) {
				progressDialog.setOnKeyListener(keyListener);
			} else {
				progressDialog.setCancelable(false);
			}
			logError(TAG, getClass().toString() + " : showProgress");
			progressDialog.show();
		}
	}

	public ArticleManager getArticlesManager() {
		return articlesManager;
	}

	public final void hideToast() {
		if (toast != null && toast.getView() != null && toast.getView().isShown()) {
			toast.cancel();
		}
	}

	/**
	 * Releases the lock before replaying, so the showErrorDialog call below can take the dialog;
	 * the pending-actions message is posted 100 ms later. Only the oldest queued message is
	 * replayed, and its own dismissal replays the next. The queue therefore drains one dialog at a
	 * time.
	 */
	public void onDialogDismissed() {
		dialogLock.set(false);
		handler.sendEmptyMessageDelayed(MSG_DO_PENDING_ACTIONS, 100);

		if (campaignShown) {
			campaignShown = false;
		}
		if (pendingMessages != null && pendingMessages.size() > 0) {
			DialogMessage dm = (DialogMessage) pendingMessages.get(0);
			pendingMessages.remove(0);
			if (dm != null) {
				showErrorDialog(dm.getTitle(), dm.getMessage());
			}
		}
	}

	/**
	 * When the panel opens, the rows are redrawn, the cover is placed over the content and any
	 * pull header is hidden.
	 */
	@Override
	public void onOpened() {

		if (categoryAdapter != null) {
			categoryAdapter.notifyDataSetChanged();
		}
		setCoverVisible(true);

		if (pullRefreshView != null)
			pullRefreshView.hideHeader();

	}

	/**
	 * Mirror of onOpened: the rows are redrawn, the cover is removed and the pull header is
	 * hidden.
	 */
	@Override
	public void onClosed() {
		if (categoryAdapter != null) {

			categoryAdapter.notifyDataSetChanged();
		}
		setCoverVisible(false);

		if (pullRefreshView != null)
			pullRefreshView.hideHeader();

	}

	public void showNewVersionDialog() {

		String title = getString(R.string.dialog_new_version_title);
		String message = getString(R.string.dialog_new_version_message);
		String positiveBtnTxt = getString(R.string.dialog_new_version_btn_position);
		String negativeBtnTxt = getString(R.string.dialog_new_version_btn_negative);
		showErrorDialogWithButtons(title, message, positiveBtnTxt, new UpdateTabListener(this), negativeBtnTxt, null);
	}

	/**
	 * Nothing is shown when the stored campaign text is empty or absent.
	 */
	public void showCampaignMessage() {
		String title = getString(R.string.a00_campaign_title);

		String message = PrefUtils.getString(getApplicationContext(), "message about campain", "");
		String positiveBtnTxt = getString(R.string.ok);

		if (!TextUtils.isEmpty(message)) {
			showCampaignDialog(title, message, positiveBtnTxt, new TopEmptyClickListener(this));
		}
	}

	public void showRegisterDialog() {

		String title = getString(R.string.c05_dialog_register_title);
		String message = getString(R.string.c05_dialog_register_message);
		String positiveBtnTxt = getString(R.string.ok);
		String negativeBtnTxt = getString(R.string.cancel);
		showErrorDialogWithButtons(title, message, positiveBtnTxt, new TopSettingClickListener(this), negativeBtnTxt, null);
	}

	@Override
	public void onBannerReady() {
		logDebug(TAG, "onAdBannerTap");
	}

	/**
	 * Panel that holds the category list. setLock, showContent and toggleActions drive it, and
	 * this activity listens to its show events.
	 */
	public ActionsContentView actionsContentView;

	private LinearLayout adLayout;
	private AdView adView;
	private FrameLayout contentFrame;

	private LinearLayout clipLayout;
	private LinearLayout photoViewLayout;
	private LinearLayout settingLayout;
	private LinearLayout keywordLayout;

	/**
	 * The refresh view whose header is active. onHeaderRefresh and onRefreshProgress may swap
	 * another view in.
	 */
	private PullToRefreshView pullRefreshView;

	private ListView listView = null;

	private ImageView clipButton = null;
	private ImageView imageReaderButton = null;
	private ImageView keywordButton = null;
	private ImageView settingButton = null;

	private ActionMenuAdapter categoryAdapter = null;
	/**
	 * Rows of ArticleGroup: the group "1" lists followed by the group "2" lists. onLoadResult
	 * rebuilds it in place, and the menu adapter is created once over this same list object.
	 */
	private ArrayList categories = new ArrayList();

	/**
	 * Number of leading rows that belong to group "1", as given to the adapter. It is 0 when only
	 * group "2" is used and -1 before it is first computed.
	 */
	private int categoryGroupSize = -1;

	public boolean stopped = false;

	public boolean paused = false;

	/**
	 * Title and message pairs held back while a dialog is up. Only these two texts are kept, and
	 * each dismissal drains one of them.
	 */
	private ArrayList pendingMessages = new ArrayList();

	/**
	 * True while a dialog is up or waiting for onResume. It is also the monitor that all three
	 * show methods synchronize on.
	 */
	public AtomicBoolean dialogLock = new AtomicBoolean();

	/**
	 * Set when a dialog was prepared while paused. onResume shows that dialog and clears the flag.
	 */
	private boolean showDialogOnResume = false;

	protected Boolean resumed = false;
	private ImageView clipIcon = null;
	private TextView clipText = null;
	/**
	 * Creation timestamp that is also stored in preferences. When the stored value differs, a
	 * newer instance exists and onResume finishes this one.
	 */
	private long taskId;

	/**
	 * Gesture listener that consumes nothing: every callback returns false, and a fling is only
	 * logged with its X and Y distances.
	 */
	private OnGestureListener gestureListener = new OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			if (e1 == null) {
				return false;
			}
			if (e2 == null) {
				return false;
			}
			logDebug(TAG, "gesture onFling::: distance X: " + (e1.getX() - e2.getX()) + " ---> distance Y: "
					+ (e1.getY() - e2.getY()));

			return false;
		}
	};

	/**
	 * Tap detection with a 20 pixel slop around the down point. Moves inside the slop count as
	 * handled, and an up inside it performs the view's click. The gesture detector's result is
	 * ORed in, so an event it consumed is reported as handled too.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			boolean gestureResult = gestureDetector.onTouchEvent(event);
			boolean tapResult = false;
			int eventAction = event.getAction();
			switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				tapResult = true;
				break;

			case MotionEvent.ACTION_MOVE:
				// Once the finger leaves the slop, the move is reported as not handled.
				tapResult = !isTouchMoved(event);

				break;
			case MotionEvent.ACTION_UP:
				if (!isTouchMoved(event))
					tapResult = v.performClick();
				break;
			case MotionEvent.ACTION_BUTTON_RELEASE:
				if (!isTouchMoved(event))
					tapResult = true;
				break;
			default:
				break;
			}
			return gestureResult || tapResult;
		}

	};

	/**
	 * Swaps between groups "1" and "2" when the current group is empty but the other has items,
	 * and resets a positive selection to 0. Example: current "1", group "1" empty, group "2" not
	 * empty, categorySelected 3: categorySelected becomes 0 and "2" is returned. Only the returned
	 * id changes; the manager's category is left as it is. Any other group id passes through
	 * unchanged.
	 */
	private String resolveCurrentGroup() {
		boolean isEmptyListMorning;
		boolean isEmptyListNewArrival = false;
		String currentGroupId = "";

		if (articlesManager == null) {
			return currentGroupId;
		}
		isEmptyListNewArrival = articlesManager.isEmptyCategory("1");
		isEmptyListMorning = articlesManager.isEmptyCategory("2");
		currentGroupId = getCurrentGroupId();
		if (isEmptyListNewArrival) {
			if (TextUtils.equals(currentGroupId, "1")) {
				if (!isEmptyListMorning) {
					if (categorySelected > 0) {
						categorySelected = 0;
					}
					currentGroupId = "2";
				}
			}
		} else {
			if (TextUtils.equals(currentGroupId, "2")) {
				if (isEmptyListMorning) {
					if (categorySelected > 0) {
						categorySelected = 0;
					}
					currentGroupId = "1";
				}
			}
		}
		return currentGroupId;
	}

	/**
	 * Find current position of item selected
	 *
	 * @return the position, or -1 if no category with items fits
	 */
	private int findCurrentPosition() {

		// No position can exist without built rows and a manager. The result indexes categories
		// and is passed on to updateCategoryGroupInfo.
		if (categories == null || categories.size() == 0 || articlesManager == null) {
			return -1;
		}
		int pos = -1;
		ArrayList newArrivalGroups = articlesManager.getGroupList("1");
		String currentGroup = resolveCurrentGroup();
		if (categorySelected >= 0) {
			if (categorySelected < categories.size()) {
				ArticleGroup articleGroup = (ArticleGroup) categories.get(categorySelected);
				if (articleGroup != null && articleGroup.getItems() != null && articleGroup.getItems().size() > 0) {
					// In group "1" the selection is kept only while it lies inside the group "1"
					// list. With 3 such lists, 2 stays 2 and 4 becomes -1.
					if (TextUtils.equals(currentGroup, "1")) {
						pos = categorySelected;
						if (newArrivalGroups != null) {
							newArrivalCount = newArrivalGroups.size();
							if (!(newArrivalGroups.size() > 0 && newArrivalGroups.size() > categorySelected)) {
								pos = -1;
							}
						} else {
							pos = -1;
						}
						logDebug(TAG, "currentGroup == Constants.GROUP_NEW_ARRIVAL return pos: " + pos);
						return pos;
					}
					// In group "2" a selection below the group "1" count is read as a group "2"
					// index and shifted past the group "1" rows. With 3 group "1" lists, 1 becomes
					// 4, while 4 stays 4.
					if (TextUtils.equals(currentGroup, "2")) {
						if (newArrivalGroups != null) {
							newArrivalCount = newArrivalGroups.size();
							int position = categorySelected;
							if (position < newArrivalGroups.size()) {
								position += newArrivalGroups.size();
							}
							pos = position;

						} else {
							pos = categorySelected;
						}
						logDebug(TAG, "currentGroup == Constants.GROUP_MORNING return pos: " + pos);
						return pos;
					}

				}
			} else if (articlesManager.isEmptyCategory("1")) {
				// The selection is past the last row and group "1" is empty. It steps back by the
				// last seen group "1" count and is accepted only if that row has items. Example: 5
				// rows, count 3, selection 6 gives row 3.
				pos = -1;
				int position = categorySelected - newArrivalCount;

				if (position >= 0 && position < categories.size()) {
					ArticleGroup articleGroup = (ArticleGroup) categories.get(position);
					if (articleGroup != null && articleGroup.getItems() != null && articleGroup.getItems().size() > 0) {
						pos = position;
					}

				}
				logDebug(TAG, "other return pos: " + pos);
				return pos;
			}
		}

		// Fallback is the first row with items, taken only when none of the page groups "3" to "6"
		// is current. On those pages the result stays -1.
		if (!TextUtils.equals(currentGroup, "4")
				&& !TextUtils.equals(currentGroup, "5")
				&& !TextUtils.equals(currentGroup, "3")
				&& !TextUtils.equals(currentGroup, "6") && categories != null) {
			for (int i = 0; i < categories.size(); i++) {
				ArticleGroup articleGroup = (ArticleGroup) categories.get(i);
				if (articleGroup != null && articleGroup.getItems() != null && articleGroup.getItems().size() > 0) {
					pos = i;
					if (newArrivalGroups != null) {
						newArrivalCount = newArrivalGroups.size();
					}
					break;
				}
			}
		}
		logDebug(TAG, "for in list return pos: " + pos);

		return pos;
	}

	/**
	 * Passed to every ArticleManager.load call as its OnPositionReadyListener.
	 */
	private OnPositionReadyListener articlesLoadListener = new TopLoadListener(this);

	private int getScreenWidth() {
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		return width;
	}

	/**
	 * Scales a 50 pixel banner designed for a 320 pixel width. A 720 pixel wide display gives
	 * round(720 / 320 * 50) = round(112.5) = 113.
	 */
	private int getBannerHeight() {
		int bannerHeight = 50;
		int screenWidth = getScreenWidth();
		return Math.round(screenWidth / 320.0f * bannerHeight);

	}

	/**
	 * Compares this instance's id with the one stored by the newest onCreate. On a mismatch the
	 * activity finishes and false is returned.
	 */
	final boolean checkIsCurrentTask() {
		logDebug(TAG, "checkIsCurrentTaskId current task: " + taskId + "---> task id in pref: "
				+ PrefUtils.getLong(getApplicationContext(), "id of the task", 0L));
		if (taskId != PrefUtils.getLong(getApplicationContext(), "id of the task", 0L)) {
			finish();
			return false;
		}
		return true;
	}

	/**
	 * Reuses one receiver object; onDestroy unregisters it.
	 */
	private void registerTaskReceiver() {
		if (taskReceiver == null) {
			taskReceiver = new TaskClearReceiver(this);
		}
		IntentFilter filter = new IntentFilter(CLEAR_TASK_FILTER);
		registerReceiver(taskReceiver, filter);
	}

	/**
	 * Moved means more than 20 pixels on either axis from the last ACTION_DOWN point. A drag of 15
	 * px right and 25 px down counts as moved.
	 */
	boolean isTouchMoved(MotionEvent event) {
		if (event == null)
			return false;
		if (Math.abs(event.getX() - downX) > 20 || Math.abs(event.getY() - downY) > 20) {
			return true;
		}
		return false;
	}

	/**
	 * With -1 the highlight is restored from categoryOtherSelected; with a view id the bits are
	 * rebuilt for that button. In mode 1 photo view and clip are never highlighted, and tapping
	 * them leaves the bits at 0. Nothing happens until the footer rows have been inflated.
	 */
	private void updateActionMenuSelection(int viewId) {
		if (photoViewLayout == null || clipLayout == null || keywordLayout == null || settingLayout == null) {
			return;
		}
		photoViewLayout.setSelected(false);
		clipLayout.setSelected(false);
		keywordLayout.setSelected(false);
		settingLayout.setSelected(false);
		boolean shouldNotStartFragmentImageReader;
		if (appMode == 1) {
			shouldNotStartFragmentImageReader = true;
		} else
			shouldNotStartFragmentImageReader = false;

		if (viewId == -1) {
			// 0 means a category row owns the selection, so all four buttons stay cleared.
			if (categoryOtherSelected.get() == 0) {
				return;
			}
			switch (categoryOtherSelected.get()) {
			case 8:
				settingLayout.setSelected(true);
				break;
			case 4:
				keywordLayout.setSelected(true);
				break;
			case 2:
				if (!shouldNotStartFragmentImageReader) {
					clipLayout.setSelected(true);
				}
				break;
			case 1:
				if (!shouldNotStartFragmentImageReader) {
					photoViewLayout.setSelected(true);
				}
				break;
			default:
				break;
			}
		} else {
			// Cleared before setting, so only the tapped button's bit remains.
			categoryOtherSelected.set(0);
			switch (viewId) {
			case R.id.action_menu_item_ll_photo_view:
				if (!shouldNotStartFragmentImageReader) {
					photoViewLayout.setSelected(true);
					categoryOtherSelected.set(categoryOtherSelected.get() | 1);
				}
				break;
			case R.id.action_menu_item_ll_clip:
				if (!shouldNotStartFragmentImageReader) {
					clipLayout.setSelected(true);
					categoryOtherSelected.set(categoryOtherSelected.get() | 2);
				}
				break;
			case R.id.action_menu_item_ll_keyword:
				keywordLayout.setSelected(true);
				categoryOtherSelected.set(categoryOtherSelected.get() | 4);
				break;
			case R.id.action_menu_item_ll_setting:
				settingLayout.setSelected(true);
				categoryOtherSelected.set(categoryOtherSelected.get() | 8);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Handles a finished load, treating any nonzero result as failure. Both paths then rebuild
	 * categories and redraw through loadContent. The progress dialog is left open while group "5"
	 * is current.
	 */
	final void onLoadResult(int result) {
		// dismiss loading dialog and refresh view
		
		if (!TextUtils.equals(getCurrentGroupId(), "5"))
			dismissProgress();
		
		logError(TAG, "Recive result: " + result);
		// The FIRST START APP flag is cleared on the first failure. So only that failure can offer
		// the two-button network dialog, and only when nothing has been loaded. Later failures
		// just toast while a load is marked in flight.
		if (result != 0) {
			if (PrefUtils.getBoolean(getApplicationContext(), "FIRST START APP", true)) {
				PrefUtils.putBoolean(getApplicationContext(), "FIRST START APP", false);
				if (articlesManager != null && articlesManager.isEmpty()) {
					logError(TAG, "show dialog error network first time start app");
					showErrorDialogWithButtons(
							getString(R.string.error_dialog_title),
							getString(R.string.a00_network_error_message),
							getString(R.string.a00_network_error_btn_positive), new TopTabClickListener(this),
							getString(R.string.a00_network_error_btn_negative), new CancelClickListener(this));
				}
			} else {
				if (isLoadingData()) {
					logError(TAG, "show toast");
					showToast(getString(R.string.b02_c02_error_network_refresh_message));
				}
			}
		} else {
			// Needs both the stored flag and DateUtils' check. The flag is cleared and the time
			// recorded, so the dialog waits until both conditions hold again.
			if (PrefUtils.getBoolean(getApplicationContext(), "pre version up show", false)
					&& DateUtils.shouldShowVersionUpdate(getApplicationContext())) {
				PrefUtils.putBoolean(getApplicationContext(), "pre version up show", false);
				showNewVersionDialog();
				PrefUtils.putLong(getApplicationContext(), "LAST TIME SHOW VERSION UP", Calendar
						.getInstance().getTimeInMillis());
			}
			handler.sendEmptyMessageDelayed(MSG_DO_PENDING_ACTIONS, 100);
		}

		// Cleared only after the toast check above, which reads it.
		loadingData = false;

		// A null manager is fetched again from the singleton because the rebuild below needs it.
		if (articlesManager == null) {
			articlesManager = ArticleManager.getInstance(getApplicationContext());
		}

		// Group "1" lists come first, so row indices below the group "1" count belong to group
		// "1". findCurrentPosition and updateCategoryGroupInfo rely on this order.
		categories.clear();
		ArrayList newArrivalGroups = articlesManager.getGroupList("1");
		ArrayList morningGroups = articlesManager.getGroupList("2");
		if (newArrivalGroups != null)
			categories.addAll(newArrivalGroups);
		if (morningGroups != null)
			categories.addAll(morningGroups);
		logError(TAG, "mAllCategories: " + categories.size());

		// Ends any pull-refresh and unlocks the panel that onHeaderRefresh locked, before the
		// content is redrawn.
		pullRefreshView.resetHeader();
		actionsContentView.setLock(false);
		loadContent();
	}

	/**
	 * Posted with a 100 ms delay after a successful load and after each dialog dismissal.
	 */
	private static final int MSG_DO_PENDING_ACTIONS = 1;

	/**
	 * TopHandler is given this activity and receives MSG_DO_PENDING_ACTIONS.
	 */
	private Handler handler = new TopHandler(this);

	/**
	 * PAGE_UNDEFINED is ignored. The group id after the switch is stored so onMenuItemSelect can
	 * tell a repeat tap from a change of group.
	 */
	private void openPage(int pageNumber) {
		if (pageNumber == PAGE_UNDEFINED) {
			return;
		}
		showFragment(pageNumber);
		previousGroupId = getCurrentGroupId();
		
		if (actionsContentView != null) {
			actionsContentView.showContent();
		}
	}

	/**
	 * Page ids used by showFragment and saved across recreation. PAGE_KEYWORD is the start page on
	 * a fresh launch.
	 */
	private static final int PAGE_ARTICLE = 1;
	private static final int PAGE_IMAGE_READER = 2;
	private static final int PAGE_SETTING = 3;
	private static final int PAGE_KEYWORD = 0;
	private static final int PAGE_UNDEFINED = -1;
	
	/**
	 * Page last passed to showFragment; it is also the page loadContent shows next.
	 */
	public int currentFragmentId = PAGE_UNDEFINED;
	/**
	 * Tag of the page shown last. showFragment hides the fragment under this tag and compares it
	 * with the new tag to choose add, replace or show.
	 */
	private String currentFragmentTag = "";

	/**
	 * Builds one transaction: hide the fragment under the old tag, then pick the target by tag
	 * lookup. The held fragment is reused when the tag repeats; otherwise a new instance is made.
	 * The target is shown if already added, replaces the content when switching from another tag,
	 * or is added under its tag when either tag is empty. The image reader and setting pages also
	 * set manager categories "3" and "6". An IllegalStateException drops the switch and leaves
	 * currentFragmentTag unchanged.
	 */
	private void showFragment(int fragmentId) {
		try {
			String fragmentTag = "";
			android.support.v4.app.FragmentManager fragmentManager = getSupportFragmentManager();
			android.support.v4.app.FragmentTransaction ft = fragmentManager.beginTransaction();
			
			this.currentFragmentId = fragmentId;
			
			if (currentFragmentTag != null) {
				Fragment hideFragment = fragmentManager.findFragmentByTag(currentFragmentTag);
				if (hideFragment != null) {
					ft.hide(hideFragment);
				}
			}
			
			switch (fragmentId) {
			case PAGE_ARTICLE:
				fragmentTag = ArticleFragment.FRAGMENT_TAG;
				Fragment articleFragment = fragmentManager.findFragmentByTag(fragmentTag);
				if (articleFragment != null) {
					currentFragment = (BaseFragment) articleFragment;
				}
				else {
				if (!TextUtils.isEmpty(currentFragmentTag) && !TextUtils.isEmpty(fragmentTag)
						&& TextUtils.equals(currentFragmentTag, fragmentTag)) {
					if (currentFragment != null) {
						currentFragment.initViews();
					}
				} else {
					currentFragment = new ArticleFragment();
				}
				}
				break;

			case PAGE_IMAGE_READER:
				if (articlesManager != null) {
					articlesManager.setCategory("3");
				}
				fragmentTag = ReadImageFragment.FRAGMENT_TAG;
				Fragment readImageFragment = fragmentManager.findFragmentByTag(fragmentTag);
				if (readImageFragment != null) {
					currentFragment = (BaseFragment) readImageFragment;
					currentFragment.initViews();
				}
				else {
				if (!TextUtils.isEmpty(currentFragmentTag) && !TextUtils.isEmpty(fragmentTag)
						&& TextUtils.equals(currentFragmentTag, fragmentTag)) {
					if (currentFragment != null) {
						currentFragment.initViews();
					}
				} else {
					currentFragment = new ReadImageFragment();
				}
				}
				break;

			case PAGE_SETTING:
				if (articlesManager != null) {
					articlesManager.setCategory("6");
				}
				fragmentTag = SettingFragment.FRAGMENT_TAG;
				Fragment settingFragment = fragmentManager.findFragmentByTag(fragmentTag);
				if (settingFragment != null) {
					currentFragment = (BaseFragment) settingFragment;
				}
				else {
				if (!TextUtils.isEmpty(currentFragmentTag) && !TextUtils.isEmpty(fragmentTag)
						&& TextUtils.equals(currentFragmentTag, fragmentTag)) {

				} else {
					currentFragment = new SettingFragment();
				}
				}
				break;

			case PAGE_KEYWORD:
				fragmentTag = KeywordFragment.FRAGMENT_TAG;
				Fragment keywordFragment = fragmentManager.findFragmentByTag(fragmentTag);
				if (keywordFragment != null) {
					currentFragment = (BaseFragment) keywordFragment;
					currentFragment.setBackHandled(showKeywordList);
					currentFragment.initViews();
				}
				else {
				if (!TextUtils.isEmpty(currentFragmentTag) && !TextUtils.isEmpty(fragmentTag)
						&& TextUtils.equals(currentFragmentTag, fragmentTag)) {
					if (currentFragment != null) {
						currentFragment.setBackHandled(showKeywordList);
						currentFragment.initViews();
					}
				} else {
					currentFragment = new KeywordFragment();
					currentFragment.setBackHandled(showKeywordList);
				}
				}
				break;

			// For -1 or an unknown id no new fragment is chosen. The held fragment is shown or
			// added again, and the stored tag becomes empty.
			default:
				break;
			}
			
			if (currentFragment != null) {
				if (currentFragment.isAdded()) {
					logError(TAG, "show");
					ft.show(currentFragment);
				} else {
					if (!TextUtils.isEmpty(currentFragmentTag) && !TextUtils.isEmpty(fragmentTag)) {
						if (!TextUtils.equals(currentFragmentTag, fragmentTag)) {
							logError(TAG, "replace");
							ft.replace(R.id.content, currentFragment);
						} else {
							logError(TAG, "show");
							ft.show(currentFragment);
						}
					} else {
						logError(TAG, "add");
						ft.add(R.id.content, currentFragment, fragmentTag);
					}
				}
				// commit throws once the activity state has been saved, so while paused
				// commitAllowingStateLoss is used instead.
				if (!paused) {
					ft.commit();
				}
				else {
					ft.commitAllowingStateLoss();
				}
			}
			currentFragmentTag = fragmentTag;
		} catch (IllegalStateException e) {
			logError(TAG, "IllegalStateException");
		}
	}

	/**
	 * Maps a row index to a category and sub-category label on the manager. When group "1" has no
	 * usable lists but group "2" does, the index reads group "2" directly and categoryGroupSize is
	 * 0. Otherwise rows below the group "1" count map to group "1" and the rest to group "2",
	 * offset by that count. Example: 3 + 2 lists, row 4 gives group "2" index 1. If no group
	 * qualifies, empty strings are set.
	 */
	private void updateCategoryGroupInfo(int position) {
		if (articlesManager == null || categories == null) {
			return;
		}

		logError(TAG, "getCategoryGroupInfo pos: " + position);
		ArrayList newArrivalGroups = articlesManager.getGroupList("1");
		ArrayList morningGroups = articlesManager.getGroupList("2");
		String category = "";
		String subCategory = "";
		boolean isEmptyListMorning;
		boolean isEmptyListNewArrival;
		String currentGroup = getCurrentGroupId();
		isEmptyListNewArrival = articlesManager.isEmptyCategory("1");
		isEmptyListMorning = articlesManager.isEmptyCategory("2");
		if ((newArrivalGroups == null || newArrivalGroups.size() == 0 || isEmptyListNewArrival)
				&& (morningGroups != null && morningGroups.size() > 0 && !isEmptyListMorning)) {
			logInfo(TAG, "isEmptyListNewArrival: " + isEmptyListNewArrival + "---> isEmptyListMorning: "
					+ isEmptyListMorning);

			if (!TextUtils.equals(currentGroup, "4") && !TextUtils.equals(currentGroup, "5")
					&& !TextUtils.equals(currentGroup, "3") && !TextUtils.equals(currentGroup, "6")) {
				// The row is stored in preferences only when no page group ("3" to "6") is
				// current, so opening a page keeps the last category row.
				PrefUtils.putInt(getApplicationContext(), "position action menu item selected", position);
			}

			if (morningGroups != null && morningGroups.size() > position && position >= 0)
				subCategory = ((ArticleGroup) morningGroups.get(position)).getLabel();

			categoryGroupSize = 0;
			articlesManager.setCategory("2");
			articlesManager.setSubCategory(subCategory);
		} else {
			if (newArrivalGroups != null)
				categoryGroupSize = newArrivalGroups.size();

			if (position >= 0 && position < categories.size()) {
				if (!TextUtils.equals(currentGroup, "4") && !TextUtils.equals(currentGroup, "5")
						&& !TextUtils.equals(currentGroup, "3") && !TextUtils.equals(currentGroup, "6")) {
					PrefUtils.putInt(getApplicationContext(), "position action menu item selected", position);
				}

				if (position < newArrivalGroups.size() && !isEmptyListNewArrival) {
					category = "1";
					ArticleGroup articleGroup = (ArticleGroup) newArrivalGroups.get(position);
					subCategory = articleGroup.getLabel();
				} else if (categories.size() > position && !isEmptyListMorning) {
					if (!isEmptyListNewArrival)
						position -= newArrivalGroups.size();
					category = "2";
					if (morningGroups != null && morningGroups.size() > position)
						subCategory = ((ArticleGroup) morningGroups.get(position)).getLabel();
				}
				articlesManager.setCategory(category);
				articlesManager.setSubCategory(subCategory);
			}
		}
	}

	/**
	 * Binds the panel, the refresh view, the cover and the four page buttons; each button gets
	 * both click and touch listeners. It then sizes the ad layout to getBannerHeight and starts
	 * the banner load. XLARGE screens get an initial banner scale of 250.
	 */
	private void initViews() {
		actionsContentView = (ActionsContentView) findViewById(R.id.actionsContentView);
		actionsContentView.setOnActionShowListener(this);
		pullRefreshView = (PullToRefreshView) findViewById(R.id.actions_pull_refresh_view);
		pullRefreshView.setOnHeaderRefreshListener(this);

		initCoverView();

		listView = (ListView) findViewById(R.id.actions_lv);

		clipButton = (ImageView) findViewById(R.id.action_menu_item_btn_clip);
		imageReaderButton = (ImageView) findViewById(R.id.action_menu_item_btn_image_view);
		keywordButton = (ImageView) findViewById(R.id.action_menu_item_btn_keyword);
		settingButton = (ImageView) findViewById(R.id.action_menu_item_btn_setting);
		clipButton.setOnClickListener(this);
		imageReaderButton.setOnClickListener(this);
		keywordButton.setOnClickListener(this);
		settingButton.setOnClickListener(this);

		gestureDetector = new GestureDetector(getApplicationContext(), new TopGestureListener(this));
		clipButton.setOnTouchListener(new TopTouchListener(this));
		imageReaderButton.setOnTouchListener(new TopTouchListener(this));
		keywordButton.setOnTouchListener(new TopTouchListener(this));
		settingButton.setOnTouchListener(new TopTouchListener(this));

		this.contentFrame = (FrameLayout)findViewById(R.id.content);
		this.adLayout = (LinearLayout)findViewById(R.id.advertising_sdk_ll);
		this.adLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				this.getBannerHeight()));
		this.adView = (AdView)this.findViewById(R.id.AdNormalBanner);

		this.adView.setDebugMode(AsahiShimbunApplication.debuggable);
		int screenLayout = getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		if (screenLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			this.adView.setInitialScale(250);
		}
		this.adView.load();
		this.adView.setBannerListener(this);
        // appMode is still -1 and the footer does not exist yet, so only the two buttons get the
        // enabled images here. loadContent repeats this call once the footer views are bound.
        this.updateActionMenuPageBackgroundAndText();
	}

	/**
	 * The cover starts hidden; setCoverVisible shows it while the panel is open. Its click and
	 * touch listeners are given this activity.
	 */
	private void initCoverView() {
		coverView = (FrameLayout) findViewById(R.id.action_content_fr_cover_disable);
		coverView.setOnClickListener(new TopRefreshClickListener(this));
		coverView.setOnTouchListener(new TopScrollTouchListener(this));
		coverView.setVisibility(View.GONE);
	}

	/**
	 * Inflates the footer once and binds its four rows. The footer is added only while the list
	 * has no footer, so repeated loadContent calls add it once.
	 */
	private void addCategoryFooter() {
		if (footerView == null) {
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			footerView = inflater.inflate(R.layout.action_menu_category_footer, null, false);
			if (footerView != null) {
				photoViewLayout = (LinearLayout) footerView.findViewById(R.id.action_menu_item_ll_photo_view);
				photoViewLayout.setOnClickListener(this);
				photoIcon = (ImageView) footerView.findViewById(R.id.action_menu_item_img_photo_view);
				photoText = (TextView) footerView.findViewById(R.id.action_menu_item_tv_photo_view);
				clipLayout = (LinearLayout) footerView.findViewById(R.id.action_menu_item_ll_clip);
				clipLayout.setOnClickListener(this);

				clipIcon = (ImageView) footerView.findViewById(R.id.action_menu_item_img_clip);
				clipText = (TextView) footerView.findViewById(R.id.action_menu_item_tv_clip);
				
				keywordLayout = (LinearLayout) footerView.findViewById(R.id.action_menu_item_ll_keyword);
				keywordLayout.setOnClickListener(this);
				settingLayout = (LinearLayout) footerView.findViewById(R.id.action_menu_item_ll_setting);
				settingLayout.setOnClickListener(this);
			}
		}
		if (listView != null && listView.getFooterViewsCount() == 0 && footerView != null) {
			logDebug(TAG, "add footer view");
			listView.addFooterView(footerView);
		}
	}

	/**
	 * Fresh-launch load in mode 7. Right after the request, the restored group id (null on a fresh
	 * launch) is set as the manager category.
	 */
	private void startLoading() {
		showWorkingProgress(R.string.common_working);
		if (articlesManager == null) {
			articlesManager = ArticleManager.getInstance(getApplicationContext());
		}
		articlesManager.load(7, articlesLoadListener, this);
		loadingData = true;
		articlesManager.setCategory(groupId);

	}

	/**
	 * Order matters. The footer is attached before the adapter is first set, since older ListView
	 * versions reject footers added after setAdapter. appMode is read before the page is adjusted
	 * and the row is found. Group info is pushed to the manager before the adapter reads
	 * categoryGroupSize.
	 */
	private void loadContent() {
		logError(TAG, "loadContent");

		addCategoryFooter();
		appMode = AsahiShimbunApplication.getUserState(getApplicationContext());
        this.updateActionMenuPageBackgroundAndText();
		adjustPageForAppMode();

		categorySelected = findCurrentPosition();

		updateCategoryGroupInfo(categorySelected);

		// The adapter is created once over the shared categories list; later calls only pass new
		// counts and redraw.
		if (categoryAdapter == null) {
			categoryAdapter = new ActionMenuAdapter(getApplicationContext(), categories, null, categoryGroupSize,
					articlesManager.isEmptyCategory("1"),
					articlesManager.isEmptyCategory("2"));
			categoryAdapter.setOnMenuItemSelectListener(this);
			listView.setAdapter(categoryAdapter);
		} else {

			categoryAdapter.update(categoryGroupSize, articlesManager.isEmptyCategory("1"),
					articlesManager.isEmptyCategory("2"));
			categoryAdapter.notifyDataSetChanged();
		}

		updateActionMenuSelection(-1);

		// Shows the page held in currentFragmentId, which adjustPageForAppMode may have just
		// changed.
		showFragment(currentFragmentId);

	}

	/**
	 * In mode 1 the clip and image reader pages are not available, so fall back to the first page.
	 */
	private void adjustPageForAppMode() {
		if (this.appMode == 1) {
			if (currentFragmentId == PAGE_ARTICLE || currentFragmentId == PAGE_IMAGE_READER) {
				currentFragmentId = PAGE_KEYWORD;
				if (articlesManager != null) {
					articlesManager.setCategory("1");
				}
			}
		}
	}

	/**
	 * reloadDataWhenResume uses this to avoid reloading while the page shows its own dialog.
	 */
	private boolean isFragmentBusy() {
		return (currentFragment != null && currentFragment.isDialogShowing());
	}

	/**
	 * Locks the panel until onLoadResult unlocks it. A pull on the panel's own refresh view (mode
	 * 1) always loads with 7. Other refresh views load 2, 1 or 4 for groups "2", "1" and "3", and
	 * 7 otherwise. The calling view becomes pullRefreshView, so onLoadResult resets that view's
	 * header.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView pullToRefreshView) {
		actionsContentView.setLock(true);

		int mode = 0;
		if (pullToRefreshView != null) {
			if (pullToRefreshView.getId() == R.id.actions_pull_refresh_view) {
				mode = 1;
			}
			pullRefreshView = pullToRefreshView;
		}

		if (articlesManager != null) {
			String category = getCurrentGroupId();
			if (TextUtils.equals(category, "2")
					&& mode == 0) {
				loadArticles(2);
			} else if (TextUtils.equals(category, "1")
					&& mode == 0) {
				loadArticles(1);
			} else if (TextUtils.equals(category, "3")
					&& mode == 0) {

				loadArticles(4);
			} else {
				loadArticles(7);
			}
		}

	}

	/**
	 * Routes the pull distance to one refresh view at a time. Movement from another view is
	 * ignored while the current header is visible; otherwise that view takes over.
	 */
	@Override
	public void onRefreshProgress(PullToRefreshView pullToRefreshView, int distance) {
		if (pullRefreshView == null || pullToRefreshView == null) {
			return;
		}
		if (pullRefreshView != pullToRefreshView && pullRefreshView.isHeaderVisible()) {
			logInfo(TAG, "return");
			return;
		}
		if (pullRefreshView != pullToRefreshView) {
			pullRefreshView = pullToRefreshView;
		}
		pullRefreshView.onPullMove(distance);
	}

	/**
	 * Reuses one Toast, cancelling it first if it is visible, and gives it a new view each time.
	 * The view is a centered white TextView on the bg_toast background with 20 px margins and
	 * 50/20 px padding.
	 */
	public final void showToast(CharSequence text) {

		if (toast == null) {
			toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_LONG);
		}
		if (toast.getView() != null && toast.getView().isShown()) {
			toast.cancel();
		}
		toast.setGravity(Gravity.CENTER, 0, 0);
		TextView displayText = new TextView(getApplicationContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.setMargins(20, 20, 20, 20);
		displayText.setLayoutParams(params);
		displayText.setPadding(50, 20, 50, 20);
		displayText.setTextColor(Color.WHITE);
		displayText.setText(text);
		displayText.setBackgroundResource(R.drawable.bg_toast);
		toast.setView(displayText);
		toast.show();

	}

	/**
	 * While the lock is held, the message is queued and shown after the current dialog is
	 * dismissed. Otherwise a new dialog is set up, so no buttons of an earlier one remain. While
	 * paused, the content is set and the lock taken, but showing waits for onResume.
	 */
	public final void showErrorDialog(String title, String message) {
		// Shared by all three show methods, so the lock check and the lock set below cannot
		// interleave between them.
		synchronized (dialogLock) {

			// A fresh dialog gets only an OK button with no listener.
			if (errorDialog == null || !dialogLock.get()) {
				errorDialog = new CustomDialog(this);
				errorDialog.setCanceledOnTouchOutside(false);
				errorDialog.setOnDismissListener(new TopDismissListener(this));
				errorDialog.setPositiveButton(getString(R.string.ok), null);
			} else {
				if (dialogLock.get()) {
					if (pendingMessages != null) {
						logError(TAG, "add message to queue");
						pendingMessages.add(new DialogMessage(title, message));
					}
					return;
				}
			}
			errorDialog.setTitle(title);
			errorDialog.setMessage(message);

			if (paused) {
				logError(TAG, "mIsShowDialogWhenResume = true");
				showDialogOnResume = true;
			} else {
				logError(TAG, "show error dialog");
				errorDialog.show();
			}
			dialogLock.set(true);
		}
	}

	/**
	 * Follows the same lock, queue and pause rules as showErrorDialog, but uses a scrollable
	 * message and one button. campaignShown is set in both cases. pre_campaign_show is cleared
	 * here when the dialog shows at once, or in onResume when it is deferred. A queued campaign
	 * comes back later as a plain error dialog.
	 */
	public final void showCampaignDialog(String title, String message, String buttonText, OnClickListener listener) {
		logError(TAG, "showDialogSingleButtonCampaign");
		synchronized (dialogLock) {
			if (errorDialog == null || !dialogLock.get()) {
				errorDialog = new CustomDialog(this);
				errorDialog.setCanceledOnTouchOutside(false);
				errorDialog.setOnDismissListener(new TopDismissListener(this));
			} else {
				if (dialogLock.get()) {
					if (pendingMessages != null) {
						logError(TAG, "add message to queue");
						pendingMessages.add(new DialogMessage(title, message));
					}
					return;
				}
			}
			errorDialog.setTitle(title);
			errorDialog.setScrollMessage(message);
			errorDialog.setSingleButton(buttonText, listener);
			if (paused) {
				showDialogOnResume = true;
				campaignShown = true;
			} else {
				logError(TAG, "show campaign dialog");
				errorDialog.show();
				campaignShown = true;
				if (PrefUtils.getBoolean(getApplicationContext(), "pre_campaign_show", false))
					PrefUtils.putBoolean(getApplicationContext(), "pre_campaign_show", false);
			}
			dialogLock.set(true);
		}
	}

	/**
	 * Two-button variant, and either listener may be null. A queued call keeps only its title and
	 * message, so the replay is a one-button showErrorDialog.
	 */
	public final void showErrorDialogWithButtons(String title, String message, String positiveBtnTxt,
			OnClickListener positiveListener, String negativeBtnTxt, OnClickListener negativeListener) {
		synchronized (dialogLock) {
			if (errorDialog == null || !dialogLock.get()) {
				errorDialog = new CustomDialog(this);
				errorDialog.setCanceledOnTouchOutside(false);
				errorDialog.setOnDismissListener(new TopDismissListener(this));
			} else {
				if (dialogLock.get()) {
					if (pendingMessages != null) {
						logError(TAG, "add message to queue");
						pendingMessages.add(new DialogMessage(title, message));
					}
					return;
				}
			}
			errorDialog.setTitle(title);
			errorDialog.setMessage(message);

			errorDialog.setNegativeButton(negativeBtnTxt, negativeListener);

			errorDialog.setPositiveButton(positiveBtnTxt, positiveListener);
			if (paused) {
				showDialogOnResume = true;
			} else {
				logError(TAG, "show error dialog");
				errorDialog.show();
			}
			dialogLock.set(true);
		}
	}

	/**
	 * Shows the non-cancelable working dialog, requests a load in the given mode and marks a load
	 * in flight until onLoadResult.
	 */
	public void loadArticles(int mode) {
		showWorkingProgress(R.string.common_working);
		if (articlesManager == null) {
			articlesManager = ArticleManager.getInstance(getApplicationContext());
		}
		articlesManager.load(mode, articlesLoadListener, this);
		loadingData = true;
	}

	boolean coverShowing = false;
	FrameLayout coverView = null;

	public void setCoverVisible(boolean show) {
		if (coverView != null) {
			if (show) {
				coverView.setVisibility(View.VISIBLE);
			} else
				coverView.setVisibility(View.GONE);
		}
	}

	/**
	 * Toggles the panel on click.
	 */
	private class RefreshClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (actionsContentView != null) {
				actionsContentView.toggleActions();
			}
		}
	}

	/**
	 * Back first dismisses any dialog, then closes an open panel. The default back runs only when
	 * the content is already shown.
	 */
	@Override
	public void onBackPressed() {
		if (resumed) {
			resumed = false;
		}
		if (errorDialog != null && errorDialog.isShowing()) {
			errorDialog.dismiss();
		}
		if (actionsContentView != null) {
			if (!actionsContentView.isContentShown()) {
				actionsContentView.showContent();
			} else {
				super.onBackPressed();
			}
		}
	}

	/**
	 * Shared handler for the four panel buttons and the four footer rows. A click is dropped when
	 * disableViewTemporarily returns false, and clicks while paused are ignored. An accepted click
	 * clears the row selection and the stored position. It then opens the page, or toggles the
	 * panel when that page's group is already current. In mode 1, photo view and clip open the
	 * register dialog instead, unless a dialog holds the lock.
	 */
	@Override
	public void onClick(View view) {
		if (view == null) {
			return;
		}
		synchronized (view) {
			if (!AsahiShimbunApplication.disableViewTemporarily(view)) {
				return;
			}
			if (!paused) {
				PrefUtils.putInt(getApplicationContext(), "position action menu item selected", -1);
				if (categoryAdapter != null) {
					categoryAdapter.notifyDataSetChanged();
				}
				categorySelected = -1;
				showKeywordList = false;
				updateActionMenuSelection(view.getId());
				String currentGroup = getCurrentGroupId();
				switch (view.getId()) {
				case R.id.action_menu_item_ll_photo_view:
				case R.id.action_menu_item_btn_image_view:
					logError(TAG, "button image reader click");
					if (appMode == 1) {
						if (!dialogLock.get())
							showRegisterDialog();
					} else {
						if (!TextUtils.equals(currentGroup, "3")) {
							openPage(PAGE_IMAGE_READER);
						} else {
							if (actionsContentView != null) {
								actionsContentView.toggleActions();
							}
						}
					}
					break;
				case R.id.action_menu_item_ll_clip:
				case R.id.action_menu_item_btn_clip:
					logError(TAG, "button clip click");
					if (appMode == 1) {
						if (!dialogLock.get())
							showRegisterDialog();
					} else {
						if (!TextUtils.equals(currentGroup, "4")) {
							openPage(PAGE_ARTICLE);
						} else {
							if (actionsContentView != null) {
								actionsContentView.toggleActions();
							}
						}
					}
					break;
				case R.id.action_menu_item_ll_keyword:
				case R.id.action_menu_item_btn_keyword:
					logError(TAG, "button keyword click");
					showKeywordList = true;
					if (!TextUtils.equals(currentGroup, "5")) {

						openPage(PAGE_KEYWORD);

					} else {
						if (actionsContentView != null) {
							actionsContentView.toggleActions();
						}
					}
					break;

				case R.id.action_menu_item_ll_setting:
				case R.id.action_menu_item_btn_setting:
					logError(TAG, "button setting click");
					if (!TextUtils.equals(currentGroup, "6"))
					{
						openPage(PAGE_SETTING);
					} else {
						if (actionsContentView != null) {
							actionsContentView.toggleActions();
						}
					}
					break;

				default:
					break;
				}
			}
		}

	}

	/**
	 * Set only by openPage; onMenuItemSelect compares the current group against it.
	 */
	private String previousGroupId;

	/**
	 * Group id restored from the bundle. getCurrentGroupId falls back to it while the manager has
	 * no category, and startLoading pushes it into the manager.
	 */
	private String groupId;

	private TaskClearReceiver taskReceiver;

	
	/**
	 * A fresh launch stamps a new task id in preferences and broadcasts CLEAR_TASK_FILTER. Any
	 * older instance then finds a different stored id in checkIsCurrentTask when it resumes. A
	 * restore reads the saved id back along with the saved fragment, page id, keyword flag, button
	 * bits and group id. Every path ends in startLoading, whose result builds the screen.
	 */
	@Override
	public void onCreate(Bundle bundle) {
		if (bundle == null) {
			taskId = System.currentTimeMillis();
			PrefUtils.putLong(getApplicationContext(), "id of the task", taskId);
			logDebug(TAG, "savedInstanceState == null: task id " + taskId);
		} else {
			taskId = bundle.getLong("id of the task");
			logDebug(TAG, "savedInstanceState != null: task id " + taskId);
		}
		if (bundle == null) {
			sendBroadcast(new Intent(CLEAR_TASK_FILTER));
		}
		registerTaskReceiver();
		AsahiShimbunApplication.initDebuggable(getApplicationContext());
		super.onCreate(bundle);
		logInfo(TAG, getClass().toString() + " : onCreate");
		setContentView(R.layout.activity_top);
		initViews();
		logDebug(TAG, "onCreate: " + bundle);
		if (bundle == null) {
			currentFragmentId = PAGE_KEYWORD;
			categorySelected = 0;
			showKeywordList = false;
			categoryOtherSelected.set(0);
			groupId = null;
		} else {
			currentFragmentId = bundle.getInt("current fragment id", -1);
			logError(TAG, "savedInstanceState != null --->mCurrentContentFragmentId: " + currentFragmentId);
			// The restored fragment becomes the held one. Its tag is rebuilt from the page id, so
			// the next showFragment hides or reuses it.
			if (currentFragment == null && getSupportFragmentManager() != null) {
				BaseFragment fragment = (BaseFragment) getSupportFragmentManager().getFragment(bundle,
						"current fragment before stop activity");
				if (fragment != null) {
					currentFragment = fragment;

					if (currentFragmentId != -1) {
						restoreCurrentFragmentTag();
					}
				}
			}
			showKeywordList = bundle.getBoolean("show list keyword");
			// The row is read from the preference that onMenuItemSelect, onClick and
			// updateCategoryGroupInfo keep current, not from the bundle.
			categorySelected = PrefUtils.getInt(getApplicationContext(), "position action menu item selected", 0);
			logInfo(TAG, "mCategorySelected: " + categorySelected);
			categoryOtherSelected.set(bundle.getInt("current category other selected"));
			logInfo(TAG, "mCategoryOtherSelected: " + categoryOtherSelected.get());
			groupId = bundle.getString("ex_group_id");
			logError(TAG, "get current group id: " + groupId);
		}
		startLoading();
		
	}

	/**
	 * Maps a page id to its fragment tag; PAGE_UNDEFINED and unknown ids leave the tag as it is.
	 */
	private void restoreCurrentFragmentTag() {
		if (this.currentFragmentId != PAGE_UNDEFINED) {
			switch (this.currentFragmentId) {
			case PAGE_ARTICLE:
				this.currentFragmentTag = ArticleFragment.FRAGMENT_TAG;
				break;
			case PAGE_IMAGE_READER:
				this.currentFragmentTag = ReadImageFragment.FRAGMENT_TAG;
				break;
			case PAGE_KEYWORD:
				this.currentFragmentTag = KeywordFragment.FRAGMENT_TAG;
				break;
			case PAGE_SETTING:
				this.currentFragmentTag = SettingFragment.FRAGMENT_TAG;
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Dismisses the progress dialog, drops the manager, toast and error dialog, hides and destroys
	 * the banner, and unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null) {
			dismissProgress();
			progressDialog = null;
		}
		if (articlesManager != null) {
			articlesManager = null;
		}

		toast = null;
		if (errorDialog != null) {
			errorDialog.dismiss();
			errorDialog = null;
		}
		logInfo(TAG, getClass().toString() + " : onDestroy");
		System.gc();
		System.runFinalization();

		hideAdViewLayout(true);

		if (adView != null) {
			logError(TAG, "onDestroy adview");
	        adView.destroyAd();
			adView = null;
		}
		if (this.taskReceiver != null) {
			this.unregisterReceiver(this.taskReceiver);
		}
	}

	/**
	 * While paused, showFragment commits allowing state loss, new dialogs wait for onResume and
	 * onClick ignores taps.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		logInfo(TAG, getClass().toString() + " : onPause");
		System.gc();
		System.runFinalization();
		paused = true;
		resumed = false;
	}

	/**
	 * The menu key toggles the panel; returning false keeps the options menu from opening.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (actionsContentView != null) {
			actionsContentView.toggleActions();
		}
		return false;
	}

	public boolean isLoadingData() {
		return loadingData;
	}

	/**
	 * Reloads with mode 7 only when no load is in flight, the manager is empty, no dialog holds
	 * the lock, the page shows no dialog and the setting group "6" is not current. When there is
	 * data, loadContent rebuilds the screen without loading if the user state has changed since it
	 * last ran.
	 */
	private void reloadDataWhenResume() {
		logError(TAG, "reloadDataWhenResume");
		if (!isLoadingData() && articlesManager != null && articlesManager.isEmpty()) {
			logError(TAG,
					"!isLoadingData() && mArticlesManager != null && mArticlesManager.isEmpty()");

			if (!dialogLock.get() && !isFragmentBusy()) {
				logError(TAG, "guide & dialog not showing");
				String currentGroup = getCurrentGroupId();
				if (!TextUtils.equals(currentGroup, "6")) {
					logInfo(TAG, "reloadDataWhenResume: " + currentGroup);
					loadArticles(7);
				}
			}
		} else {
			int mode = AsahiShimbunApplication.getUserState(getApplicationContext());
			if (appMode != mode) {
				loadContent();
			}
		}
	}

	/**
	 * A superseded instance finishes before anything else runs. Then the state flags are reset and
	 * a dialog deferred while paused is shown. Finally a stored load result is replayed, or the
	 * data is reloaded or redrawn through reloadDataWhenResume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		logInfo(TAG, getClass().toString() + " : onResume");
		if (!checkIsCurrentTask()) {
			return;
		}
		System.gc();
		System.runFinalization();

		paused = false;
		stopped = false;

		resumed = true;

		if (showDialogOnResume) {
			showDialogOnResume = false;
			if (errorDialog != null) {
				errorDialog.show();
				if (PrefUtils.getBoolean(getApplicationContext(), "pre_campaign_show", false)
						&& campaignShown) {
					PrefUtils.putBoolean(getApplicationContext(), "pre_campaign_show", false);
				}
			}
		}
		userLeaving = false;
		if (pendingResumeAction != null) {
			if (pendingResumeAction.get() >= 0) {
				onLoadResult(pendingResumeAction.get());
				pendingResumeAction.set(-1);
			} else {
				reloadDataWhenResume();
			}
		}
	}

	public static final String EX_WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY";
	private static final String EX_WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE";

	/**
	 * Writes the keys that onCreate reads back, and saves the manager category as ex_group_id when
	 * it is not empty. putFragment throws when the fragment is not attached to the manager; that
	 * case is logged and the remaining values are still saved.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			logError(TAG, "onSaveInstanceState");

			savedInstanceState.putString(EX_WORKAROUND_FOR_BUG_19917_KEY, EX_WORKAROUND_FOR_BUG_19917_VALUE);

			if (this.getSupportFragmentManager() != null && currentFragment != null) {
				try {
					this.getSupportFragmentManager().putFragment(savedInstanceState,
							"current fragment before stop activity", currentFragment);
				} catch (IllegalStateException e) {
					logError(TAG, "IllegalStateException");
				}
			}
			savedInstanceState.putInt("current fragment id", currentFragmentId);
			savedInstanceState.putBoolean("show list keyword", showKeywordList);
			logError(TAG, "category selected other: " + categoryOtherSelected.get());
			savedInstanceState.putInt("current category other selected", categoryOtherSelected.get());
			if (articlesManager != null && !TextUtils.isEmpty(articlesManager.getCategory())) {
				logError(TAG, "onSaveInstanceState: save current group: " + articlesManager.getCategory());
				savedInstanceState.putString("ex_group_id", articlesManager.getCategory());
			}
			savedInstanceState.putLong("id of the task", taskId);
		}
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * A toast that is still visible is cancelled when the activity stops.
	 */
	@Override
	protected void onStop() {
		logInfo(TAG, getClass().toString() + " : onStop");
		stopped = true;
		if (toast != null) {
			hideToast();
		}
		super.onStop();
	}

	/**
	 * Cleared again in onResume; startActivity sets the same flag.
	 */
	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		userLeaving = true;
	}

	/**
	 * Current group of the articles manager, or the restored group id when the manager has none.
	 */
	public String getCurrentGroupId() {
		String currentGroupId = "";
		if (articlesManager != null && !TextUtils.isEmpty(articlesManager.getCategory())) {
			currentGroupId = articlesManager.getCategory();
		} else if (!TextUtils.isEmpty(groupId)) {
			currentGroupId = groupId;
		}
		return currentGroupId;
	}

	/**
	 * Mode 1 switches the clip and photo buttons, the footer icons and the footer texts to
	 * disabled resources; other modes use the selector drawables. Views that are still null are
	 * skipped, which is the case for the footer views before addCategoryFooter runs.
	 */
	private void updateActionMenuPageBackgroundAndText() {
		
		boolean shouldNotStartFragmentImageReader;
		if (appMode == 1) {
			shouldNotStartFragmentImageReader = true;
		} else
			shouldNotStartFragmentImageReader = false;

		int photoIconResId = -1;
		int clipIconResId = -1;
		int imageReaderIconResId = -1;
		int clipIconId = -1;
		ColorStateList colorTextList = null;
		
		if (shouldNotStartFragmentImageReader) {
			clipIconId = R.drawable.btn_clip_disable;
			imageReaderIconResId = R.drawable.btn_photo_disable;
			photoIconResId = R.drawable.menu_icon_photo_disable;
			clipIconResId = R.drawable.menu_icon_clip_disable;
			colorTextList = getApplicationContext().getResources().getColorStateList(
					R.color.action_menu_item_article_disable_color);
		} else {
			clipIconId = R.drawable.d_action_menu_bg_btn_clip;
			imageReaderIconResId = R.drawable.d_action_menu_bg_btn_image_reader;
			photoIconResId = R.drawable.d_action_menu_bg_image_reader;
			clipIconResId = R.drawable.d_action_menu_bg_clip;
			colorTextList = getApplicationContext().getResources().getColorStateList(
					R.drawable.d_action_menu_item_category_color);
		}
		
		if (clipButton != null && clipIconId != -1) {
			clipButton.setImageResource(clipIconId);
		}

		if (imageReaderButton != null && imageReaderIconResId != -1) {
			imageReaderButton.setImageResource(imageReaderIconResId);
		}

		if (photoIcon != null && photoIconResId != -1) {
			photoIcon.setImageResource(photoIconResId);
		}

		if (clipIcon != null && clipIconResId != -1) {
			clipIcon.setImageResource(clipIconResId);
		}

		if (colorTextList != null) {
			if (photoText != null) {
				photoText.setTextColor(colorTextList);
			}

			if (clipText != null) {
				clipText.setTextColor(colorTextList);
			}
		}
	}
	/**
	 * The position is stored first in every case. A tap on the selected row while the group is
	 * unchanged since the last openPage only toggles the panel. Any other row clears the
	 * page-button bits, pushes its category into the manager and opens the keyword page.
	 */
	@Override
	public void onMenuItemSelect(int position) {
		PrefUtils.putInt(getApplicationContext(), "position action menu item selected", position);
		if (categoryAdapter != null) {
			categoryAdapter.notifyDataSetChanged();
		}
		if (categorySelected == position && TextUtils.equals(getCurrentGroupId(), previousGroupId)) {
			if (actionsContentView != null) {
				actionsContentView.toggleActions();
			}
		} else {
			categorySelected = position;
			showKeywordList = false;
			logDebug(TAG, "onActionMenuItemClick pos: " + position);
			updateCategoryGroupInfo(position);
			categoryOtherSelected.set(0);
			updateActionMenuSelection(-1);
			openPage(PAGE_KEYWORD);
		}
	}

	/**
	 * Hidden: the ad layout is gone and the content has no padding. Shown: the banner is shown and
	 * the content frame gets bottom padding equal to getBannerHeight, the height given to the ad
	 * layout in initViews, so the content ends above the banner.
	 */
	public void hideAdViewLayout(boolean hide) {
		logDebug(TAG, "hideAdViewLayout: " + hide);
		if (hide) {
			if (adLayout != null) {
				adLayout.setVisibility(View.GONE);
			}
			if (contentFrame != null)
				contentFrame.setPadding(0, 0, 0, 0);
		} else {
			if (adLayout != null) {
				adLayout.setVisibility(View.VISIBLE);
				if (adView != null)
		            adView.show();
			}
			if (contentFrame != null)
				contentFrame.setPadding(0, 0, 0, getBannerHeight());
		}

	}

	/**
	 * Marks the ad as loaded and reveals the banner unless group "3" or "6" is current;
	 * showFragment sets these two groups for the image reader and setting pages.
	 */
	@Override
	public void onBannerLoaded() {
		logDebug(TAG, "onAdLoaded");
		String currentGroupId = getCurrentGroupId();
		adLoaded = true;
		if (!TextUtils.equals(currentGroupId, "3") && !TextUtils.equals(currentGroupId, "6"))
			hideAdViewLayout(false);
	}

	/**
	 * A failed banner hides the ad layout and removes the content padding.
	 */
	@Override
	public void onBannerFailed() {
		logDebug(TAG, "onAdNothing");
		adLoaded = false;
		hideAdViewLayout(true);
	}

	public void showWorkingProgress(int id) {
		showProgress(id, null);
	}

	/**
	 * The page is told only when the panel is shown; hiding is not passed on.
	 */
	@Override
	public void onPanelMoved(boolean isShow) {
		if (currentFragment != null && isShow) {
			currentFragment.onActionsShown();
		}

	}

	/**
	 * Does nothing when no dialog exists. Clearing the reference makes the next showProgress build
	 * a new dialog.
	 */
	public void dismissProgress() {
		logInfo(TAG, getClass().toString() + " : dismissProgress");

		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Every activity launched from here counts as the user leaving, as with onUserLeaveHint;
	 * onResume clears the flag.
	 */
	@Override
	public void startActivity(Intent intent) {
		userLeaving = true;
		super.startActivity(intent);
	}

}
