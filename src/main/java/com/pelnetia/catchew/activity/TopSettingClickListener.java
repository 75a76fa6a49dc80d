/*
 * Opens the member registration settings screen when the settings control is clicked.
 */
package com.pelnetia.catchew.activity;

import android.content.Intent;
import android.view.View;

class TopSettingClickListener implements View.OnClickListener {
    final TopActivity activity;

    TopSettingClickListener(TopActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The intent is built on the application context rather than the activity itself.
        Intent i = new Intent(activity.getApplicationContext(), SettingRegisterMemberActivity.class);
        activity.startActivity(i);
    }
}
