/*
 * Loads one article image off the main thread. An http URL is cached to a private file and
 * decoded; any failure falls back to a bundled error picture. onPostExecute hands the bitmap and a
 * status code to the activity's onImageLoaded.
 */
package com.pelnetia.catchew.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.ImageUtils;

import java.net.ConnectException;

class ArticleImageLoadTask extends AsyncTask<Void, Void, Bitmap> {
  final ArticleDetailActivity activity;

  private String url;
  /* 0: loaded, 1: failed, 2: network failure */
  private int errorState = 1;

  public ArticleImageLoadTask(ArticleDetailActivity activity, String url) {
    this.activity = activity;
    this.url = url;
  }

  protected Bitmap loadBitmap(Void... params) {
    Bitmap bitmap = null;

    // A URL that is not http skips the download, keeps state 1 and gets the error image.
    if (CommonUtils.isHttpUrl(url)) {
      try {
        String file = ImageUtils.cachePrivateImage(activity.getApplicationContext(), url, null, null);
        if (!TextUtils.isEmpty(file)) {
          bitmap = ImageUtils.decodeBitmapFromLocalFile(file, (BitmapFactory.Options) null);
        }
      } catch (ConnectException | LoadException e) {
        // Connection and load errors give state 2, a save error gives state 1; an empty file path
        // also leaves state 1.
        errorState = 2;
      } catch (SaveException se) {
        errorState = 1;
      }
    }

    // Example: a ConnectException leaves state 2 and returns the error picture; a successfully
    // decoded file sets state 0.
    if (bitmap == null) {
      bitmap = ImageUtils.decodeBitmapFromResource(activity.getApplicationContext(), R.drawable.photo_l_error);
    } else {
      errorState = 0;
    }

    return bitmap;
  }

  protected void deliverBitmap(Bitmap bitmap) {
    activity.onImageLoaded(errorState, bitmap);

    super.onPostExecute(bitmap);
  }

  @Override
  protected Bitmap doInBackground(Void... params) {
    return loadBitmap(params);
  }

  @Override
  protected void onPostExecute(Bitmap bitmap) {
    deliverBitmap(bitmap);
  }
}
