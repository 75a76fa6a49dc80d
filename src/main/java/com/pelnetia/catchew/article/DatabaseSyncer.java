/*
 * Merges freshly fetched home-feed groups with the articles already held, taken either from the
 * previous SectionedArticles or from the article table, and writes the result back to the
 * database. The constructor stores up to three HomeFeedData groups. When all three are present,
 * sync() calls syncAll; otherwise it calls syncGroup once per present group, in the order 1, 2, 3,
 * and each call builds on the previousGroup that the last one left. Both paths key articles by
 * label and carry stored url, publish time and read state onto the fetched copies. They delete
 * cached images that are no longer referenced, build ArticleGroup categories through
 * extractCategories, then replace the category, owner and article rows.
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
import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.model.Section;
import com.pelnetia.catchew.model.SectionedArticles;
import com.pelnetia.catchew.task.OnResultListener;
import com.pelnetia.catchew.util.ArticleUtils;
import com.pelnetia.catchew.util.ImageUtils;
import com.pelnetia.catchew.util.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class DatabaseSyncer {
    private DatabaseManager database;
    private HomeFeedData group1;
    private HomeFeedData group2;
    private HomeFeedData group3;
    private Context context;
    /**
     * Holds the caller's earlier state, and after a sync the latest result. When present, its
     * article index replaces a database read as the source of stored articles.
     */
    private SectionedArticles previousGroup;

    public DatabaseSyncer(Context context, SectionedArticles previousGroup, HomeFeedData group1, HomeFeedData group2, HomeFeedData group3, OnResultListener onResultListener) {
        this.context = context;
        this.previousGroup = previousGroup;
        this.group1 = group1;
        this.group2 = group2;
        this.group3 = group3;
        this.database = DatabaseManager.getInstance(this.context);
    }

    /**
     * Merges one fetched group into the stored articles, touching membership only for sectionName,
     * so stored articles that belong to other groups keep those flags. Returns null only when
     * fetchedGroup is null.
     */
    private SectionedArticles syncGroup(String sectionName, HomeFeedData fetchedGroup) {
        if (fetchedGroup == null) {
            return null;
        }

        SectionedArticles data;
        ArrayList<Article> saved;

        // With an earlier result, its article index is the stored set and pinned is not reset
        // here. Without one, the stored set is read from the database and its ids become the
        // pinned set.
        if (this.previousGroup != null) {
            data = new SectionedArticles(this.previousGroup);
            saved = ArticleUtils.toList(data.getArticleIndex());
        } else {
            data = new SectionedArticles();
            saved = new ArticleDao().loadAll(database);
            data.setPinned(ArticleUtils.extractIds(saved));
        }

        // collect all articles
        HashMap<String, Article> articleIndex = new HashMap<>();
        // featured ones of the fetched group
        ArrayList<Article> tempList = fetchedGroup.getFeatured();
        // Keyed by label, so for a duplicate label the last fetched entry wins. Matches are
        // removed below, so the map ends up holding only articles that were not stored before.
        HashMap<String, Article> featuredMap = new HashMap<>();

        for (Article item : tempList) {
            featuredMap.put(item.getLabel(), item);
        }

        if (saved != null && saved.size() > 0) {
            for (Article item : saved) {
                String key = item.getLabel();
                Article fetchedItem = featuredMap.get(key);

                if (fetchedItem == null) {
                    item.setSectionFlag(sectionName, false);

                    // A stored article missing from this fetch loses only this section's flag. It
                    // is dropped, and the cached image named by its subtitle is deleted, only when
                    // it has no url and is in no other section; otherwise it is kept unchanged.
                    if (TextUtils.isEmpty(item.getUrl()) && !item.isInAnySection()) {
                        String oldImageName = item.getSubtitle();

                        if (!TextUtils.isEmpty(oldImageName)) {
                            ImageUtils.deleteCachePrivateImage(this.context, oldImageName);
                        }
                    } else {
                        articleIndex.put(key, item);
                    }
                } else {
                    featuredMap.remove(key);
                    // found, copy stored data such as url, publish time, etc... to the fetched article
                    copyFields(item, fetchedItem);
                    // Set after copyFields, which overwrote all three flags with the stored
                    // values, so this section ends up flagged true.
                    fetchedItem.setSectionFlag(sectionName, true);
                    articleIndex.put(key, fetchedItem);
                }
            }
        }

        // New articles go in with whatever flags the fetched objects carry; no section flag is set
        // on them here.
        articleIndex.putAll(featuredMap);

        // build the categories of this group from its top stories and latest sections
        ArrayList<String> topStories = fetchedGroup.getTopStories();
        ArrayList<Section> latest = fetchedGroup.getLatest();
        // extractCategories removes from latest each section whose article is missing or not
        // flagged for this group, so the owner rows saved below cover only the kept sections.
        ArrayList<ArticleGroup> groupCategories = extractCategories(topStories, latest, articleIndex, sectionName);
        data.setArticleIndex(articleIndex);
        data.setSection(sectionName, groupCategories);

        // update database
        CategoryDao categoryDao = new CategoryDao();
        // Category and owner rows are replaced for this group only. The article table, in
        // contrast, is cleared entirely, because articleIndex holds every stored article, not just
        // this group's.
        categoryDao.deleteByGroupId(database, sectionName);
        categoryDao.insertAll(database, groupCategories);

        ArticleOwnerDao articleOwnerDao = new ArticleOwnerDao();
        articleOwnerDao.deleteByGroupId(database, sectionName);
        articleOwnerDao.insertAll(database, latest);

        // replace all stored articles with the merged ones
        ArrayList<Article> featuredToSave = ArticleUtils.toList(articleIndex);
        ArticleDao articleDao = new ArticleDao();
        articleDao.deleteAll(database);
        articleDao.insertAll(database, featuredToSave);

        return data;
    }

    /**
     * Builds one ArticleGroup per top story, labelled by its position, then attaches each section
     * of latest to the top story whose index equals its numeric section id, passing along the
     * article's read state. Returns null when there are no sections or no articles. Mutates latest
     * in place.
     */
    private ArrayList<ArticleGroup> extractCategories(ArrayList<String> topStories, ArrayList<Section> latest, HashMap<String, Article> articleIndex, String group) {
        // abort if there are no sections or no articles
        if (latest == null || latest.size() == 0 || articleIndex == null || articleIndex.size() == 0) {
            return null;
        }

        LogUtils.logDebug("SynDataToDatabase", "[extractDataToEachCategoriesOfGroup]: + " + group);
        ArrayList<ArticleGroup> finalResult = new ArrayList();

        // process top stories: generate a basic category for each top story
        int counter = 0;
        // Top stories [a, b] give groups labelled "0" and "1", each with its detail set to the
        // story and its name set to the group id.
        for (String item : topStories) {
            ArticleGroup stories = new ArticleGroup();
            stories.setLabel("" + counter);
            stories.setDetail(item);
            stories.setName(group);
            finalResult.add(stories);
            counter++;
        }

        // assign to top stories, dropping sections whose article is not in this group
        for (int i = 0; i < latest.size(); i++) {
            // Removing at i and then stepping i back keeps the next element from being skipped.
            // For example, with [A, B, C] and B dropped at i = 1, i returns to 0, the loop
            // advances to 1, and C is checked.
            Section item = latest.get(i);
            Article article = articleIndex.get(item.getSectionName());

            if (article == null || !article.isInSection(group)) {
                latest.remove(i);
                i--;
            } else {
                // Integer.parseInt throws NumberFormatException for a non-numeric id. An id at or
                // beyond the number of top stories, such as 3 with two stories, is skipped.
                int key = Integer.parseInt(item.getSectionId());

                if (finalResult.size() > key) {
                    ArticleGroup stories = finalResult.get(key);
                    stories.addItem(item.getSectionName(), article.isRead());
                }
            }
        }

        return finalResult;
    }

    /**
     * Carries stored state (publish time, url, all three section flags and the read flag) onto the
     * fetched replacement; does nothing if either article is null. The cached image named by the
     * stored subtitle is deleted when the fetched subtitle differs from it.
     */
    private void copyFields(Article fromArticle, Article toArticle) {
        if (fromArticle == null || toArticle == null) {
            return;
        }

        toArticle.setPublishedAt(fromArticle.getPublishedAt());
        toArticle.setUrl(fromArticle.getUrl());
        toArticle.setInSection2(fromArticle.isInSection2());
        toArticle.setInSection1(fromArticle.isInSection1());
        toArticle.setInSection3(fromArticle.isInSection3());
        toArticle.setRead(fromArticle.isRead());

        if (!TextUtils.isEmpty(fromArticle.getSubtitle()) && !TextUtils.equals(fromArticle.getSubtitle(), toArticle.getSubtitle())) {
            ImageUtils.deleteCachePrivateImage(this.context, fromArticle.getSubtitle());
        }
    }

    /**
     * Rebuilds every section at once: it merges the stored articles with the deduplicated featured
     * articles from collectItems, then rebuilds the categories for groups 1, 2 and 3.
     */
    private SectionedArticles syncAll() {
        boolean changed1 = true, changed2 = true, changed3 = true;

        SectionedArticles data = new SectionedArticles(this.previousGroup);
        ArrayList<Article> articleList = null;

        if (this.previousGroup != null) {
            articleList = ArticleUtils.toList(this.previousGroup.getArticleIndex());
        }

        // An empty earlier index also falls back to the database, unlike syncGroup, which falls
        // back only when there was no earlier result.
        if (articleList == null || articleList.size() == 0) {
            articleList = new ArticleDao().loadAll(database);
            data.setPinned(ArticleUtils.extractIds(articleList));
        }

        // collect all
        HashMap<String, Article> itemMap = collectItems();
        // merge
        ArrayList<Article> allItemsToSave = new ArrayList<>();
        HashMap<String, Article> articleIndex = new HashMap<>();

        if (articleList != null && articleList.size() > 0) {
            for (Article item : articleList) {
                String key = item.getLabel();
                Article fetchedItem = itemMap.get(key);
                // Removed as matched, so that itemMap ends up holding only articles new to the
                // store.
                itemMap.remove(key);

                if (fetchedItem == null) {
                    // keep an article that is in no fetched group, cleared from all sections
                    if (item.hasUrl()) {
                        item.setAllSections(false);
                        allItemsToSave.add(item);
                        articleIndex.put(key, item);
                    } else { // not used any more
                        // Without a url, the article is left out of both the index and the saved
                        // list, and the cached image named by its subtitle is deleted.
                        ImageUtils.deleteCachePrivateImage(this.context, item.getSubtitle());
                        itemMap.remove(key);
                    }
                } else {
                    // Unlike copyFields, this does not copy section flags, so the fetched object
                    // keeps the flags collectItems gave it and membership reflects this fetch.
                    fetchedItem.setUrl(item.getUrl());
                    fetchedItem.setPublishedAt(item.getPublishedAt());
                    fetchedItem.setRead(item.isRead());

                    if (!TextUtils.isEmpty(item.getSubtitle()) && !TextUtils.equals(item.getSubtitle(), fetchedItem.getSubtitle())) {
                        ImageUtils.deleteCachePrivateImage(this.context, item.getSubtitle());
                    }

                    allItemsToSave.add(fetchedItem);
                    articleIndex.put(key, fetchedItem);

                }
            }
        }

        // The remaining entries are first-time articles; they are indexed and saved with the flags
        // collectItems set.
        if (itemMap.size() > 0) {
            articleIndex.putAll(itemMap);
            allItemsToSave.addAll(ArticleUtils.toList(itemMap));
        }

        // process groups
        ArrayList<ArticleGroup> categoriesToSave = new ArrayList<>();
        ArrayList<Section> articleOwners = new ArrayList<>();

        if (group1 != null) {
            // The group ids "1", "2" and "3" are also what isInSection checks and what the
            // deletions below use. getLatest() is pruned by extractCategories before it is copied
            // into articleOwners.
            ArrayList<ArticleGroup> groupCategories = extractCategories(group1.getTopStories(), group1.getLatest(), articleIndex, "1");

            if (groupCategories != null) {
                data.setSection1(groupCategories);
                categoriesToSave.addAll(groupCategories);
                articleOwners.addAll(group1.getLatest());
            } else {
                data.setSection1(new ArrayList<>()); // mark group fired but has no data
            }
        } else {
            // For a missing group, the stored category and owner rows are left untouched below.
            changed1 = false;
        }

        if (group2 != null) {
            ArrayList<ArticleGroup> groupCategories = extractCategories(group2.getTopStories(), group2.getLatest(), articleIndex, "2");

            if (groupCategories != null) {
                data.setSection2(groupCategories);
                categoriesToSave.addAll(groupCategories);
                articleOwners.addAll(group2.getLatest());
            } else {
                data.setSection2(new ArrayList<>()); // mark group fired but has no data
            }
        } else {
            changed2 = false;
        }

        if (group3 != null) {
            ArrayList<ArticleGroup> groupCategories = extractCategories(group3.getTopStories(), group3.getLatest(), articleIndex, "3");

            if (groupCategories != null) {
                data.setSection3(groupCategories);
                categoriesToSave.addAll(groupCategories);
                articleOwners.addAll(group3.getLatest());
            } else {
                data.setSection3(new ArrayList<>()); // mark group fired but has no data
            }
        } else {
            changed3 = false;
        }

        data.setArticleIndex(articleIndex);

        // save to db
        CategoryDao categoryDao = new CategoryDao();

        // When all three groups were fetched, the table is cleared outright; otherwise only the
        // fetched groups' rows are deleted before the new rows are inserted.
        if (changed1 && changed2 && changed3) {
            categoryDao.deleteAll(database);
        } else {
            if (changed2) {
                categoryDao.deleteByGroupId(database, "2");
            }

            if (changed1) {
                categoryDao.deleteByGroupId(database, "1");
            }

            if (changed3) {
                categoryDao.deleteByGroupId(database, "3");
            }
        }

        categoryDao.insertAll(database, categoriesToSave);

        ArticleOwnerDao articleOwnerDao = new ArticleOwnerDao();

        if (changed1 && changed2 && changed3) {
            articleOwnerDao.deleteAll(database);
        } else {
            if (changed2) {
                articleOwnerDao.deleteByGroupId(database, "2");
            }

            if (changed1) {
                articleOwnerDao.deleteByGroupId(database, "1");
            }

            if (changed3) {
                articleOwnerDao.deleteByGroupId(database, "3");
            }
        }

        articleOwnerDao.insertAll(database, articleOwners);

        // replace all stored articles with the merged ones
        ArticleDao articleDao = new ArticleDao();
        // Cleared entirely because allItemsToSave holds every kept and new article.
        articleDao.deleteAll(database);
        articleDao.insertAll(database, allItemsToSave);

        return data;
    }

    /**
     * Combines the featured lists into one map keyed by label, with group 1 taking priority over 2
     * and 2 over 3. An article present in several groups is kept as the earliest group's object,
     * with inSection2 or inSection3 set for the later groups. For example, label X in groups 1 and
     * 3 yields group 1's X with inSection3 true.
     */
    private HashMap<String, Article> collectItems() {
        ArrayList<Article> featured1;
        ArrayList<Article> featured2;
        ArrayList<Article> featured3;

        HashMap<String, Article> itemMap = new HashMap();

        if (group1 != null) {
            featured1 = group1.getFeatured();
        } else {
            featured1 = null;
        }

        if (group2 != null) {
            featured2 = group2.getFeatured();
        } else {
            featured2 = null;
        }

        if (group3 != null) {
            featured3 = group3.getFeatured();
        } else {
            featured3 = null;
        }

        HashMap<String, Article> featured3Map = ArticleUtils.toMap(featured3);
        HashMap<String, Article> featured2Map = null;

        if (featured1 != null && featured1.size() > 0) {
            // if has 1st group, add it to result
            featured2Map = ArticleUtils.toMap(featured2);
            Article item;
            String key;

            for (int i = 0; i < featured1.size(); i++) {
                item = featured1.get(i);
                key = item.getLabel();

                // Removing matches from the later maps stops the same label being added again from
                // group 2 or 3.
                if (featured2Map != null && featured2Map.containsKey(key)) {
                    item.setInSection2(true);
                    featured2Map.remove(key);
                }

                if (featured3Map != null && featured3Map.containsKey(key)) {
                    item.setInSection3(true);
                    featured3Map.remove(key);
                }

                itemMap.put(key, item);
            }

            // featured2 now holds only articles absent from group 1. featured3 is cleared so it is
            // rebuilt from featured3Map later, without the articles already claimed.
            featured2 = ArticleUtils.toList(featured2Map);
            featured3 = null;
        }

        if (featured2 != null && featured2.size() > 0) {
            // has 2nd group, add it. Any item in this group will not be in the 1st group.
            Article item;
            String key;

            for (int i = 0; i < featured2.size(); i++) {
                item = featured2.get(i);
                key = item.getLabel();

                if (featured3Map != null && featured3Map.containsKey(key)) {
                    item.setInSection3(true);
                    featured3Map.remove(key);
                }

                itemMap.put(key, item);
            }

            // Rebuilt from the map so that group 3 contributes only labels absent from groups 1
            // and 2.
            featured3 = ArticleUtils.toList(featured3Map);
        }

        // Covers a non-empty group 1 with an empty group 2, where featured3 was cleared but never
        // rebuilt.
        if (featured3 == null && featured3Map != null && featured3Map.size() > 0) {
            featured3 = ArticleUtils.toList(featured3Map);
        }

        // If groups 1 and 2 were both empty, featured3 is still the original list, and every
        // group-3 article goes in unfiltered.
        if (featured3 != null && featured3.size() > 0) {
            Article item;
            for (int i = 0; i < featured3.size(); i++) {
                item = featured3.get(i);
                itemMap.put(item.getLabel(), item);
            }
        }

        return itemMap;
    }

    /**
     * Call order matters: each syncGroup reads previousGroup, so group 2 merges into group 1's
     * result and group 3 into that. When no group was supplied, the earlier result is returned
     * unchanged.
     */
    public SectionedArticles sync() {
        if (this.group1 != null && this.group2 != null && this.group3 != null) {
            previousGroup = syncAll();
        } else {
            if (this.group1 != null) {
                previousGroup = syncGroup("1", this.group1);
            }

            if (this.group2 != null) {
                previousGroup = syncGroup("2", this.group2);
            }

            if (this.group3 != null) {
                previousGroup = syncGroup("3", this.group3);
            }
        }

        return previousGroup;
    }
}
