/*
 * Fills a shared Properties object with ad request settings. The values come from a bundled
 * properties resource, the view's XML attributes, the screen size, the language, a random page id
 * and a GUID that is kept across launches. A later setter overwrites an earlier value for the same
 * key, so calling parseAttributes after loadConfig lets layout attributes win. AdCache reads these
 * keys to name its cache files, and ImpressionSender reads them to build the impression URL.
 * setGuid needs "adserver" set first, because that value is the cookie's URL. The getters and
 * isCpcEnabled parse their values and throw when a key is missing or not numeric.
 */
package jp.co.dorvalio.sdads.android.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;

import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.Random;
import java.util.UUID;

/**
 * AdParams
 * 広告設定パラメータ
 */
public class AdParams {

    /**
     * Produces lowercase hex of the MD5 digest of the string's default-charset bytes. Each byte is
     * padded to two digits, so the result is always 32 characters; for example, byte 0x0a becomes
     * "0a", not "a".
     */
    private static String md5Hex(String str) throws NoSuchAlgorithmException {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] result = md.digest(str.getBytes());
        StringBuilder strBuf = new StringBuilder();
        for (int i = 0; i < result.length; i++) {
            int  bt = result[i] & 0xff;
            if (bt < 16) {
                strBuf.append(0);
            }
            strBuf.append(Integer.toString(bt, 16));
        }
        return strBuf.toString();
    }

    public static Properties loadConfig() {
    	Properties param = new Properties();

        String path = "/jp/co/dorvalio/sdads/android/util/config.properties";
        // The absolute resource path is resolved through AdViewUtil's class. If there is no such
        // resource, an empty Properties object is returned. A load failure is logged, and whatever
        // was loaded before it is kept.
        InputStream is = AdViewUtil.class.getResourceAsStream(path);
        if(is != null) {
            try {
                param.load(is);
                is.close();
            } catch (Exception e) {
                Log.e("AdViewParam", e.getMessage(), e);
            }
        }

    	return param;
    }

	/**
	 * XML属性から設定パラメータを取得する
	 *
	 * @param attrs
	 * @param param
	 * @return 設定パラメータ
	 */
	public static Properties parseAttributes(AttributeSet attrs, Properties param) {
	    String key;
	    String layoutWidth  = null;
	    String layoutHeight = null;

	    // Attribute names are matched exactly and case-sensitively, and unknown names are ignored.
	    // A repeated name overwrites the earlier value. AAMSZ and AAMSZ_LANDSCAPE both write "cl",
	    // so whichever comes later in attribute order sets it.
	    for(int i=0; i < attrs.getAttributeCount(); i++) {
	        key = attrs.getAttributeName(i);

	        if ("ADSERVER".equals(key)) {
	        	setAdServer(attrs.getAttributeValue(i), param);

	        } else if("SITE".equals(key)) {
				setSite(attrs.getAttributeValue(i), param);
			} else if ("AREA".equals(key)) {
				setArea(attrs.getAttributeValue(i), param);
			} else if ("AAMSZ".equals(key)) {
				setAamsz(attrs.getAttributeValue(i), param);
				setClickParam(attrs.getAttributeValue(i), param); //バナーサイズ設定をクリック取得に設定
			} else if ("AAMSZ_LANDSCAPE".equals(key)) { //横画面表示
				setAamszLandscape(attrs.getAttributeValue(i), param);
				setClickParam(attrs.getAttributeValue(i), param); //横表示でもクリックは縦表示と同じ
			} else if ("ROTATION_NUM".equals(key)) {
				setRotationNum(attrs.getAttributeValue(i), param);
			} else if ("ROTATION_INTERVAL".equals(key)) {
				setRotationInterval(attrs.getAttributeValue(i), param);
			} else if ("ADDEDPARAMS".equals(key)) {
				setAddedParams(attrs.getAttributeValue(i), param);
			} else if ("layout_width".equals(key)) {
				// Keeps the text before the first dot, so "320.0dip" gives "320"; a value without
				// a dot is kept whole.
				layoutWidth = attrs.getAttributeValue(i).split("\\.")[0];
			} else if ("layout_height".equals(key)) {
				layoutHeight = attrs.getAttributeValue(i).split("\\.")[0];
			} else if ("FONTCOLOR".equals(key)) { //フォントカラー指定
				setFontColor(attrs.getAttributeValue(i), param);
			} else if ("BACKGROUNDCOLOR1".equals(key)) { //背景色指定１(グラデーション)
				setBgColor1(attrs.getAttributeValue(i), param);
			} else if ("BACKGROUNDCOLOR2".equals(key)) { //背景色指定２(グラデーション)
				setBgColor2(attrs.getAttributeValue(i), param);
			} else if ("FOOTER".equals(key)) { //フッター使用可否
				setFooter(attrs.getAttributeValue(i), param);
			} else if ("BORDER".equals(key)) { //枠線有無
				setBorder(attrs.getAttributeValue(i), param);
			} else if ("BORDERCOLOR".equals(key)) { //枠線色指定
				setBorderColor(attrs.getAttributeValue(i), param);
			}

	    }

	    //バナーサイズ未指定の場合はViewサイズ・デフォルトサイズから裏で設定
	    if(param.getProperty("aamsz") == null ) {
	    	// Reached only when neither an AAMSZ attribute nor a configured aamsz exists. With
	    	// layout values 320 and 100, the size becomes "320X100". If either value is missing or
	    	// negative, the size falls back to 320X50, and "cl" gets the same value.
	    	String size = "320X50"; //デフォルト設定
	    	// match_parent and wrap_content come as negative constants and are no size.
	    	if(layoutWidth != null && layoutHeight != null && !layoutWidth.startsWith("-") && !layoutHeight.startsWith("-")) {
	    		size = layoutWidth+"X"+layoutHeight;
	    	}
	    	setAamsz(size, param);
	    	setClickParam(size, param); //バナーサイズ設定をクリック取得に設定
	    }

		//横表示取得サイズ未指定の場合は縦表示と同じに設定
	    if(param.getProperty("aamsz_landscape") == null ) {
	    	// aamsz can no longer be null at this point, so the landscape size always gets a
	    	// value.
	    	setAamszLandscape(param.getProperty("aamsz"), param);
	    }

	    return param;
	}

	/**
	 * 画面サイズを設定する
	 *
	 * @param context Activityクラス
	 * @param param
	 */
	public static void setDisplaySize(Context context, Properties param) {
		// Writes height first: a screen 480 pixels wide and 800 high gives "800X480". This is the
		// reverse of aamsz, which is width first.
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		param.setProperty("gms", new StringBuilder()
									.append(metrics.heightPixels)
									.append("X")
									.append(metrics.widthPixels)
									.toString());
	}

	/**
	 * 言語を設定する
	 *
	 * @param container
	 * @param param
	 */
	public static void setLanguage(View container, Properties param) {
		// Uppercases the language, cuts it at the first comma and turns hyphens into underscores,
		// so "pt-br" becomes "PT_BR".
		String lang = container.getResources().getConfiguration().locale.getLanguage().toUpperCase();
		if (lang.indexOf(",") > -1) {
			lang = lang.substring(0, lang.indexOf(","));
		}
		if (lang.indexOf("-") > -1) {
			lang = lang.replace("-", "_");
		}
		param.setProperty("lang", lang);
	}

	/* ユーザーエージェント作成 (name付加) */
	public static void appendSdkUserAgent(WebSettings setting) {
		final String SDK_NAME = " SdadsSDK/1.0";

		String userAgent =	setting.getUserAgentString();
		// The suffix check makes repeated calls harmless. ImpressionSender reads the user agent
		// from these WebView settings, so running this first puts the suffix on impression
		// requests.
		if(!userAgent.endsWith(SDK_NAME)) {
			userAgent += SDK_NAME;

			// ユーザエージェント設定
			setting.setUserAgentString(userAgent);
			AdViewUtil.logDebug("AdViewParam", "User-Agent: " + setting.getUserAgentString());
		}
 	}

	/**
	 * 広告サーバーを設定する  (属性)
	 *
	 * @param newAdServer
	 * @param param
	 */
	public static void setAdServer(String newAdServer, Properties param) {
		param.setProperty("adserver", newAdServer);
	}

	/**
	 * ページIDを設定する
	 *
	 * @param param
	 */
	public static void setPageId(Properties param) {
		// Seeded from the current time, so two calls in the same millisecond give the same id.
		// nextInt(99999999) returns 0 to 99999998, padded to eight digits; for example, 42 becomes
		// "00000042".
		Random rand = new Random(System.currentTimeMillis());
		param.setProperty("pageid", String.format("%08d", rand.nextInt(99999999)));
	}

	/**
	 * GUIDを設定する
	 *
	 * @param context Activityクラス
	 * @param param
	 */
	public static void setGuid(Context context, Properties param) throws NoSuchAlgorithmException {
		final String appNs = "Sdads_SDK";

		// Private preferences keep the GUID across launches. It is created once, as the MD5 hex of
		// a random UUID, and reused on every later call.
		final SharedPreferences prefs = context.getSharedPreferences(appNs, Context.MODE_PRIVATE);

		// GUIDを取得
		String guid = prefs.getString("guid", "");

		if(guid == null || guid.length() == 0){
			guid = AdParams.md5Hex(UUID.randomUUID().toString());

			SharedPreferences.Editor editor = prefs.edit();
			editor.putString("guid", guid);
			editor.commit();
		}
		param.setProperty("guid", guid);

		// createInstance must run before getInstance. The cookie "GUID=<guid>" is set for the
		// adserver value, and sync pushes it to storage so that WebView requests carry it.
		CookieSyncManager.createInstance(context);
		CookieManager manager = CookieManager.getInstance();
		manager.setCookie(param.getProperty("adserver"), "GUID="+guid);
		CookieSyncManager.getInstance().sync();

		AdViewUtil.logDebug("AdViewParam", "GUID: " + guid);
	}

	/**
	 * サイト識別子を設定する (属性)
	 *
	 * @param newSite
	 * @param param
	 */
	public static void setSite(String newSite, Properties param) {
		param.setProperty("site", newSite);
	}

	/**
	 * CPC課金の可否を判定する
	 *
	 * @param param
	 */
	public static boolean isCpcEnabled(Properties param) {
		boolean cpc = false;
		// "3" gives true, while "1" or "0" gives false. parseInt throws NumberFormatException when
		// rotationNum is missing or not numeric.
		if(Integer.parseInt(param.getProperty("rotationNum")) > 1) {
			cpc = true;
			AdViewUtil.logDebug("AdViewParam", "CPC: ON");
		} else {
			AdViewUtil.logDebug("AdViewParam", "CPC: OFF");
		}
		return cpc;
	}

	/**
	 * バナーサイズの幅を取得
	 * @param param
	 * @return バナーの幅
	 */
	public static int getAamszWidth(Properties param) {
        // Splits on uppercase X only, so "320X50" gives 320. With "320x50" nothing is split, and
        // parseInt throws.
        return Integer.parseInt(param.getProperty("aamsz").split("X")[0]);
    }

	/**
	 * エリア識別子を設定する (属性)
	 *
	 * @param newArea
	 * @param param
	 */
	public static void setArea(String newArea, Properties param) {
		param.setProperty("area", newArea);
	}

	/**
	 * ローテーション間隔(秒数)を取得
	 *
	 * @param param
	 */
	public static int getRotationInterval(Properties param) {
		// Throws NumberFormatException when rotationInterval is missing or not numeric.
		return Integer.parseInt(param.getProperty("rotationInterval"));
	}

	/**
	 * バナーサイズを設定する (属性)
	 * 縦画面用
	 *
	 * @param newAamsz
	 * @param param
	 */
	public static void setAamsz(String newAamsz, Properties param) {
		param.setProperty("aamsz", newAamsz);
	}

	/**
	 * 追加パラメータを取得する
	 *
	 * @param param
	 * @return 追加パラメータ
	 */
	public static String getAddedParams(Properties param) {
		return param.getProperty("addedparams");
	}

	/* 横表示サイズ設定 */
	public static void setAamszLandscape(String newAamsz, Properties param) {
		param.setProperty("aamsz_landscape", newAamsz);
	}

	/**
	 * クリックカウントを取得するための置換パラメータを設定する (属性)
	 *
	 * @param newCl
	 * @param param
	 */
	public static void setClickParam(String newCl, Properties param) {
		// parseAttributes fills "cl" with the banner size from AAMSZ or AAMSZ_LANDSCAPE, or with
		// the default size.
		param.setProperty("cl", newCl);
	}

	/**
	 * ローテーション件数を設定する (属性)
	 *
	 * @param newRotationNum
	 * @param param
	 */
	public static void setRotationNum(String newRotationNum, Properties param) {
		param.setProperty("rotationNum", newRotationNum);
	}

	/**
	 * ローテーション間隔(秒数)を設定する (属性)
	 *
	 * @param newRotationInterval
	 * @param param
	 */
	public static void setRotationInterval(String newRotationInterval, Properties param) {
		param.setProperty("rotationInterval", newRotationInterval);
	}

	/**
	 * 追加パラメータを設定する (属性)
	 *
	 * @param newAddedParams
	 * @param param
	 */
	public static void setAddedParams(String newAddedParams, Properties param) {
		param.setProperty("addedparams", newAddedParams);
	}

	/**
	 * フォントのカラーを設定する (属性)
	 *
	 * @param fontColor
	 * @param param
	 */
	public static void setFontColor(String fontColor, Properties param) {
		param.setProperty("fontcolor", fontColor);
	}

	/**
	 * 背景色のカラーを設定する (属性)
	 */
	public static void setBgColor1(String fontColor, Properties param) {
		// Despite the parameter name, each of these setters stores its value under its own key:
		// bgcolor1, bgcolor2, footer, border or bordercolor.
		param.setProperty("bgcolor1", fontColor);
	}

	public static void setBgColor2(String fontColor, Properties param) {
		param.setProperty("bgcolor2", fontColor);
	}

	public static void setFooter(String fontColor, Properties param) {
		param.setProperty("footer", fontColor);
	}

	public static void setBorder(String fontColor, Properties param) {
		param.setProperty("border", fontColor);
	}

	public static void setBorderColor(String fontColor, Properties param) {
		param.setProperty("bordercolor", fontColor);
	}
}
