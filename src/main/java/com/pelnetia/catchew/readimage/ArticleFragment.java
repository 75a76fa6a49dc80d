/*
 * Clip list built on ArticleListFragment. initViews loads the clip articles into an adapter
 * together with a parallel list of checked flags. The more button's menu is read when its dialog
 * is dismissed and decides whether to delete, switch check mode, or do nothing. After a change,
 * the removed articles go to a SaveTask and initViews rebuilds the list in the new mode.
 */
package com.pelnetia.catchew.readimage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.adapter.ArticleClipAdapter;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.customview.ArticleListClipMenuDialog;
import com.pelnetia.catchew.listener.ToggleListener;
import com.pelnetia.catchew.task.SaveTask;
import com.pelnetia.catchew.util.CommonUtils;

import java.util.ArrayList;

/**
 * The clip list (group "4"), newest first. The more button's menu switches to selecting rows,
 * deletes the selected rows, or deletes all clips.
 */
public class ArticleFragment extends ArticleListFragment implements ToggleListener,
        DialogInterface.OnDismissListener {
    public static final String FRAGMENT_TAG = ArticleFragment.class.getSimpleName();

    ArrayList articles = new ArrayList();
    /**
     * One Boolean per article at the same index. initViews rebuilds it as all false, so selections
     * never survive a rebuild.
     */
    final ArrayList checked = new ArrayList();
    boolean checkMode;
    ArticleListClipMenuDialog menuDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The title is bound before super.onActivityCreated, which calls initViews.
        titleBarView.bindTitleBar(this, 6, getString(R.string.d01_list_article_clip_title));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        if (topActivity == null || listView == null) {
            return;
        }
        ArticleManager manager = topActivity.getArticlesManager();
        manager.setCategory("4");
        ArrayList clips = manager.getClipArticles();
        // A null list from the manager becomes an empty one, so the adapter and the flag loop
        // always get a list.
        articles = clips != null ? clips : new ArrayList();
        checked.clear();
        for (int i = 0; i < articles.size(); i++) {
            checked.add(Boolean.FALSE);
        }
        ArticleClipAdapter clipAdapter = new ArticleClipAdapter(getActivity(), articles, null, checked, this);
        clipAdapter.setCheckMode(checkMode);
        showArticles(articles, clipAdapter);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        // In check mode, tapping a row does not open the detail screen.
        if (!checkMode) {
            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
            intent.putExtra("ex_article_position", position);
            startActivity(intent);
        }
    }

    /** More button: the clip menu. */
    @Override
    public void onMoreClick() {
        if (menuDialog == null) {
            menuDialog = new ArticleListClipMenuDialog(getActivity(), !checkMode);
            menuDialog.setOnDismissListener(this);
        }
        // The single dialog is reused, and reset passes it the current mode each time it opens.
        menuDialog.reset(!checkMode);
        menuDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ArticleManager manager = topActivity.getArticlesManager();
        ArrayList removed = new ArrayList();
        if (menuDialog.isDeleteAllSelected()) {
            // The articles are copied before clearClip, so the save task still receives every
            // removed one.
            removed.addAll(articles);
            manager.clearClip();
            checkMode = false;
        } else if (menuDialog.isSelectToDelete()) {
            // The first select-to-delete only turns check mode on; the second removes the rows
            // whose flags are true and turns it off. Example: flags [false, true, true] remove
            // articles 1 and 2.
            if (checkMode) {
                for (int i = 0; i < checked.size(); i++) {
                    if ((Boolean) checked.get(i)) {
                        removed.add(articles.get(i));
                    }
                }
                manager.removeAllFromClip(removed);
            }
            checkMode = !checkMode;
        } else {
            // Dismissing without either choice leaves the list as it is.
            return;
        }
        if (!removed.isEmpty()) {
            CommonUtils.executeTask(new SaveTask(getActivity().getApplicationContext(), removed, null), new Void[0]);
        }
        initViews();
    }

    @Override
    public void onChanged(boolean isOn) {
    }
}
