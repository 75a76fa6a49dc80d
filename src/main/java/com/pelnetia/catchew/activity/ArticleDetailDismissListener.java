/*
 * Runs when the article menu dialog closes and acts on the choice made in it: clip or share the
 * article at the pager's current position, with clip checked first, then clear the title bar's
 * more-button selected state.
 */
package com.pelnetia.catchew.activity;

import android.content.DialogInterface;

class ArticleDetailDismissListener implements DialogInterface.OnDismissListener {
  final ArticleDetailActivity activity;

  ArticleDetailDismissListener(ArticleDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    // With no menu dialog, nothing happens, not even the title bar reset.
    if (activity.articleMenuDialog != null) {
      if (activity.articleMenuDialog.isClipSelected()) {
        // mark the clipping article
        activity.clipArticle(activity.viewPager.getCurrentItem());
      } else if (activity.articleMenuDialog.isShareSelected()) {
        // share
        activity.showShareDialog(activity.viewPager.getCurrentItem());
      }

      if (activity.titleBar != null) {
        activity.titleBar.setSelectedBtnMore(false);
      }
    }
  }
}
