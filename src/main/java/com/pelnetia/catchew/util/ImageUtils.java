/*
 * Image helpers built around the app's private files directory and BitmapFactory.
 * cachePrivateImage downloads an http image through HttpUtils.fetchStream into a file named by the
 * URL's hash code and returns its path, reusing a non-empty existing file. deleteCachePrivateImage
 * removes both the plain and the thumbnail file. The decode helpers catch OutOfMemoryError and
 * return null. resizePhotoFromLocalFile first reads only the image bounds, then picks an
 * inSampleSize through calculateSampleSizeFromFile, chooseSampleSize and computeSampleSize.
 * appendThumbnailParams derives the thumbnail URL from screen density.
 */
package com.pelnetia.catchew.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.pelnetia.catchew.exception.LoadException;
import com.pelnetia.catchew.exception.SaveException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;

public class ImageUtils {

    /**
     * Rounds the raw factor up: 3 becomes 4 and 5 becomes 8, while 10 becomes 16 and 17 becomes
     * 24. A raw factor of 0 or below yields 1.
     */
    private static int chooseSampleSize(BitmapFactory.Options options, int maxSize, int maxPixelCount) {
        int originalSampleSize = computeSampleSize(options, maxSize, maxPixelCount);

        int sampleSize;
        if (originalSampleSize <= 8) {
            sampleSize = 1;
            // use power of 2
            while (sampleSize < originalSampleSize) {
                sampleSize <<= 1;
            }
        } else {
            // use multiples of 8
            sampleSize = 8 * ((originalSampleSize + 7) / 8);
        }
        return sampleSize;
    }

    public static final int calculateSampleSizeFromFile(String filePath, int maxPixelSize, int maxPixelCount) {
        int size = 0;

        BitmapFactory.Options o = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, o);
        // Example with both limits at 400 and a 3000x2000 file: maxSize is 200 and the pixel cap
        // 160000. The lower bound is ceil(sqrt(37.5)) = 7 and the upper bound min(15, 10) = 10.
        // computeSampleSize gives 10, and chooseSampleSize turns that into 16.
        int maxSize = Math.min(maxPixelSize, maxPixelCount) / 2;
        size += chooseSampleSize(o, maxSize, maxPixelSize * maxPixelCount);

