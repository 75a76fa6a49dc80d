/*
 * Reports an ad impression. sendImpression takes the click id from the ad HTML, buildImpressionUrl
 * combines it with the site and area parameters into a URL, and a GET is sent through AdViewUtil's
 * client with the WebView's user agent. The result is true for any status below 400, and false
 * after a connection failure or for a status of 400 or above.
 */
package jp.co.dorvalio.sdads.android.cache;

import android.webkit.WebView;

import java.io.IOException;
import java.util.Properties;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * ImpressionSender
 * インプレッション発行処理
 */
public class ImpressionSender {

	/**
	 * インプレッションリクエストを発行する
	 *
	 * @param adview
	 * @param param
	 * @param adHtml
	 * @return  Boolean : インプレッション実施可否
	 */
	public static Boolean sendImpression(WebView adview, Properties param, String adHtml) {

		final String SdkUserAgent = adview.getSettings().getUserAgentString();

		//置換用正規表現
		Pattern pClid;
		Matcher mClid;
		// Stays 0 when the HTML has no match, and 0 is then sent as CCID.
		Integer clid = 0;

		//文字列及び解析数値から文字列を作成
		pClid = Pattern.compile("ADCLICK/CID=[0-7][0-9A-F]{7}", Pattern.CASE_INSENSITIVE);
	    mClid = pClid.matcher(adHtml);

	    if(mClid.find()) {
	    	// 10+2 is the length of "ADCLICK/CID=", so the cut starts just after "=". Only 8 hex
	    	// digits up to 7FFFFFFF match; any other click id stays 0.
	    	String cidStr = adHtml.substring(mClid.start()+10+2, mClid.start()+10+2+8);
	    	// The pattern ignores case, so "adclick/cid=0000001F" matches and gives 31.
	    	clid = Integer.parseInt(cidStr, 16);
	    }

		//url文字列
		String url = buildImpressionUrl(param, clid);

		//リクエスト
		DefaultHttpClient  client = AdViewUtil.createHttpClient(SdkUserAgent, param);
		HttpGet            method = null;
		HttpResponse       res = null;
		StatusLine         status;

		try {
			method = new HttpGet(url);
			res = client.execute(method);
		} catch(IOException ex) {
			AdViewUtil.logDebug("AdViewImpression", "sendImpressionRequest Send Error!!" + ex.getMessage());

			//接続エラーの場合は何もせず次のタイミングを待つ
			ex.printStackTrace();
		}

		// res is still null only when execute threw an IOException.
		if(res != null) {
			status = res.getStatusLine();

			AdViewUtil.logDebug("AdViewImpression", "sendImpressionRequest HTTP Status Code " + status.getStatusCode());

			// 400以上の場合は異常扱い
			if (status.getStatusCode() < 400) {
				//success:true   fail:false
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

    /**
     * インプレッションリクエストを発行するためのURLを作成する
	 *
	 * @param param
	 * @param clid
	 * @return インプレッションリクエストURL
	 */
	public static String buildImpressionUrl(Properties param, int clid) {
		StringBuilder requestUrl = new StringBuilder();

		// With site 123, area 45 and clid 31, the URL is
		// <adserver>/impcnt/CCID=31/SITE=123/AREA=45?random=<n>/.
		requestUrl
			.append(param.getProperty("adserver"))
			.append("/");

		requestUrl
			.append("impcnt").append("/")
			.append("CCID").append("=").append(clid).append("/");

		requestUrl
			.append("SITE").append("=").append(param.getProperty("site")).append("/")
			.append("AREA").append("=").append(param.getProperty("area"));

		// キャッシュ回避
		Random rand = new Random();
		// The remainder by 10000 lies between -9999 and 9999, so the absolute value is 0 to 9999;
		// for example, nextInt -123456 gives 3456.
		requestUrl.append("?random=" + Math.abs(rand.nextInt() % 10000) + "/");

		AdViewUtil.logDebug("AdViewImpression", "impressionRequestUrl: "+ requestUrl.toString());

		return requestUrl.toString();
	}
}
