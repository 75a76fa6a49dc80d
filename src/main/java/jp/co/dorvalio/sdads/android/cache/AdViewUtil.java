/*
 * Builds ad-server request URLs and HTTP clients, downloads an ad response, and turns each
 * non-empty response line into a CacheEntry that holds display-ready HTML and a numeric kind. All
 * state is static, and appContext must be set through setContext before any method that reads
 * resources, preferences or the window service, because each of them dereferences it. Frequency
 * cookies make a round trip: fetchAds stores matching Set-Cookie parts in the "Frequency_Control"
 * preferences, and createHttpClient later reads back the unexpired ones through
 * collectFrequencyCookies and appends them to the GUID cookie value.
 */
package jp.co.dorvalio.sdads.android.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.dorvalio.sdads.android.BannerListener;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

// 機能概要：
//	           広告取得のための内部系のメソッドクラス
@SuppressLint("SetJavaScriptEnabled")
public class AdViewUtil {

	/**
	 * Shared by every static method and null until setContext is called.
	 */
	private static Context appContext;
	/**
	 * Starts false, so trace and logDebug print nothing until setLogEnabled(true) is called.
	 */
	private static boolean logEnabled;
	private static BannerListener bannerListener = null;
	private static final Boolean alwaysTrue = true;
	/**
	 * Set directly by callers; buildLocationParam treats zero as unset.
	 */
	public static double latitude, longitude;
	
	  /* コンストラクタ */
	private AdViewUtil() {
	}

