/*
 * Handles a tap in the share target list. The position indexes the activity's shareTargets, and
 * the chosen app gets an explicit ACTION_SEND plain-text intent with the article detail as
 * subject. Afterwards the share dialog is dismissed and its field cleared.
 */
package com.pelnetia.catchew.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.pelnetia.catchew.model.Article;

class ArticleShareItemClickListener implements AdapterView.OnItemClickListener {
  final ArticleDetailActivity activity;
  final Article article;

  ArticleShareItemClickListener(ArticleDetailActivity activity, Article article) {
    this.activity = activity;
    this.article = article;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    ResolveInfo info = (ResolveInfo) activity.shareTargets.get(position);
    if (info != null) {
      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      intent.putExtra(Intent.EXTRA_SUBJECT, article.getDetail());

      // The text is the detail, plus a space and the body when the body is non-empty: detail
      // "Title" and body "Text" give "Title Text".
      String text = article.getDetail();
      if (!TextUtils.isEmpty(article.getBody())) {
        text += " " + article.getBody();
      }

      intent.putExtra(Intent.EXTRA_TEXT, text);
      // An explicit component sends the intent only to the tapped app.
      intent.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));

      activity.startActivity(intent);

      activity.shareDialog.dismiss();
      activity.shareDialog = null;
    }
  }
}
