/*
 * Adds an image loader, which subclasses read as dataSource, to the article list adapter. The
 * loader is set at construction, can be replaced with setDataSource and can be null.
 */
package com.pelnetia.catchew.adapter;

import android.content.Context;

import com.pelnetia.catchew.article.AbstractImageLoader;

import java.util.ArrayList;

public abstract class BaseArticleAdapter  extends ArticleListAdapter{

    protected AbstractImageLoader dataSource = null;

    public BaseArticleAdapter(Context context, ArrayList data,AbstractImageLoader dataSource) {
        super(context, data);
        this.dataSource = dataSource;
    }

    public void setDataSource(AbstractImageLoader dataSource) {
        this.dataSource = dataSource;
    }    
}
