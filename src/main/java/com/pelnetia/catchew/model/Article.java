/*
 * Model for one article: text fields, links, a publication time, a read flag and membership in
 * three numbered sections. Section membership can be set and read per flag or by a section id
 * string. Only "1", "2" and "3" are recognised as ids. The shared static comparator orders
 * articles by publication time, newest first.
 */
package com.pelnetia.catchew.model;

import android.text.TextUtils;

import java.util.Comparator;

public class Article extends BaseItem {

    private boolean inSection1 = false;
    private boolean inSection2 = false;
    private boolean inSection3 = false;
    private boolean read = false;
    /**
     * Stays 0 until set, so under newestFirst such articles sort after any article with a positive
     * time.
     */
    private long publishedAt = 0L;

    private String title;
    private String subtitle;
    private String body;
    private String url;
    private String photoUrl;
    private String articleType;
    private String articleId;

    public String getArticleId() {
        return articleId;
    }

    public void setPublishedAt(long publishedAt) {
        this.publishedAt = publishedAt;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    /**
     * Any other id, null included, changes nothing; TextUtils.equals compares without throwing on
     * null.
     */
    public void setSectionFlag(String sec, boolean flag) {
        if(TextUtils.equals(sec, "1")) {
            this.inSection1 = flag;
        } else if(TextUtils.equals(sec, "2")) {
            this.inSection2 = flag;
        } else if(TextUtils.equals(sec, "3")) {
            this.inSection3 = flag;
        }
    }

    public void setInSection1(boolean inSection1) {
        this.inSection1 = inSection1;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setInSection2(boolean inSection2) {
        this.inSection2 = inSection2;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setInSection3(boolean inSection3) {
        this.inSection3 = inSection3;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setRead(boolean read) {
        this.read = read;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setAllSections(boolean flag) {
        inSection1 = flag;
        inSection2 = flag;
        inSection3 = flag;
    }

    public String getArticleType() {
        return articleType;
    }

    public void setArticleType(String articleType) {
        this.articleType = articleType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isInSection1() {
        return inSection1;
    }

    public boolean isInSection2() {
        return inSection2;
    }

    /**
     * Mirrors setSectionFlag; an unknown or null id answers false.
     */
    public boolean isInSection(String sectionId) {
        if(TextUtils.equals(sectionId, "1")) {
            return inSection1;
        } else if(TextUtils.equals(sectionId, "2")) {
            return inSection2;
        } else if(TextUtils.equals(sectionId, "3")) {
            return inSection3;
        }
        return false;
    }

    public boolean isInSection3() {
        return inSection3;
    }

    public boolean isRead() {
        return read;
    }

    public String getUrl() {
        return url;
    }

    public long getPublishedAt() {
        return publishedAt;
    }

    public boolean isInAnySection() {
        // Uses non-short-circuit OR, so all three flags are read; with plain booleans the result
        // is the same.
        return inSection2 | inSection1 | inSection3;
    }

    public boolean hasUrl() {
        // Null and the empty string both count as having no url.
        return !TextUtils.isEmpty(url);
    }

    /**
     * Sorting a list of articles with this puts the largest publishedAt first.
     */
    public static Comparator newestFirst = new NewestFirstComparator();
}