        return size;
    }

    public static Bitmap decodeBitmapFromResource(Context context, int resId) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeResource(context.getResources(), resId);
        } catch (OutOfMemoryError e) {
            LogUtils.logError("ImageUtils[decodeBitmapFromResource]", e.toString());
            bm = null;
        }
        return bm;
    }

    /**
     * An options object passed in is changed in place: its inSampleSize and inJustDecodeBounds are
     * overwritten.
     */
    public static Bitmap resizePhotoFromLocalFile(String localFilename, int resizePixels, BitmapFactory.Options inOptions) {
        Bitmap bm = null;

        try {
            BitmapFactory.Options options = inOptions;
            if (inOptions == null) {
                options = new BitmapFactory.Options();
                options.inPurgeable = true;
                options.inInputShareable = true;
            }
            // The same value serves as the side limit and the pixel-count limit, so the pixel cap
            // is resizePixels squared.
            options.inSampleSize = calculateSampleSizeFromFile(localFilename, resizePixels, resizePixels);
            options.inJustDecodeBounds = false;
            bm = BitmapFactory.decodeFile(localFilename, options);

            if (bm != null) {
                LogUtils.logDebug("ImageUtils", "[resizePhotoFromLocalFile]: width = " + bm.getWidth());
            }
        } catch (OutOfMemoryError e) {
            LogUtils.logError("ImageUtils", "[resizePhotoFromLocalFile]- OutofMemory when decode");
            bm = null;
        }

        return bm;
    }

    public static Bitmap decodeBitmapFromLocalFile(String filename, BitmapFactory.Options options) {
        Bitmap bm = null;
        try {
            bm = BitmapFactory.decodeFile(filename, options);
        } catch (OutOfMemoryError e) {
            LogUtils.logError("ImageUtils[decodeBitmapFromLocalFile]", e.toString());
            bm = null;
        }
        return bm;
    }

    public static String getCachePrivatePath(Context context, String url) {
        // The path is the files dir plus the decimal String.hashCode of the URL, which may be
        // negative. An empty or null URL gives null.
        return TextUtils.isEmpty(url) ? null : context.getFilesDir().getAbsolutePath() + "/" + url.hashCode();
    }

    /**
     * The throws clause also covers the SaveException and ConnectException that HttpUtils raises
     * without declaring them, so callers can catch them.
     */
    public static String cachePrivateImage(Context context, String url, String user, String password) throws com.pelnetia.catchew.exception.LoadException, com.pelnetia.catchew.exception.SaveException, java.net.ConnectException {
        if (!CommonUtils.isHttpUrl(url)) {
            return null;
        }
        String path = getCachePrivatePath(context, url);
        if (path == null) {
            return null;
        }

        InputStream is = null;
        FileOutputStream output = null;

        try {
            File imgFile = new File(path);
            // Only a present, non-empty file counts as cached; anything else is downloaded again.
            if (imgFile == null || !imgFile.exists() || imgFile.length() == 0) {
                // check for network
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                // With no active network this fails at once with LoadException instead of waiting
                // for the connect timeout.
                if (info == null) {
                    throw new LoadException();
                }

                LogUtils.logDebug("ImageUtils", "cachePrivateImage: url = " + url);
                is = HttpUtils.fetchStream(url, user, password, null, true);
                boolean hasData = false;
                if (is != null) {
                    output = new FileOutputStream(imgFile);

                    byte[] buffer = new byte[1024];
                    int byteCount = 0;
                    // read returns -1 at end of stream, which ends the loop; a 0-byte read just
                    // loops again.
                    while (byteCount >= 0) {
                        byteCount = is.read(buffer, 0, 1024);
                        if (byteCount > 0) {
                            output.write(buffer, 0, byteCount);
                            hasData = true;
                        }
                    }
                    if (hasData) {
                        // Returning here still runs the finally block, which closes both streams.
                        return path;
                    }
                    // An empty body leaves no file behind, and the method returns null.
                    output.close();
                    output = null;
                    CommonUtils.deleteFile(path);
                    path = null;
                } else {
                    throw new SaveException();
                }
            } else {
                // already cached
                return path;
            }
        } catch (IOException ioe) {
            // A partly written file would later pass as cached, so it goes.
            CommonUtils.deleteFile(path);
            throw new ConnectException();
        } catch (OutOfMemoryError oe) {
            // On running out of memory while copying, the partial file is deleted, a GC is
            // requested, and the method falls through to return null instead of throwing.
            CommonUtils.deleteFile(path);
            System.gc();
            Runtime.getRuntime().gc();

        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    LogUtils.logError("ImageUtils", e.getMessage());
                }

            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logError("ImageUtils", e.getMessage());
                }
            }
        }

        return null;
    }

    public static String appendThumbnailParams(String strUrl, Context context) {
        if (context == null || TextUtils.isEmpty(strUrl)) {
            return null;
        }
        String imgUrl = strUrl;

        // An existing query string is extended with &: "a.jpg" gives "a.jpg?sr.cx=2...", while
        // "a.jpg?x=1" gives "a.jpg?x=1&sr.cx=2...".
        if (!imgUrl.contains("?")) {
            imgUrl += "?";
        } else {
            imgUrl += "&";
        }

        // Screens of 320 dpi or more get the 212 size; others get 159.
        if (context.getResources().getDisplayMetrics().densityDpi >= 320) {
            imgUrl += "sr.cx=2&sr.cy=2&sr.dw=212&sr.dh="
                    + 212;
        } else {
            imgUrl += "sr.cx=2&sr.cy=2&sr.dw=159&sr.dh="
                    + 159;
        }

        return imgUrl;
    }

    private static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;

        // A value of -1 disables a limit. lowerBound is the smallest factor that keeps w*h/factor²
        // within maxNumOfPixels. upperBound is the largest factor that keeps both sides at least
        // minSideLength.
        int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));

        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            // When both limits apply and overlap, the side-length bound wins, giving the strongest
            // reduction allowed.
            return upperBound;
        }
    }

    public static void deleteCachePrivateImage(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LogUtils.logDebug("ImageUtils", "deleteImageFromCachePrivate: url = " + url);
        CommonUtils.deleteFile(getCachePrivatePath(context, url));
        // The thumbnail URL is cached under its own hash, so it is removed separately. The file
        // removed is the one for the current screen density.
        CommonUtils.deleteFile(getCachePrivatePath(context, appendThumbnailParams(url, context)));
    }
}
