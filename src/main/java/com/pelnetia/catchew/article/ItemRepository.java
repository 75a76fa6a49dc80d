/*
 * Builds a SectionedArticles from three database tables read through DAOs sharing one
 * DatabaseManager. Articles are indexed into a map; the CategoryDao list is split into three
 * sections by group name; each Section in the ArticleOwnerDao list is paired with the indexed
 * article matching its section name, and the article IDs become the pinned list. It returns null
 * when there are no articles.
 */
package com.pelnetia.catchew.article;

import android.content.Context;
import android.text.TextUtils;

import com.pelnetia.catchew.database.ArticleDao;
import com.pelnetia.catchew.database.ArticleOwnerDao;
import com.pelnetia.catchew.database.CategoryDao;
import com.pelnetia.catchew.database.DatabaseManager;
import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.ArticleGroup;
import com.pelnetia.catchew.model.Section;
import com.pelnetia.catchew.model.SectionedArticles;
import com.pelnetia.catchew.util.ArticleUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ItemRepository {
    /**
     * Keeps groups whose name is exactly "1", "2" or "3", in input order, and drops the rest; each
     * section is set even when it is empty.
     */
    private void classifyItems(ArrayList articleOwners, SectionedArticles sectionedArticles) {
        ArrayList mSection1 = new ArrayList();
        ArrayList mSection2 = new ArrayList();
        ArrayList mSection3 = new ArrayList();

        for (Iterator<ArticleGroup> i = articleOwners.iterator();i.hasNext();) {
            ArticleGroup group = i.next();

            if (TextUtils.equals(group.getName(), "1")) {
                mSection1.add(group);
            } else if (TextUtils.equals(group.getName(), "2")) {
                mSection2.add(group);
            } else if (TextUtils.equals(group.getName(), "3")) {
                mSection3.add(group);
            }
        }

        sectionedArticles.setSection1(mSection1);
        sectionedArticles.setSection2(mSection2);
        sectionedArticles.setSection3(mSection3);
    }

    /**
     * Adds each Section with the indexed article whose key equals its section name, passing null
     * when there is no match. Returns silently if either argument or the index is null.
     */
    private void attachExtras(ArrayList categories, SectionedArticles sectionedArticles) {
        if (categories == null || sectionedArticles == null) {
            return;
        }
        if (sectionedArticles.getArticleIndex() == null) {
            return;
        }
        HashMap articleIndex = sectionedArticles.getArticleIndex();

        for (Iterator<Section> i = categories.iterator();i.hasNext();) {
            Section category = i.next();
            sectionedArticles.addArticle(category, (Article) articleIndex.get(category.getSectionName()));
        }
    }

    public SectionedArticles loadCollection(Context context) {
        SectionedArticles sectionedArticles = new SectionedArticles();
        DatabaseManager manager = DatabaseManager.getInstance(context);
        ArticleDao image_dao = new ArticleDao();
        ArrayList articles = image_dao.loadAll(manager);
        // Returns null instead of an empty result, so callers must check for null.
        if (articles == null || articles.size() == 0) {
            return null;
        }
        ArticleOwnerDao articleOwners_dao = new ArticleOwnerDao();
        ArrayList articleOwners = articleOwners_dao.loadAll(manager);
        CategoryDao category_dao = new CategoryDao();
        ArrayList categories = category_dao.loadAll(manager);
        // The index must be set before attachExtras, which returns early when getArticleIndex is
        // null.
        sectionedArticles.setArticleIndex(ArticleUtils.toMap(articles));
        classifyItems(categories, sectionedArticles);
        attachExtras(articleOwners, sectionedArticles);
        sectionedArticles.setPinned(ArticleUtils.extractIds(articles));
        return sectionedArticles;
    }
}
