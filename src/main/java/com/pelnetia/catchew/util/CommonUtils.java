/*
 * Static helpers shared across the app: comma splitting, number and version parsing, random
 * strings, task execution, preference-backed settings, URL and file checks, app and Play Store
 * version lookup, and feed type flags. The number helpers work as a chain: parseLeadingInt cuts a
 * version string at its delimiter and hands the piece to parseNumber, and
 * ArticleUtils.isNewerVersion builds on both.
 */
package com.pelnetia.catchew.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import java.io.File;
import java.security.SecureRandom;
import java.util.regex.Pattern;

public class CommonUtils {

    private static final String DIGITS = "\\d*";

    private static final String HTTP_URL_PREFIX = "http://";

    private static final String HTTPS_URL_PREFIX = "https://";

	/**
	 * Plain split with no quoting. String.split drops trailing empty fields, so "a,b,," gives two
	 * elements, and getPart returns null past them. Null or empty input gives an empty array.
	 */
	public static String[] splitCsv(String input) {
		return TextUtils.isEmpty(input) ? new String[0] : input.split(",");
	}

	/**
	 * Draws each character from 62 letters and digits with SecureRandom; a length of zero or less
	 * gives "".
	 */
	public static String randomString(int length) {
		String str = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
		SecureRandom random = new SecureRandom();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < length; i++) {
			int number = random.nextInt(str.length());
			sb.append(str.charAt(number));
		}

		return sb.toString();
	}

	/**
	 * Returns -1 for empty or unparsable text. Pure digits go through Integer.parseInt; anything
	 * else is parsed as a float and cut toward zero, so "2.9" gives 2 and "-3.7" gives -3.
	 */
	public static int parseNumber(String num) {
		if (TextUtils.isEmpty(num)) {
			return -1;
		}
		
		boolean isDigits = isDigits(num);
		if (isDigits) {
			return Integer.parseInt(num);
		} else {
			float floatValue = 0.0f;
			int intValue = -1;
			try {
				floatValue = Float.parseFloat(num);
				intValue = (int)floatValue;
			} catch (Exception e) {
				return -1;
			}
			
			return intValue;
		}
		
	}

    /**
     * Matches the whole string against zero or more digits, so a sign or a decimal point fails.
     */
    public static boolean isDigits(String str){
        return Pattern.compile(DIGITS).matcher(str).matches();
    }

    /**
     * Parse number before delimiter. e.g. 2.18.8 will return 2;
     * 2-18-8 will return 2
     */
    public static int parseLeadingInt(String version, String delimiter) {

        if (TextUtils.isEmpty(version) || TextUtils.isEmpty(delimiter)) {
            return -1;
        }
        String number = "";
        if (version.length() > 0) {
            int delimiterIndex = version.indexOf(delimiter);
            // When the delimiter is absent or at index 0, the whole string is kept, so ".5" goes
            // to parseNumber intact and yields 0.
            if (delimiterIndex > 0) {
                number = version.substring(0, delimiterIndex);
            } else {
                number = version;
            }
        }
        return parseNumber(number);
    }

    /**
     * Runs the task on the thread pool executor on API 11 (HONEYCOMB) and later.
     */
    @SuppressLint("NewApi")
	public static void executeTask(AsyncTask task, Object... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
        } else {
            task.execute(params);
        }
    }

	/**
	 * A null context gives false, and an unset preference gives true.
	 */
	public static boolean isThumbnailEnabled(Context context) {
		return context == null ? false :
				PrefUtils.getBoolean(
						context,
						"setting display thumbnail image",
						true);
	}

    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) &&
                (url.startsWith(HTTP_URL_PREFIX) || url.startsWith(HTTPS_URL_PREFIX));
    }

    /**
     * A failed delete is logged, not thrown; an empty path or a missing file does nothing.
     */
    public static void deleteFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File file = new File(path);
        if (file.exists()) {
            boolean result = file.delete();
            if (!result) {
                LogUtils.logError("CommonUtils", "[deleteFile] Can't delete file!");
            }
        }
    }

    /**
     * True when any of the three saved words is non-empty; false for a null context.
     */
    public static boolean hasPreSettingWords(Context context) {
        if (context != null) {
            String word1 = PrefUtils.getString(context, "pre_setting_word1", "");
            String word2 = PrefUtils.getString(context, "pre_setting_word2", "");
            String word3 = PrefUtils.getString(context, "pre_setting_word3", "");
            return !TextUtils.isEmpty(word1) || !TextUtils.isEmpty(word2) || !TextUtils.isEmpty(word3);
        }
        return false;
    }

    /**
     * Gives an empty string for a null context or an unknown package.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        if (context == null) {
            return version;
        }
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            version = info != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

	/**
	 * Maps feed type "1" to 8 and "2" to 16; every other type, including null, gives 0.
	 */
	public static int toFlagBits(String type) {
		if (TextUtils.equals(type, "1")) {
			return 8;
		} else if (TextUtils.equals(type, "2")) {
			return 16;
		} else {
			return 0;
		}
	}

	/**
	 * Checks whether the installed Play Store has version 3.10.10 or newer.
	 */
	public static boolean hasRecentPlayStore(Context context) {
		// Needs a non-null context.
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo playStoreInfo = pm.getPackageInfo("com.android.vending", 0);
			if (playStoreInfo != null) {
				String version = playStoreInfo.versionName;
				// Dots become underscores, so splitting on either separator yields the same parts;
				// fewer than three parts gives false.
				version = version.replace('.', '_');
				String[] sp = version.split("_");
				if (sp.length >= 3) {
					int major = Integer.parseInt(sp[0]);
					int minor = Integer.parseInt(sp[1]);
					// Newer names go on after the third number, as in "41.4.19-31 [0] [PR] 612345678".
					int bugfix = Integer.parseInt(sp[2].replaceFirst("^(\\d+).*$", "$1"));
					// So 3.10.9 gives false, while 3.10.10 and 3.11.0 give true.
					return  major > 3 || (major == 3 && minor > 10) || (major == 3 && minor == 10 && bugfix >= 10);
				}
			}
			return false;
		} catch (PackageManager.NameNotFoundException e) {
			// Play Store not present
		}
		return false;
	}


	 /**
	  * Drops the first character when the text holds "(" anywhere, and the last character when it
	  * holds ")" anywhere, so "(123)" gives "123". Empty input gives "".
	  */
	 public static String stripParentheses(String input) {

		 if (TextUtils.isEmpty(input)) {
			 return "";
		 }

		 String output = input;
		 if (output.contains("(")) {
			 output = output.substring(1, output.length());
		 }
        if (output.contains(")")) {
            output = output.substring(0, output.length() -1);
        }
        return output;
     }
}
