/*
 * Caches the icon and name views of one share row, kept in the row's tag.
 */
package com.pelnetia.catchew.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ShareTargetViewHolder {
        ImageView icon;
        TextView name;
        final ShareTargetAdapter adapter;
        ShareTargetViewHolder(ShareTargetAdapter shareAdapter) {
            this.adapter = shareAdapter;
        }
}