	/**
	 * Runs a GET with the given client and returns a raw list of CacheEntry objects, one per
	 * recognised non-empty line. Kinds: 1 for EXPAND, 0 for ADIMAGE, A HREF and non-var text, 2
	 * for ADTEXT, 3 for LINK and 4 for other var lines. It is synchronized, so concurrent fetches
	 * run one at a time. Checked exceptions are rethrown unchanged through sneakyThrow, even
	 * though no throws clause declares them.
	 */
	public static synchronized ArrayList fetchAds(Boolean isBanner, DefaultHttpClient aClient, String aRequestUrl, int pDipi, Properties pProps)
	{
		ArrayList ads = null;
		try
		{
			trace("getAdHtml start");

			// Default template for non-banner requests; the #data# placeholder receives each ad's
			// markup.
			String htmlTemplate = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:transparent;background-color:transparent;text-align:center;}img{position:none    ;top:0;left:0;margin:0;border:0;}</style></head><body>#data#</body></html>";
			htmlTemplate = htmlTemplate.replace("#dpi#", Integer.toString(pDipi));

			if (isBanner.booleanValue())
			{
				// aamsz must be present in the WIDTHxHEIGHT form; upper-casing it lets either "x"
				// or "X" act as the separator.
				String banner_size = pProps.getProperty("aamsz").toUpperCase();

				// Half of each dimension becomes a negative margin that centres the image at
				// 50%/50%. For example, "320x50" gives px=160 and py=25, so the margins are -160
				// and -25.
				int px = Integer.parseInt(banner_size.split("X")[0]) / 2;
				int py = Integer.parseInt(banner_size.split("X")[1]) / 2;

				WindowManager wm = (WindowManager)appContext.getSystemService(Context.WINDOW_SERVICE);

				Display display = wm.getDefaultDisplay();
				display.getMetrics(new DisplayMetrics());

				// This template replaces the default entirely, so the dpi value has to be
				// substituted again.
				htmlTemplate = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:transparent;background-color:transparent;                  }img{position:relative;top:50%;left:50%;margin-top:#mgtop#;margin-left:#mgleft#;border:0;}</style></head><body>#data#</body></html>";

				htmlTemplate = htmlTemplate.replace("#dpi#",       Integer.toString(pDipi));
				htmlTemplate = htmlTemplate.replace("#mgtop#",     Integer.toString(py  * -1));
				htmlTemplate = htmlTemplate.replace("#mgleft#",    Integer.toString(px  * -1));
			}

			ads = new ArrayList();

			HttpGet httpGet = new HttpGet(aRequestUrl);
			
			// Only the first Set-Cookie header of the response is passed on for frequency-cookie
			// storage.
			HttpResponse httpResponse = aClient.execute(httpGet);
						
			/* レスポンスからFrequencyCookieを取得 */
			saveFrequencyCookie(httpResponse.getFirstHeader("Set-Cookie"));
			
			InputStream inputStream = httpResponse.getEntity().getContent();
			
			// Bytes are decoded with the platform default charset.
			BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

			for (;;)
			{
				String line = reader.readLine();

				if (line == null)
				{
					break;
				}

				if (line.length() != 0)
				{
					
					// "nolog" is detected in any letter case, but only the exact lower-case
					// "/nolog/" segments are removed.
					Pattern nologPattern = Pattern.compile("nolog", Pattern.CASE_INSENSITIVE);
					Matcher nologMatcher = nologPattern.matcher(line);
						
					if(nologMatcher.find() == true)
					{
						line = line.replaceAll("/nolog/", "");
					}
					
					// A "var " line is a script assignment whose payload is the text between its
					// first pair of single quotes. The first keyword found in the order EXPAND,
					// ADIMAGE, ADTEXT, LINK picks the layout, so a payload containing both EXPAND
					// and ADIMAGE is treated as EXPAND.
					if (line.startsWith("var "))
					{
						String quoted = line.split("'")[1];
						
						if (quoted.indexOf("EXPAND") != -1)
						{
							
							// Splitting on ":" also splits at the scheme colon of each URL, so the
							// fields keep only the part after "http:". That is why the markup puts
							// "http:" back in front. The image is the fourth colon field and the
							// click target is the sixth, each cut at the first comma.
							String imageUrl = quoted.split(":")[3].split(",")[0];
							
							String adHtml = htmlTemplate.replace("#data#", "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>".replace("#click#", quoted.split(":")[5].split(",")[0]).replace("#img#", imageUrl));
							
							
							// Backslashes are stripped from the finished HTML, so characters
							// escaped for the script lose their escape.
							adHtml = adHtml.replace("\\", "");
							ads.add(new CacheEntry(adHtml, 1));
						}
						else if (quoted.indexOf("ADIMAGE") != -1)
						{
							// The ADIMAGE payload is split on "|": the image comes from the third
							// colon field of the first part and the click target from the third
							// colon field of the second part.
							String imageUrl = quoted.split("\\|")[0].split(":")[2];
							
							String adHtml = htmlTemplate.replace("#data#", "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>".replace("#click#", quoted.split("\\|")[1].split(":")[2]).replace("#img#", imageUrl));
							
							adHtml = adHtml.replace("\\", "");
							
							ads.add(new CacheEntry(adHtml, 0));
						}
						else if (quoted.indexOf("ADTEXT") != -1)
						{
							// The first three comma fields hold the icon, the text and the click
							// URL, each in the form "key":"value". Splitting on the double quote
							// puts the value at index 3, for example "icon":"x" gives ["", icon,
							// :, x].
							String textFields[] = quoted.split(",");

							String iconUrl = textFields[0].split("\"")[3];
							
							String adText = textFields[1].split("\"")[3].replace("\\", "");
							
							String clickUrl = textFields[2].split("\"")[3];
							
							String footer = "";
							
							String footerText = "ads by Example Ads";

							// Display options come from the properties, with defaults of a light
							// grey font, footer on and border off.
							String fontColor = pProps.getProperty("fontcolor", "#F0F0F0");
							
							String footerParam = pProps.getProperty("footer", "true");
							
							String border = pProps.getProperty("border", "false");

							String borderColor = pProps.getProperty("bordercolor", "");							

							if (footerParam.equalsIgnoreCase("true"))
							{
								footer = "<div class=\"footer\">#footertext#</div>";
							}
								
							// The border variable changes here from a flag into a CSS value. With
							// the bordercolor default, it becomes "1px solid " with no colour.
							if (border.equalsIgnoreCase("true"))
							{
								border = "1px solid " + borderColor;
							}
							else
							{
								border = "none";
							}
							
							if (adText.indexOf("$$n$$") != -1)
							{
								// Only the text after the first marker is measured. The -1 limit
								// keeps trailing empty strings, so index 1 exists even when the
								// marker ends the text.
								adText = adText.replace("$$n$$", "<br />");
								
								// 2行目の文字数が10文字を越えた場合、フッターを非表示とする
								if (adText.split("<br />", -1)[1].length() > 10)
								{
									footer = "";
								}
							}
							else
							{
								// Single-line text gets an empty second line, so every text ad has
								// two lines.
								adText += "<br />" + "&nbsp;";
							}
							
							String textAdHtml = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"><meta name='viewport' content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:#backgroundcolor#;border:#border#;}a{text-decoration: none}.ad{padding:5px;}.icon{padding-right:5px;float:left;width:38px;height:38px;}.text{font-size:16px;color:#fontColor#;}.footer{font-size:12px;padding-right:10px;padding-top:6px;color:#fontColor#;float:right;}</style></head><body><a href=\"#click#\" border=\"0\"><div class=\"ad\"><div class=\"icon\"><img src=\"#icon#\"></div><div class=\"text\">#text##footer#</div></div></a></body></html>";
							textAdHtml = textAdHtml.replace("#dpi#", Integer.toString(pDipi));
							textAdHtml = textAdHtml.replace("#click#", clickUrl);
							textAdHtml = textAdHtml.replace("#icon#", iconUrl);
							textAdHtml = textAdHtml.replace("#text#", adText);
							// The footer must be inserted before #footertext# is replaced, because
							// that placeholder exists only inside the footer snippet; when the
							// footer is "", the later replace does nothing.
							textAdHtml = textAdHtml.replace("#footer#", footer);
							textAdHtml = textAdHtml.replace("#footertext#", footerText);
							textAdHtml = textAdHtml.replace("#fontColor#", fontColor);
							textAdHtml = textAdHtml.replace("#border#", border);
							
							// Backslash removal runs after substitution, so it also strips
							// backslashes that came from property values such as colours.
							textAdHtml = textAdHtml.replace("\\", "");

							String bgColor1 = pProps.getProperty("bgcolor1", null);							
							String bgColor2 = pProps.getProperty("bgcolor2", null);							
								
							// With neither colour set, the background is transparent. With only
							// bgcolor1 set, the gradient runs from that colour to itself, which
							// gives a solid fill. With both set, the background is a top-to-bottom
							// gradient.
							if (bgColor1 == null && bgColor2 == null)
							{
								textAdHtml = textAdHtml.replace("#backgroundcolor#", "transparent;background-color:transparent");										
							}
							else
							{
								if (bgColor2 == null)
								{
									textAdHtml = textAdHtml.replace("#backgroundcolor#", "-webkit-gradient(linear, left top, left bottom, from(#gfrom#), to(#gto#))");
									
									textAdHtml = textAdHtml.replace("#gfrom#", bgColor1);										
									textAdHtml = textAdHtml.replace("#gto#", bgColor1);										
								}
								else
								{
									textAdHtml = textAdHtml.replace("#backgroundcolor#", "-webkit-gradient(linear, left top, left bottom, from(#gfrom#), to(#gto#))");
									
									textAdHtml = textAdHtml.replace("#gfrom#", bgColor1);										
									textAdHtml = textAdHtml.replace("#gto#", bgColor2);										
								}
							}
							
							ads.add(new CacheEntry(textAdHtml, 2));	
						}
						else if (quoted.indexOf("LINK") != -1)
						{						
							// LINK payloads use the same colon and comma field positions as
							// EXPAND.
							String imageUrl = quoted.split(":")[3].split(",")[0];
							
							String adHtml = htmlTemplate.replace("#data#", "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>"	.replace("#click#", quoted.split(":")[5].split(",")[0]).replace("#img#", imageUrl));
							adHtml = adHtml.replace("\\", "");
							ads.add(new CacheEntry(adHtml, 3));
						}
						else if (line.indexOf("AE") != -1 || line.indexOf("<SCR") != -1)
						{
							// AE / <SCR lines are skipped
						}
						else if (line.indexOf("A HREF") != -1)
						{
							// The payload is already markup, so it goes straight into the template
							// after backslash removal.
							String adHtml = htmlTemplate.replace("#data#", quoted.replace("\\", ""));
							ads.add(new CacheEntry(adHtml, 0));
						}
						else
						{
							
							// Everything after the first quote is rejoined with the inner quotes
							// restored, so apostrophes in the payload are kept. For example, "var
							// a='x'y';" splits into ["var a=", "x", "y", ";"] and rejoins as
							// "x'y';", and the trailing "';" is then cut to leave "x'y".
							String rawAd = "";
							
							for (int i = 1; i < line.split("'").length; i++)
							{
								rawAd += line.split("'")[i].toString();

								if(i < line.split("'").length-1)
								{
									rawAd += "'".toString();
								}
								
							}
							
							rawAd = rawAd.replace("\\", "");
							
							if (rawAd.substring(rawAd.length() - 2, rawAd.length()).equals("';"))
							{
								rawAd = rawAd.substring(0, rawAd.length() - 2);
								ads.add(new CacheEntry(rawAd,4));
							}
							else
							{
								ads.add(new CacheEntry(rawAd, 4));
							}
						}
					}
					else
					{
						// A line not starting with "var " takes the rest of the stream, joined
						// without newlines, as one kind-0 entry. The outer loop then ends when its
						// next readLine returns null.
						while (true)
						{
							String nextLine = reader.readLine();
							if (nextLine == null) {
								break;
							}
							line = line + nextLine;
						}
							
						ads.add(new CacheEntry(line, 0));
					}
	
				}
			}

			reader.close();
			inputStream.close();

			trace("getAdHtml finish");
			
		}
		catch (Throwable thrown)
		{
			// The declared return type lets this be written as a throw; sneakyThrow itself always
			// throws and never returns.
			throw sneakyThrow(thrown);
		}

