/*
 * Holds the app's one article store and runs the loads that fill it. `startLoading` starts one
 * task for each requested group and records the group bits in `loadedFlags`. Each group listener
 * calls `onGroupReceived`, which ORs the arrived bit into `loadState`. When `loadState` equals
 * `loadedFlags`, the groups are merged into `store` and the screen listener and any widgets are
 * told. The first failure ends the round instead. The getters read sections, clips and keyword
 * matches from `store`, and the clip methods edit its pinned id list in place.
 */
package com.pelnetia.catchew.article;

import android.content.Context;
import android.text.TextUtils;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.AsahiShimbunApplication;
import com.pelnetia.catchew.listener.CompletionListener;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.model.SectionedArticles;
import com.pelnetia.catchew.model.SubscriptionManager;
import com.pelnetia.catchew.task.ArticleHttpRequest;
import com.pelnetia.catchew.task.ArticleLoadTask;
import com.pelnetia.catchew.task.FetchTask;
import com.pelnetia.catchew.task.OnResultListener;
import com.pelnetia.catchew.task.ServerConnectionTask;
import com.pelnetia.catchew.util.ArticleUtils;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.PrefUtils;
import com.pelnetia.catchew.widget.CommonWidget;
import com.pelnetia.catchew.widget.ConnectionState;
import com.pelnetia.catchew.widget.WidgetStore;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class ArticleManager {
    private ServerConnectionTask arrivalTask;
    private String category;
    private ServerConnectionTask morningTask;
    private OnResultListener arrivalCallback = new ArrivalGroupListener(this);
    /**
     * Only one screen listener is held at a time; `load`, `refresh` and `attach` each replace it,
     * and it is package visible so `ArticleLoadListener` can report to it.
     */
    OnPositionReadyListener listener;
    private OnResultListener readByImageCallback = new PriorityListener(this);
    private ServerConnectionTask readByImageTask;
    /**
     * Bits of the groups that have arrived in the current round; 8 after a failure and 0 when
     * idle. The object is also the lock for `loadedFlags` and the group fields.
     */
    private AtomicInteger loadState = new AtomicInteger(0);
    /**
     * Bits of the groups requested in the current round; 0 means no round is running.
     */
    private int loadedFlags;

    private Context context;
    private String subCategory;
    /**
     * Replaced as a whole when a round completes or a refresh arrives; null until the first data
     * is available.
     */
    SectionedArticles store;
    private HomeFeedData morningGroup;
    private HomeFeedData arrivalGroup;
    private HomeFeedData readByImageGroup;
    private CompletionListener callback;

    private OnResultListener morningCallback = new MorningGroupListener(this);
    private static ArticleManager instance;

    private ArticleManager(Context context) {
        this.context = context;
    }

    /**
     * The context passed on the first call is the one kept; contexts passed on later calls are
     * ignored.
     */
    public static ArticleManager getInstance(Context context) {
        if (instance == null) {
            LogUtils.logDebug("ArticlesManager", "**********create new instance*************");
            instance = new ArticleManager(context);
        }
        return instance;
    }

    /**
     * A group already in flight is not started again. For example, with `loadedFlags` at 1, a call
     * with 3 starts only the group for bit 2 and leaves `loadedFlags` at 3.
     */
    private void startLoading(int flagsToLoad) {
        // Mark each requested group that is not already being loaded
        boolean dataArrivalTask = false;
        boolean dataMorning = false;
        boolean dataBalance = false;
        synchronized (loadState) {
            if ((flagsToLoad & 1) == 1 && (loadedFlags & 1) != 1) {
                loadedFlags |= 1;
                dataArrivalTask = true;
            }
            if ((flagsToLoad & 2) == 2 && (loadedFlags & 2) != 2) {
                loadedFlags |= 2;
                dataMorning = true;
            }
            if ((flagsToLoad & 4) == 4 && (loadedFlags & 4) != 4) {
                loadedFlags |= 4;
                dataBalance = true;
            }

            // Start a load task for each newly marked group
            if (dataArrivalTask) {
                arrivalTask = new ArticleLoadTask(context, new ArticleHttpRequest(context, "1"), arrivalCallback);
                CommonUtils.executeTask(arrivalTask, new Void[0]);
                LogUtils.logError("ArticlesManager", "load arrival group");
            }
            if (dataMorning) {
                morningTask = new ArticleLoadTask(context, new ArticleHttpRequest(context, "2"), morningCallback);
                CommonUtils.executeTask(morningTask, new Void[0]);
                LogUtils.logError("ArticlesManager", "load morning group");
            }

            if (dataBalance) {
                readByImageTask = new ArticleLoadTask(context, new ArticleHttpRequest(context, "3"), readByImageCallback);
                CommonUtils.executeTask(readByImageTask, new Void[0]);
                LogUtils.logError("ArticlesManager", "load read by image group");
            }
        }
    }

    /**
     * `position` is the task's result code, where 0 means success. `itemGroup` is the bit of the
     * group that finished.
     */
    void onGroupReceived(int position, HomeFeedData data, int itemGroup) {
        LogUtils.logDebug("ArticlesManager", "Receive data of group: " + itemGroup);
        if (loadState != null) {
            synchronized (loadState) {
                // Results that arrive after a reset, for example from a round already ended by an
                // error, are dropped here.
                if (isIdle()) {
                    return;
                }
                // The first failing group ends the whole round, and the groups that already
                // arrived are discarded by the reset.
                if (position != 0) {
                    finishWithError(position);
                    return;
                }
                switch (itemGroup) {
                    case 1: {
                        loadState.set(loadState.get() | 1);
                        arrivalGroup = data;
                        break;
                    }
                    case 2: {
                        loadState.set(loadState.get() | 2);
                        morningGroup = data;
                        break;
                    }
                    case 4: {
                        loadState.set(loadState.get() | 4);
                        readByImageGroup = data;
                        break;
                    }
                }
                // Example: with flags 3 requested, group 1 arriving gives 1, which does not match,
                // and group 2 then gives 3, which completes the round.
                if (loadState.get() == loadedFlags) {
                    onLoadComplete();
                }
            }
        }
    }

    /**
     * Ends a failed round. It reports the error code to the screen and the error state to the
     * widgets, then resets so the next load starts clean.
     */
    private void finishWithError(int position) {
        loadState.set(8);
        // With no data in memory yet, the store is filled from `ItemRepository` so the screen
        // still has something to show after the error.
        if (store == null) {
            ItemRepository sharedStore = new ItemRepository();
            store = sharedStore.loadCollection(context);
        }
        if (listener != null) {
            listener.onPositionReady(position);
        }
        // `callback` is run and cleared only when at least one widget exists, so a
        // `loadWithCallback` caller is not called back otherwise.
        if (CommonWidget.hasAnyWidget(context)) {
            updateWidget();
            CommonWidget.resetAlarm(context);
            CommonWidget.updateAllWidgets(context, ConnectionState.Error,
                    callback);
            if (callback != null) {
                callback.onComplete();
                callback = null;
            }
        }
        reset();
    }

    /**
     * An empty keyword never matches, so keyword preferences left blank never select articles.
     * Both strings are lowercased with the Japanese locale before the substring test.
     */
    private boolean containsKeyword(String content, String keyword) {
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        return content.toLowerCase(Locale.JAPANESE).contains(keyword.toLowerCase(Locale.JAPANESE));
    }

    /**
     * Clearing `loadedFlags` makes `isIdle` true, and the next `startLoading` will request every
     * group again.
     */
    private void reset() {
        if (loadState != null) {
            loadState.set(0);
            loadedFlags = 0;
            arrivalGroup = null;
            morningGroup = null;
            readByImageGroup = null;
        }
    }

    /**
     * Gathers the id lists of every group into one list, in group order. An id that appears in
     * several groups is listed more than once.
     */
    private ArrayList collectArticleIds() {
        if (store == null) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<String>();
        ArrayList<ArticleGroup> subCategories = store.getAllArticles();
        if (subCategories != null) {
            for (ArticleGroup subCategory : subCategories) {
                ArrayList<String> groupIds = subCategory.getItems();
                if (groupIds != null) {
                    ids.addAll(groupIds);
                }
            }
            return ids;
        }
        return null;
    }

    private boolean isIdle() {
        if (loadState != null) {
            synchronized (loadState) {
                return loadedFlags <= 0;
            }
        }
        return true;
    }

    /**
     * Fills `WidgetStore.items` from the first group in section "1" that has any articles, and
     * saves that group's label as the widget category.
     */
    private void updateWidget() {
        if (instance != null) {
            ArrayList<ArticleGroup> categories = instance.getGroupList("1");
            // The shared list is created or emptied first, so when no group has articles the
            // widget gets an empty list rather than stale items.
            if (WidgetStore.items == null) {
                WidgetStore.items = new ArrayList<>();
            } else {
                WidgetStore.items.clear();
            }
            if (categories != null && categories.size() != 0) {
                LogUtils.logError("ArticlesManager",
                        "fillDataForWidget: Receive result categories: " + categories.size());
                for (ArticleGroup articleGroup : categories) {
                    ArrayList<Article> items = instance.getArticles(articleGroup.getLabel(), "1");
                    if (items != null) {
                        if (items.size() != 0) {
                            if (WidgetStore.items != null) {
                                WidgetStore.items.addAll(items);
                                PrefUtils.putString(context, "pre_widget_category_id", articleGroup.getLabel());
                                LogUtils.logError("ArticlesManager",
                                        "fillDataForWidget: Receive result articles: "
                                                + WidgetStore.items.size());
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the keys "1", "2" and "3" map to sections; any other key, and a missing store, return
     * null.
     */
    public ArrayList getGroupList(String category) {
        if (store == null) {
            return null;
        }
        if (TextUtils.equals(category, "1")) {
            return store.getSection1();
        } else if (TextUtils.equals(category, "2")) {
            return store.getSection2();
        } else if (TextUtils.equals(category, "3")) {
            return store.getSection3();
        }
        return null;
    }

    /**
     * For "4" and "5" categoryId is ignored and the result is never null, possibly empty. For
     * sections, null means the group label was not found; ids missing from the index are skipped
     * and order follows the group's id list.
     */
    public ArrayList getArticles(String categoryId, String category) {
        if (store == null) {
            return null;
        }
        ArrayList<Article> articles = new ArrayList<Article>();
        ArrayList<ArticleGroup> subCategories = null;
        if (TextUtils.equals(category, "1")) {
            subCategories = store.getSection1();
        } else if (TextUtils.equals(category, "2")) {
            subCategories = store.getSection2();
        } else if (TextUtils.equals(category, "3")) {
            subCategories = store.getSection3();
        } else if (TextUtils.equals(category, "4")) {
            ArrayList<Article> temp = getClipArticles();
            if (temp != null && temp.size() > 0) {
                articles.addAll(temp);
            }
            return articles;
        } else if (TextUtils.equals(category, "5")) {
            ArrayList<Article> temp = getKeywordArticles();
            if (temp != null && temp.size() > 0) {
                articles.addAll(temp);
            }
            return articles;
        }
        // Finds the first group whose label equals `categoryId`; an unknown section key leaves
        // `subCategories` null, so the result is null.
        ArrayList<String> ids = null;
        if (subCategories != null) {
            for (ArticleGroup group : subCategories) {
                if (TextUtils.equals(categoryId, group.getLabel())) {
                    ids = group.getItems();
                    break;
                }
            }
        }
        if (ids == null) {
            return null;
        } else {
            HashMap<String, Article> index = store.getArticleIndex();
            for (String id : ids) {
                Article item = index.get(id);
                if (item != null) {
                    articles.add(item);
                }
            }
            return articles;
        }
    }

    /**
     * Merges the arrived groups with the previous store through `DatabaseSyncer`, then notifies
     * the screen with 0 and the widgets with the connected state.
     */
    protected void onLoadComplete() {
        DatabaseSyncer syncer = new DatabaseSyncer(context, store, arrivalGroup, morningGroup,
                readByImageGroup, null);
        SectionedArticles data = syncer.sync();
        this.store = data;

        if (this.listener != null) {
            this.listener.onPositionReady(0);
            // The last-success time is saved only when a screen listener is attached, so a
            // widget-only load does not record it.
            PrefUtils.putLong(context, "LAST TIME UPDATE DATA SUCCESS", Calendar.getInstance().getTimeInMillis());
        }

        if (CommonWidget.hasAnyWidget(context)) {
            updateWidget();
            CommonWidget.resetAlarm(context);
            CommonWidget.updateAllWidgets(context, ConnectionState.Conneted,
                    callback);
            if (callback != null) {
                callback.onComplete();
                callback = null;
            }
        }
        // Runs after the notifications so no result can start a new round inside them.
        reset();
    }

    /**
     * The `SubscriptionManager` is set up on the context passed here, not on the one the singleton
     * keeps.
     */
    public void load(int flagsToLoad, OnPositionReadyListener listener, Context context) {
        LogUtils.logDebug("ArticlesManager", "start Load");
        this.listener = listener;
        startLoading(flagsToLoad);
        SubscriptionManager service = new SubscriptionManager(context);
        service.setUp();
    }

    /**
     * Unlike `load`, this bypasses the group flags and `onGroupReceived`, and the fetched data
     * replaces `store` directly.
     */
    public void refresh(OnPositionReadyListener listener) {
        this.listener = listener;
        FetchTask task = new FetchTask(context, new ArticleLoadListener(this));
        CommonUtils.executeTask(task, new Void[0]);
    }

    /**
     * Loads only the arrival group. `c` is called only if a widget exists when the round ends.
     */
    public void loadWithCallback(CompletionListener c) {
        this.callback = c;
        startLoading(1);
    }

    /**
     * Removes the first pinned id equal to the article's label. The article's url and time are
     * cleared even when its id is not pinned.
     */
    public void removeFromClip(Article item) {
        if (item == null || store == null) {
            return;
        }
        ArrayList<String> ids = store.getPinned();
        if (ids == null) {
            return;
        }
        item.setUrl("");
        item.setPublishedAt(0);
        for (int i = 0; i < ids.size(); i++) {
            String id = ids.get(i);
            if (TextUtils.equals(item.getLabel(), id)) {
                ids.remove(i);
                return;
            }
        }
    }

    public void removeAllFromClip(ArrayList items) {
        if (items == null || items.size() == 0) {
            return;
        }

        if (store == null) {
            return;
        }

        for (Object temp : items) {
            removeFromClip((Article) temp);
        }
    }

    /**
     * Pins the article at the front of the list so the newest comes first. It returns false with
     * no change once 30 ids are pinned; it does not check whether the label is already pinned.
     */
    public boolean addToClip(Article item, String url) {
        if (item == null || store == null) {
            return false;
        }
        ArrayList<String> ids = store.getPinned();
        if (ids == null) {
            ids = new ArrayList<String>();
            store.setPinned(ids);
        }
        if (ids.size() < 30) {
            item.setUrl(url);
            item.setPublishedAt(System.currentTimeMillis());
            ids.add(0, item.getLabel());
            return true;
        }
        return false;
    }

    /**
     * Uses the category and subcategory last set through the setters; for a section key,
     * `subCategory` selects the group.
     */
    public ArrayList getCurrentArticles() {
        String cat = category;
        String subCat = subCategory;
        if (TextUtils.equals(cat, "4")) {
            // clip
            return getClipArticles();
        } else if (TextUtils.equals(cat, "5")) {
            // Keyword
            return getKeywordArticles();
        } else {
            return getArticles(subCat, cat);
        }
    }

    /**
     * Registers the screen that is to hear of later loads, as load and refresh do.
     */
    public void attach(OnPositionReadyListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only if it is still the one given, so a screen that has already been
     * replaced cannot unregister its replacement.
     */
    public void removeListener(OnPositionReadyListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    /**
     * Marks the article read once and lowers the unread count of every group whose id list
     * contains it. An already read article is skipped, so counts are not lowered twice.
     */
    public void markAsRead(Article item) {
        if (item == null || item.isRead()) {
            return;
        }
        String id = item.getLabel();
        item.setRead(true);
        ArrayList<ArticleGroup> subCategories = store.getAllArticles();
        if (subCategories != null) {
            for (ArticleGroup category : subCategories) {
                ArrayList<String> ids = category.getItems();
                if (ids != null && ids.contains(id)) {
                    category.setUnreadCount(category.getUnreadCount() - 1);
                }
            }
        }
    }

    public void setSubCategory(String s) {
        this.subCategory = s;
    }

    /**
     * Returns articles in pinned order. The index lookup is added as is, so a pinned id missing
     * from the index gives a null entry; with no pins the result is null, not empty.
     */
    public ArrayList getClipArticles() {
        if (store == null) {
            return null;
        }

        ArrayList<String> ids = store.getPinned();

        if (ids != null && ids.size() != 0) {
            ArrayList<Article> items = new ArrayList<>();
            HashMap<String, Article> index = store.getArticleIndex();
            for (String id : ids) {
                items.add(index.get(id));
            }

            return items;
        }
        return null;
    }

    public void setCategory(String s) {
        this.category = s;
    }

    /**
     * Clears the url and time of each pinned article found in the index, then empties the pinned
     * list in place.
     */
    public void clearClip() {
        if (store == null) {
            return;
        }

        ArrayList<String> ids = store.getPinned();
        HashMap<String, Article> index = store.getArticleIndex();

        if (ids == null || index == null) {
            return;
        }
        for (String id : ids) {
            Article item = index.get(id);
            if (item != null) {
                item.setUrl("");
                item.setPublishedAt(0);
            }
        }
        ids.clear();
    }

    /**
     * True when there is no store, the key is empty, the section has no groups, or none of its
     * groups resolve to any article.
     */
    public boolean isEmptyCategory(String category) {
        if (store == null || TextUtils.isEmpty(category)) {
            return true;
        }

        ArrayList<ArticleGroup> subCategories = getGroupList(category);
        ArrayList<Article> articles = new ArrayList<Article>();
        if (subCategories == null || subCategories.size() == 0) {
            return true;
        }

        for (ArticleGroup subCategory : subCategories) {
            ArrayList<Article> temp = getArticles(subCategory.getLabel(), category);
            if (temp != null && temp.size() > 0) {
                articles.addAll(temp);
            }
        }

        if (articles == null || articles.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null when no keyword is set or no ids are available. Otherwise it scans all group
     * ids in order and keeps each article whose text matches any of the three keywords.
     */
    public ArrayList getKeywordArticles() {
        String keyword1 = PrefUtils.getString(context, "pre_setting_word1", "");
        String keyword2 = PrefUtils.getString(context, "pre_setting_word2", "");
        String keyword3 = PrefUtils.getString(context, "pre_setting_word3", "");

        if (store == null || (TextUtils.isEmpty(keyword1) && TextUtils.isEmpty(keyword2) &&
                TextUtils.isEmpty(keyword3))) {
            return null;
        }

        ArrayList<Article> items = new ArrayList<Article>();
        ArrayList<String> ids = collectArticleIds();
        HashMap<String, Article> map = store.getArticleIndex();
        if (map == null || ids == null) {
            return null;
        }
        int type = AsahiShimbunApplication.getUserState(context);

        for (String id : ids) {
            Article item = map.get(id);
            // Articles with no detail text are never matched, even if their title would match.
            if (item == null || TextUtils.isEmpty(item.getDetail())) {
                continue;
            } else {
                String target = item.getDetail();
                if (!TextUtils.isEmpty(item.getTitle())) {
                    target += '\n' + item.getTitle();
                }
                // The article type is searched too, except when the user state is 1.
                if (type != 1 && !TextUtils.isEmpty(item.getArticleType())) {
                    target += '\n' + item.getArticleType();
                }
                // The `containsId` check keeps an article that is listed in several groups from
                // being added twice.
                if ((containsKeyword(target, keyword1) || containsKeyword(target, keyword2) || containsKeyword
                        (target, keyword3))
                        && !ArticleUtils.containsId(items, item.getLabel())) {
                    items.add(item);
                }
            }
        }

        return items;
    }

    /**
     * For "4" and "5" a new group is built each call with the clip or keyword title. Otherwise the
     * group whose label equals `subCategory` is returned; with no early exit, the last match wins.
     */
    private ArticleGroup category() {
        if (TextUtils.equals(category, "4") ||
                TextUtils.equals(category, "5")) {
            ArticleGroup subCategory = new ArticleGroup();
            subCategory.setName(category);
            subCategory.setDetail(TextUtils.equals(category, "4") ? context.getString
                    (R.string.d01_list_article_clip_title) : context.getString(R
                    .string.list_article_keyword_title));
            return subCategory;
        }
        ArrayList<ArticleGroup> subCategories = getGroupList(category);
        ArticleGroup result = null;
        if (subCategories != null) {
            for (ArticleGroup sub : subCategories) {
                if (TextUtils.equals(sub.getLabel(), subCategory)) {
                    result = sub;
                }
            }
        }
        return result;
    }

    public String getCurrentCategoryTitle() {
        ArticleGroup sub = category();
        return sub != null ? sub.getDetail() : null;
    }

    public ArticleGroup getCurrentCategory() {
        return category();
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getCategory() {
        return category;
    }

    /**
     * With data present, emptiness means `hasNoUnread` on the store, not a lack of articles.
     */
    public boolean isEmpty() {
        if (store == null) {
            return true;
        }
        return store.hasNoUnread();
    }
}
