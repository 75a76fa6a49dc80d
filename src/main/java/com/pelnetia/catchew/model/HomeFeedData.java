/*
 * Holds the three lists that make up the home feed: featured, top stories and latest. Each is null
 * until set. The lists are stored without copying, so changes made to a passed list show through
 * the getters.
 */
package com.pelnetia.catchew.model;

import java.util.ArrayList;

public class HomeFeedData {

    private ArrayList featured;
    private ArrayList topStories;
    private ArrayList latest;

    public ArrayList getFeatured() {
        return featured;
    }

    public void setFeatured(ArrayList featured) {
        this.featured = featured;
    }

    public ArrayList getTopStories() {
        return topStories;
    }

    public void setTopStories(ArrayList topStories) {
        this.topStories = topStories;
    }

    public ArrayList getLatest() {
        return latest;
    }

    public void setLatest(ArrayList latest) {
        this.latest = latest;
    }
}
