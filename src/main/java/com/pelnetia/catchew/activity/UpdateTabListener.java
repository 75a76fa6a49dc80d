/*
 * Click listener for the new-version dialog that starts an ACTION_VIEW intent for the app's store
 * page and leaves the system to choose which app opens it.
 */
package com.pelnetia.catchew.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * New-version dialog: opens the app's store page.
 */
class UpdateTabListener implements View.OnClickListener {
    final TopActivity activity;

    UpdateTabListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.pelnetia.catchew"));
        activity.startActivity(intent);
    }
}
