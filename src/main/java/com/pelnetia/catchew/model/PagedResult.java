/*
 * Carries one page of a paged result: its index, the total page count and that page's items, plus
 * the label and detail inherited from BaseItem. The setters store values as given, with no check
 * that the index lies within the count.
 */
package com.pelnetia.catchew.model;

import java.util.List;

public class PagedResult extends BaseItem {

    private int pageIndex;
    private int pageCount;
    private List items;

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setItems(List items) {
        this.items = items;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public List getItems() {
        return items;
    }
}
