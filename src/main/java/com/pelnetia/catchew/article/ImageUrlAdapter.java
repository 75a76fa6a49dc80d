/*
 * Gives AbstractImageLoader the image URL for a position, taken as the subtitle of the Article at
 * that index of the shared item list.
 */
package com.pelnetia.catchew.article;

import android.content.Context;

import com.pelnetia.catchew.model.Article;

import java.util.ArrayList;

public class ImageUrlAdapter extends AbstractImageLoader {
  public ImageUrlAdapter(Context context, ResultCallback callback, ArrayList list, int start, int end, boolean enabled) {
    super(context, callback, list, start, end, enabled);
  }

  @Override
  public String getUrl(int position) {
    String url = null;
    if(this.items == null) {
      return null;
    } else {
      Object lock = this.items;
      // Locking items keeps the size checks and the get consistent with any code that locks the
      // same list. An empty list or an out-of-range position gives null.
      synchronized(lock) {
        if(this.items.size() == 0) {
          return null;
        }

        if(position < 0) {
          return null;
        }

        if(position >= this.items.size()) {
          return null;
        }

        url = ((Article)this.items.get(position)).getSubtitle();
      }

      return url;
    }
  }
}