		return ads;
	}

	// HTTTPリクエストの準備をする
	public static DefaultHttpClient createHttpClient(String ua, Properties pProps)
	{
		// The client follows redirects, uses browser-compatible cookie handling and has 15-second
		// connect and read timeouts (15 * 1000 ms).
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, true);
		//for http Cookie policy
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setUserAgent(params, ua);
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);

		DefaultHttpClient client = new DefaultHttpClient(params);
		
		// The GUID cookie is built only at creation, so frequency cookies stored later reach only
		// requests made by clients created afterwards.
		client.getCookieStore().addCookie(buildGuidCookie(pProps));

		return client;
	}

	// context設定
	public static void setContext(Context context)
	{
		appContext = context;
	}
	
	//Trace Log表示
	public static void trace(String message)
	{
		if (isLogEnabled())
		{
			Log.d("Trace_Log", message);
		}
	}
	
	//Debug view Log表示
	public static void logDebug(String className, String message)
	{
		if (isLogEnabled())
		{
			Log.d(className, message);
		}
	}
	
	// パラメータを保存する
	public static void saveString(String prefName, String keyName, String setStrings)
	{
		// Writes use MODE_PRIVATE, and commit writes synchronously before returning.
		SharedPreferences prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Editor editPrefs = prefs.edit();
		editPrefs.putString(keyName, setStrings);
		editPrefs.commit();
	}

	/**
	 * The header value is split on ";" and the segment right after a match is kept as its expiry.
	 * For example, "LE2=abc; expires=..." stores "LE2=abc" and " expires=...", leading space
	 * included, which collectFrequencyCookies later strips. The loop stops at the first match, so
	 * each response stores at most one frequency cookie.
	 */
	private static void saveFrequencyCookie(Header cookies)
	{
		
		if (cookies != null)
		{
			String allcookies = cookies.getValue();
			int separetor = allcookies.split(";").length;
	
			for (int i = 0; i < separetor; i++)
			{
				String val = allcookies.split(";")[i];
				String expires = i + 1 < separetor ? allcookies.split(";")[i + 1] : "";
	
				// Within one segment, LE0 is checked before LE1 and so on up to LE4, so the lowest
				// matching number wins.
				if (val.indexOf("LE0") != -1)
				{
					storeFrequencyCookie("LE0", val, expires);
					break;
				}
				
				if (val.indexOf("LE1") != -1)
				{
					storeFrequencyCookie("LE1", val, expires);
					break;
				}
				
				if (val.indexOf("LE2") != -1)
				{
					storeFrequencyCookie("LE2", val, expires);
					break;
				}
				
				if (val.indexOf("LE3") != -1)
				{
					storeFrequencyCookie("LE3", val, expires);
					break;
				}
				
				if (val.indexOf("LE4") != -1)
				{
					storeFrequencyCookie("LE4", val, expires);
					break;
				}
			}
		}
	}
	
	/**
	 * Each key writes a value entry and an "_EXPIRE" entry; a key with no LE0 to LE4 in it writes
	 * nothing.
	 */
	private static void storeFrequencyCookie(String key, String cookieValue, String expires)
	{
		if (key.indexOf("LE0") != -1)
		{
			saveString("Frequency_Control", "LE0", cookieValue);
			saveString("Frequency_Control", "LE0_EXPIRE", expires);
		}
		else if (key.indexOf("LE1") != -1)
		{
			saveString("Frequency_Control", "LE1", cookieValue);
			saveString("Frequency_Control", "LE1_EXPIRE", expires);
		}
		else if (key.indexOf("LE2") != -1)
		{
			saveString("Frequency_Control", "LE2", cookieValue);
			saveString("Frequency_Control", "LE2_EXPIRE", expires);
		}
		else if (key.indexOf("LE3") != -1)
		{
			saveString("Frequency_Control", "LE3", cookieValue);		
			saveString("Frequency_Control", "LE3_EXPIRE", expires);		
		}
		else if (key.indexOf("LE4") != -1)
		{
			saveString("Frequency_Control", "LE4", cookieValue);			
			saveString("Frequency_Control", "LE4_EXPIRE", expires);			
		}		
	}

	/**
	 * Groups an age into decades offset by 1000: 34 gives 34 / 10 = 3, then 1003.
	 */
	private static int ageBucket(long pAge)
	{
		return((int) (pAge / 10) + 1000);
	}
	
	/**
	 * For example, 3 gives "AAMB1/AAMB2/AAMB3/", and zero or a negative number gives "".
	 */
	private static String buildAdSlots(int pRotationNum)
	{
		StringBuilder buff = new StringBuilder();
		
		for(int i = 1; i <= pRotationNum; i++)
		{
			buff.append("AA").append("MB").append(i).append("/");
		}
		
		return(buff.toString());
	}
	
	public static int getRotationNum(Properties pProps)
	{
		// A missing or non-numeric rotationNum throws NumberFormatException.
		return(Integer.parseInt(pProps.getProperty("rotationNum")));	
	}
	
	public static void setLogEnabled(boolean useLog)
	{
		logEnabled = useLog;
	}
	
	public static boolean isLogEnabled()
	{
		return logEnabled;
	}
	
	// 広告配信リクエストURL生成
	public static String buildRequestUrl(Properties pProps)
	{
		// Every parameter is a "/"-separated KEY=value path segment, appended in a fixed order. A
		// missing property is appended as the text "null" by StringBuilder.
		StringBuilder buff = new StringBuilder();
		
		buff.append(pProps.getProperty("adserver"));
		
		buff.append("/");
		buff.append("bservers/AAMALL");

		// Language
		buff.append("/");
		buff.append("LANG").append("=").append(pProps.getProperty("lang"));
		
		buff.append("/");
		buff.append("GMS").append("=").append(pProps.getProperty("gms"));

		// SDKバージョン
		buff.append("/");
		buff.append("SDKV").append("=").append(pProps.getProperty("sdkv"));	

		// PageID
		buff.append("/");
		buff.append("pageid").append("=").append(pProps.getProperty("pageid"));	

		// SiteId
		buff.append("/");
		buff.append("SITE").append("=").append(pProps.getProperty("site"));	

		// AreaId
		buff.append("/");
		buff.append("AREA").append("=").append(pProps.getProperty("area"));

		// Adサイズ(Landscape/Portrait)
		switch(AdViewUtil.getOrientation())
		{
			case Configuration.ORIENTATION_PORTRAIT:
				buff.append("/");
				buff.append("AAMSZ").append("=").append(pProps.getProperty("aamsz"));	
				break;
			// Landscape uses aamsz_landscape; portrait and every other orientation use aamsz.
			case Configuration.ORIENTATION_LANDSCAPE:
				buff.append("/");
				buff.append("AAMSZ").append("=").append(pProps.getProperty("aamsz_landscape"));	
				break;
			case Configuration.ORIENTATION_UNDEFINED:
			default:
				buff.append("/");
				buff.append("AAMSZ").append("=").append(pProps.getProperty("aamsz"));	
				break;
		}
		
		// Clientセグメント
		buff.append("/");
		buff.append("CL").append("=").append(pProps.getProperty("cl"));	
				
		// Encoding
		buff.append("/");
		buff.append("OENCJP=UTF8");

		// Demographic param
		buff.append("/");
		// The demographic, locale and location builders each end their own segments with "/", so
		// nothing is added between them.
		buff.append(buildDemographicParam());
		
		// Locale param
		buff.append(buildLocaleParam());
		
		// Location Service param
		buff.append(buildLocationParam());
		
		// 施策オリジナル追加引数処理
		String s = AdParams.getAddedParams(pProps);
		
		// The extra parameters from AdParams are appended exactly as returned.
		if(s != null)
		{
			buff.append(s);
		}
		
		// 広告スロットの数を組み立てる
		if(AdParams.isCpcEnabled(pProps) == true)
		{
			// With CPC enabled, each rotation gets a slot, and "nolog/" is added when there is
			// more than one; rotationNum 2 gives "AAMB1/AAMB2/nolog/". Without CPC, a single
			// "AAMB1" ends the URL with no trailing slash.
			buff.append(buildAdSlots(Integer.parseInt(pProps.getProperty("rotationNum"))));
			
			if(Integer.parseInt(pProps.getProperty("rotationNum")) > 1)
			{
				buff.append("nolog/");
			}
		}
		else
		{
			buff.append("AA").append("MB").append(1);
		}
		
		logDebug("AdViewUtil", "RequestUrl: " + buff.toString());
		
		return(buff.toString());
	}
	
	public static int getOrientation()
	{
		return(appContext.getResources().getConfiguration().orientation);
	}
	
	// Joins the stored frequency cookies that have not expired; expired ones are removed
	private static String collectFrequencyCookies()
	{
		// Checks slots LE0 to LE4 and appends each live value followed by "; ", so a non-empty
		// result ends in "; ". An empty or unparseable expiry throws ParseException, which removes
		// that slot.
		String cookieString = "";
		
		Date currentDate = new Date();
		Date storedDate = new Date();
			
		SimpleDateFormat sf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
	
		String val = "";
		
		for (int i = 0; i < 5; i++)
		{
			try
			{
				val = loadString("Frequency_Control", "LE" + Integer.toString(i));
				
				if(val.length() > 0)
				{
					storedDate = sf.parse(loadString("Frequency_Control", "LE" + Integer.toString(i) + "_EXPIRE").replace(" expires=", ""));
						
					// before is strict, so an expiry equal to the current time counts as expired
					// and is removed.
					if (currentDate.before(storedDate))
					{
						cookieString += val;
						cookieString += ";";
						cookieString += " ";
					}
					else
					{
						removeString("Frequency_Control", "LE" + Integer.toString(i));
						removeString("Frequency_Control", "LE" + Integer.toString(i) + "_EXPIRE");
					}						
				}
			}
			catch (ParseException e)
			{
				e.printStackTrace();
				removeString("Frequency_Control", "LE" + Integer.toString(i));
				removeString("Frequency_Control", "LE" + Integer.toString(i) + "_EXPIRE");
			}
		}
		
		return(cookieString);		
	}
	
	public static String loadString(String prefName, String keyName)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return prefs.getString(keyName, "");
	}	

	private static Cookie buildGuidCookie(Properties pProps)
	{
		// The value is the guid property, followed by "; " and any live frequency cookies; guid
		// "g" with one stored "LE1=x" gives "g; LE1=x; ".
		String guid = AdViewUtil.collectFrequencyCookies();

		if (guid.length() > 0){
			guid = pProps.getProperty("guid") + ";" + " " + guid;
		}
		else
		{
			guid = pProps.getProperty("guid");
		}
		BasicClientCookie cookie = new BasicClientCookie("GUID",
				guid);
		// adserver must contain "://". The secure flag is set only for the https scheme, and
		// everything after the separator becomes the cookie domain.
		String s[] = pProps.getProperty("adserver").split("://");
		
		cookie.setSecure("https".equals(s[0]));
		cookie.setDomain(s[1]);
		
		cookie.setPath("/");
		
		return(cookie);
	}	

	public static String buildLocaleParam()
	{
		String s = "";
		
		String language = appContext.getResources().getConfiguration().locale.getLanguage();
		String country = appContext.getResources().getConfiguration().locale.getCountry();
		
		logDebug("AdViewUtil", "Locale:" + language + "-" + country);
		
		// For example, a Japanese locale for Japan gives "locale=ja-JP/".
		s = "locale=" + language + "-" + country + "/";

		return(s);
	}
	
	public static String buildLocationParam()
	{
		String s = "";
		
		// Zero is treated as unset, so if either coordinate is zero, both are left out.
		if(latitude != 0 && longitude != 0)
		{
			s += "lat=";                  
			s += Double.toString(latitude);
			s += "/";
			
			s += "lon=";                  
			s += Double.toString(longitude);
			s += "/";
		}
		
		return(s);
	}
	
	private static String buildDemographicParam()
	{
		String age = AdViewUtil.loadString("DEMOGRAPHIC", "AGE");
		String gender = AdViewUtil.loadString("DEMOGRAPHIC", "GENDER");
		
		String cust_age = "";
		String genderParam = "";
		
		if(age.length() != 0)
		{
			// The stored age must be integer text, or parseInt throws.
			cust_age = "cust_age=" + AdViewUtil.ageBucket(Integer.parseInt(age)) + "/";
		}

		if(gender.length() != 0)
		{
			genderParam = "gender=" + gender + "/";
		}
		return(cust_age + genderParam);
	}	
	
	public static void removeString(String prefName, String keyName)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Editor editPrefs = prefs.edit();
		editPrefs.remove(keyName);
		editPrefs.commit();		
	}

	/**
	 * The view starts invisible for the caller to show later and has a transparent background.
	 * Cache mode 2 is WebSettings.LOAD_NO_CACHE, and scrollbar style 0 is
	 * SCROLLBARS_INSIDE_OVERLAY. The same instance is returned, so calls can be chained.
	 */
	public static WebView configureWebView(WebView webview) {
		webview.setVisibility(View.INVISIBLE);
		webview.setPadding(0, 0, 0, 0);
		webview.setBackgroundColor(0);
		webview.getSettings().setCacheMode(2);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setScrollBarStyle(0);
		webview.setVerticalScrollbarOverlay(true);
		return webview;
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// Erasure removes the cast at runtime, so a checked exception escapes without being
		// wrapped or declared.
		throw (T) thrown;
	}
	
}
