/*
 * Base for list pages. onCreateView routes the list's item and scroll callbacks to this fragment,
 * onActivityCreated calls the subclass's initViews, and initViews hands its data to showArticles.
 * showArticles replaces any earlier ImageUrlAdapter loader. The scroll callback keeps the loader's
 * range on the visible rows, and resume and pause start and stop the loader. Each thumbnail result
 * refreshes the whole list.
 */
package com.pelnetia.catchew.readimage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.adapter.BaseArticleAdapter;
import com.pelnetia.catchew.article.ImageUrlAdapter;
import com.pelnetia.catchew.article.ResultCallback;
import com.pelnetia.catchew.customview.TitleBarView;
import com.pelnetia.catchew.util.PrefUtils;

import java.util.ArrayList;

/**
 * A page of the top screen that lists articles, with their thumbnails loaded around the rows in
 * view while the thumbnail setting is on.
 */
public abstract class ArticleListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener, ResultCallback {
    ListView listView;
    BaseArticleAdapter adapter;
    /**
     * Null while the thumbnail setting is off; every use checks for null.
     */
    private ImageUrlAdapter loader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_article_list, container, false);
        titleBarView = (TitleBarView) v.findViewById(R.id.title_bar_fl);
        listView = (ListView) v.findViewById(R.id.fragment_article_list_lv);
        listView.setOnItemClickListener(this);
        listView.setOnScrollListener(this);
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
            // The ad area stays hidden while no ad has loaded.
            topActivity.hideAdViewLayout(!topActivity.adLoaded);
        }
        if (loader != null) {
            loader.start();
        }
    }

    @Override
    public void onPause() {
        if (loader != null) {
            // Stopping here and starting again in onResume keeps loading off while the page is not
            // in front.
            loader.stop();
        }
        super.onPause();
    }

    /** Shows the articles through the given adapter and starts loading their thumbnails. */
    void showArticles(ArrayList articles, BaseArticleAdapter listAdapter) {
        // The old loader is stopped and its memory released before a new one replaces it, so two
        // loaders never serve the same list.
        if (loader != null) {
            loader.stop();
            loader.releaseMemory();
        }
        loader = null;
        if (PrefUtils.getBoolean(getActivity(), "setting display thumbnail image", true)) {
            loader = new ImageUrlAdapter(getActivity().getApplicationContext(), this, articles, 30, -1, true);
        }
        adapter = listAdapter;
        // The adapter receives null as its data source when thumbnails are off.
        adapter.setDataSource(loader);
        listView.setAdapter(adapter);
        if (loader != null) {
            loader.start();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loader != null) {
            // Example: a first visible row of 10 with 8 rows shown gives the range 10 to 18.
            loader.setRange(firstVisibleItem, firstVisibleItem + visibleItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /** A thumbnail arrived. */
    @Override
    public void onResult(Object position) {
        if (adapter != null) {
            // Redraws every row, not only the position given.
            adapter.notifyDataSetChanged();
        }
    }
}
