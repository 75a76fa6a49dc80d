/*
 * Holds three section lists of article groups, a pinned list and an index map, and files article
 * ids into the groups. A section's type string, "1", "2" or "3", picks the list, and its id picks
 * the group by position. The lists must be set with setSection before articles are added.
 * hasNoUnread tells whether any id has been filed anywhere.
 */
package com.pelnetia.catchew.model;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SectionedArticles {
    ArrayList section1;
    ArrayList section2;
    ArrayList section3;
    ArrayList pinned;
    HashMap articleIndex;

    public SectionedArticles() {

    }

    /**
     * Shallow copy: the new object shares the same lists and map, so a group changed through one
     * shows in both. A null source leaves every field null.
     */
    public SectionedArticles(SectionedArticles sa) {
        if(sa != null) {
            section1 = sa.getSection1();
            section2 = sa.getSection2();
            section3 = sa.getSection3();
            pinned = sa.getPinned();
            articleIndex = sa.getArticleIndex();
        }
    }

    public ArrayList getSection1() {
        return section1;
    }

    public void addArticle(Section sourceSection, Article a) {
        if(a != null) {
            String type = sourceSection.getSectionType();
            // Throws NumberFormatException when the section id is null or not an integer, even if
            // no list will match.
            int index = Integer.parseInt(sourceSection.getSectionId());

            ArrayList sectionGroups = null;
            if(TextUtils.equals(type, "1")) {
                sectionGroups = section1;
            } else if(TextUtils.equals(type, "2")) {
                sectionGroups = section2;
            } else if(TextUtils.equals(type, "3")) {
                sectionGroups = section3;
            }
            
            // An unknown type, an unset list or an out-of-range index drops the article silently.
            // Example: type "2" and id "3" with four groups in section2 files it in the fourth
            // group; with three groups nothing happens.
            if(sectionGroups != null && index >= 0 && index < sectionGroups.size()) {
                ArticleGroup group = (ArticleGroup) sectionGroups.get(index);
                // The group stores the article's label, not its getArticleId value.
                String articleId = a.getLabel();
                group.addItem(articleId, a.isRead());
            }
        }

    }

    public void setSection(String sectionType, ArrayList groups) {
        if(TextUtils.equals(sectionType, "1")) {
            section1 = groups;
        } else if(TextUtils.equals(sectionType, "2")) {
            section2 = groups;
        } else if(TextUtils.equals(sectionType, "3")) {
            section3 = groups;
        }
    }

    public void setSection1(ArrayList section1) {
        this.section1 = section1;
    }

    public void setArticleIndex(HashMap articleIndex) {
        this.articleIndex = articleIndex;
    }

    public ArrayList getSection2() {
        return section2;
    }

    public void setSection2(ArrayList section2) {
        this.section2 = section2;
    }

    public ArrayList getSection3() {
        return section3;
    }

    public void setSection3(ArrayList section3) {
        this.section3 = section3;
    }

    public HashMap getArticleIndex() {
        return articleIndex;
    }

    public void setPinned(ArrayList pinned) {
        this.pinned = pinned;
    }

    public ArrayList getPinned() {
        return pinned;
    }

    /**
     * Returns the ArticleGroup objects of all three lists in list order, not individual articles;
     * pinned is left out.
     */
    public ArrayList getAllArticles() {
        ArrayList allSections = new ArrayList();
        if(section1 != null) {
            allSections.addAll(section1);
        }

        if(section2 != null) {
            allSections.addAll(section2);
        }

        if(section3 != null) {
            allSections.addAll(section3);
        }
        return allSections;
    }

    /**
     * A null or empty index counts as nothing unread, whatever the groups hold. Otherwise any
     * filed id in any group, or any pinned entry, makes this false, read or not, since unread
     * counts are not consulted. Example: one group holding a single read article still gives
     * false.
     */
    public boolean hasNoUnread() {
        if(articleIndex == null || articleIndex.size() == 0) {
            return true;
        } else {

            ArrayList allSections = getAllArticles();
            ArrayList unreadLabels = new ArrayList();
            if(allSections != null && allSections.size() > 0) {
                // The cast is unchecked; a list element that is not an ArticleGroup throws
                // ClassCastException here.
                for(ArticleGroup group : (ArrayList<ArticleGroup>) allSections) {
                    if(group.getItems() != null) {
                        unreadLabels.addAll(group.getItems());
                    }
                }
            }
            if(pinned != null) {
                unreadLabels.addAll(pinned);
            }

            if(unreadLabels.size() > 0) {
                return false;
            }
            return true;
        }

    }

}
