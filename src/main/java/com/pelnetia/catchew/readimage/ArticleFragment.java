package com.pelnetia.catchew.readimage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.adapter.ArticleClipAdapter;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.customview.ArticleListClipMenuDialog;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.listener.ToggleListener;
import com.pelnetia.catchew.task.SaveTask;
import com.pelnetia.catchew.util.CommonUtils;

import java.util.ArrayList;

/**
 * The clip list (group "4"), newest first. The more button's menu switches to selecting rows,
 * deletes the selected rows, or deletes all clips.
 */
public class ArticleFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        ToggleListener, DialogInterface.OnDismissListener {
    public static final String FRAGMENT_TAG = ArticleFragment.class.getSimpleName();

    ListView listView;
    ArrayList articles = new ArrayList();
    final ArrayList checked = new ArrayList();
    boolean checkMode;
    ArticleClipAdapter adapter;
    ArticleListClipMenuDialog menuDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article_list, container, false);
        titleBarView = (TitleBarView) v.findViewById(R.id.title_bar_fl);
        listView = (ListView) v.findViewById(R.id.fragment_article_list_lv);
        listView.setOnItemClickListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        titleBarView.bindTitleBar(this, 6, getString(R.string.d01_list_article_clip_title));
        initViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (topActivity != null) {
            topActivity.hideAdViewLayout(!topActivity.adLoaded);
        }
    }

    @Override
    public void initViews() {
        if (topActivity == null || listView == null) {
            return;
        }
        ArticleManager manager = topActivity.getArticlesManager();
        manager.setCategory("4");
        ArrayList clips = manager.getClipArticles();
        articles = clips != null ? clips : new ArrayList();
        checked.clear();
        for (int i = 0; i < articles.size(); i++) {
            checked.add(Boolean.FALSE);
        }
        adapter = new ArticleClipAdapter(getActivity(), articles, null, checked, this);
        adapter.setCheckMode(checkMode);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (!checkMode) {
            Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
            intent.putExtra("ex_article_position", position);
            startActivity(intent);
        }
    }

    /** More button: the clip menu. */
    @Override
    public void onFail() {
        if (menuDialog == null) {
            menuDialog = new ArticleListClipMenuDialog(getActivity(), !checkMode);
            menuDialog.setOnDismissListener(this);
        }
        menuDialog.reset(!checkMode);
        menuDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        ArticleManager manager = topActivity.getArticlesManager();
        ArrayList removed = new ArrayList();
        if (menuDialog.isDeleteAllSelected()) {
            removed.addAll(articles);
            manager.clearClip();
            checkMode = false;
        } else if (menuDialog.isSelectToDelete()) {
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
