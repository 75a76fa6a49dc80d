/*
 * Click listener that opens the member registration settings screen, building the intent on the
 * application context and starting it from the article detail activity.
 */
package com.pelnetia.catchew.activity;

import android.content.Intent;
import android.view.View;

class ArticleRegisterClickListener implements View.OnClickListener {
  final ArticleDetailActivity activity;

  ArticleRegisterClickListener(ArticleDetailActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent(activity.getApplicationContext(), SettingRegisterMemberActivity.class);
    activity.startActivity(intent);
  }
}
