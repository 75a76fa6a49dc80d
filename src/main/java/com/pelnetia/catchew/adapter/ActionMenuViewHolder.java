/*
 * Caches the views of one action menu row and is stored as the row's tag, so recycled rows skip
 * findViewById.
 */
package com.pelnetia.catchew.adapter;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ActionMenuViewHolder {
        ImageView sectionIcon;
        TextView number;
        TextView title;
        LinearLayout content;
        final ActionMenuAdapter adapter;
        ActionMenuViewHolder(ActionMenuAdapter actionMenuAdapter) {
            this.adapter = actionMenuAdapter;
        }
    
}
