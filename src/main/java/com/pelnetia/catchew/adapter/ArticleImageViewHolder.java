/*
 * Holds the views of one image list item and the position last bound to it, which loadImage reads
 * back to match an image name to the shown article.
 */
package com.pelnetia.catchew.adapter;

import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pelnetia.catchew.customview.EllipsizeTextView;

public class ArticleImageViewHolder {

        
        EllipsizeTextView noThumbTitle;
        FrameLayout existThumbFrame;
        FrameLayout noThumbFrame;
        ImageView thumb;
        EllipsizeTextView title;
        int position;
        final ArticleImageAdapter adapter;
        public ArticleImageViewHolder(ArticleImageAdapter articleImageAdapter) {
            this.adapter = articleImageAdapter;
        }
}
