/*
 * Fetches one article thumbnail off the main thread. doInBackground downloads the image with
 * thumbnail parameters into private storage, decodes it and stores it in the owner's cache under
 * the plain URL. onPostExecute then hands the result, which may be null, back to the owning
 * WidgetArticleInfo on the main thread.
 */
package com.pelnetia.catchew.widget;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.util.ImageUtils;
import com.pelnetia.catchew.util.LogUtils;

import java.net.ConnectException;

class BitmapLoadTask extends AsyncTask<Void, Void, Bitmap>{
    final WidgetArticleInfo owner;
    private String imageUrl = null;
    public BitmapLoadTask(WidgetArticleInfo owner, String imageUrl) {
        super();
        this.owner = owner;
        this.imageUrl = imageUrl;
    }

    protected Bitmap downloadBitmap(Void... params) {
        Bitmap returnBitmap = null;
        // An empty or null URL skips the download and yields null.
        if (!TextUtils.isEmpty(imageUrl)) {
            LogUtils.logError("WidgetArticleInfo", "Start download Bitmap don't exist in cache : " + imageUrl);
            try {
                // The cache key is the unmodified imageUrl rather than the thumbnail URL, so
                // bindArticle's later lookups with the article's URL can hit.
                String path = ImageUtils.cachePrivateImage(owner.context, ImageUtils.appendThumbnailParams(imageUrl, owner.context), null, null);
                if (!TextUtils.isEmpty(path)) {
                    returnBitmap = ImageUtils.decodeBitmapFromLocalFile(path, (BitmapFactory.Options) null);
                    owner.imageCache.putBitmap(imageUrl, returnBitmap);
                }
            }catch (ConnectException | LoadException | SaveException e ) {
                // failed download leaves the bitmap null; the error image is shown instead
            }
        }
        return returnBitmap;
    }

    protected void deliverBitmap(Bitmap bitmap) {
        // A null bitmap makes setThumbnail show the error drawable.
        owner.setThumbnail(bitmap);
        super.onPostExecute(bitmap);
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        return downloadBitmap(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        deliverBitmap(result);
    }
}
