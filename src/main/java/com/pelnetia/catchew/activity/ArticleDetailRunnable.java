/*
 * Finishes an article detail load in a fixed order: dismiss progress, refresh views, start the
 * downloader, then attach the activity to its article manager.
 */
package com.pelnetia.catchew.activity;

class ArticleDetailRunnable implements Runnable {
  final ArticleDetailActivity activity;

  ArticleDetailRunnable(ArticleDetailActivity articleDetailActivity) {
    activity = articleDetailActivity;
  }

  @Override
  public void run() {
    activity.dismissProgress();
    activity.refreshViews();

    activity.startDownloader();

    activity.articleManager.attach(activity);
  }
}
