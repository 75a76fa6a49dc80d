/*
 * Article list whose initViews takes the category, title and articles from the activity's
 * ArticleManager and shows them through ArticleAdapter. Tapping a row opens the detail screen at
 * that row's position.
 */
package com.pelnetia.catchew.readimage;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.activity.ArticleDetailActivity;
import com.pelnetia.catchew.adapter.ArticleAdapter;
import com.pelnetia.catchew.article.ArticleManager;
import com.pelnetia.catchew.model.ArticleGroup;

import java.util.ArrayList;

/**
 * The article list: the chosen category's articles (groups "1" and "2"), or, when opened from
 * the keyword button (back handled), the articles matching the saved keywords (group "5").
 */
public class KeywordFragment extends ArticleListFragment {
    public static final String FRAGMENT_TAG = KeywordFragment.class.getSimpleName();

    @Override
    public void initViews() {
        if (topActivity == null || listView == null) {
            return;
        }
        ArticleManager manager = topActivity.getArticlesManager();
        String title;
        if (isBackHandled()) {
            // The category is set before getCurrentArticles, so that call returns the keyword
            // group's articles.
            manager.setCategory("5");
            title = getString(R.string.list_article_keyword_title);
        } else {
            ArticleGroup group = manager.getCurrentCategory();
            // With no current category the title is empty.
            title = group != null ? group.getDetail() : "";
        }
        titleBarView.bindTitleBar(this, 2, title);
        ArrayList articles = manager.getCurrentArticles();
        if (articles == null) {
            articles = new ArrayList();
        }
        showArticles(articles, new ArticleAdapter(getActivity(), articles, null));
        // The progress indicator closes only after the list is in place.
        topActivity.dismissProgress();
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        intent.putExtra("ex_article_position", position);
        startActivity(intent);
    }
}
