package com.pelnetia.catchew.readimage;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.adapter.ArticleAdapter;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.model.ArticleGroup;

import java.util.ArrayList;

/**
 * The article list: the chosen category's articles (groups "1" and "2"), or, when opened from
 * the keyword button (back handled), the articles matching the saved keywords (group "5").
 */
public class KeywordFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    public static final String FRAGMENT_TAG = KeywordFragment.class.getSimpleName();

    ListView listView;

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
        String title;
        if (isBackHandled()) {
            manager.setCategory("5");
            title = getString(R.string.list_article_keyword_title);
        } else {
            ArticleGroup group = manager.getCurrentCategory();
            title = group != null ? group.getDetail() : "";
        }
        titleBarView.bindTitleBar(this, 2, title);
        ArrayList articles = manager.getCurrentArticles();
        listView.setAdapter(new ArticleAdapter(getActivity(), articles != null ? articles : new ArrayList(), null));
        topActivity.dismissProgress();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        intent.putExtra("ex_article_position", position);
        startActivity(intent);
    }
}
