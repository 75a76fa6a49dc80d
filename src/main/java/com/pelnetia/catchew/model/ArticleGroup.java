/*
 * Named group of article ids that keeps a running unread count as ids are added.
 */
package com.pelnetia.catchew.model;

import java.util.ArrayList;

public class ArticleGroup extends BaseItem {
    private String name;
    private ArrayList items;
    private int unreadCount = 0;

    public ArrayList getItems() {
        return items;
    }

    /**
     * Overwrites the count that addItem has been building.
     */
    public void setUnreadCount(int unreadCount ) {
        this.unreadCount = unreadCount;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list is created on first add, so getItems returns null for a group that never received
     * an id. Each unread id raises the count by one, and an id added twice is counted twice.
     */
    public void addItem(String articleId, boolean isRead) {
        if (items == null) {
            items = new ArrayList();
        }
        items.add(articleId);

         if (isRead == false) {
            unreadCount++;
        }
    }

    public String getName() {
        return name;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

}
