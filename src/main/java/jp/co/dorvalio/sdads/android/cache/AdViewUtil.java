package jp.co.dorvalio.sdads.android.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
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

	private static Context appContext;
	private static boolean logEnabled;
	private static BannerListener bannerListener = null;
	private static final Boolean alwaysTrue = true;
	public static double latitude, longitude;
	
	  /* コンストラクタ */
	private AdViewUtil() {
	}

	public static synchronized ArrayList fetchAds(Boolean isBanner, DefaultHttpClient aClient, String aRequestUrl, int pDipi, Properties pProps)
	{
		ArrayList al = null;
		try
		{
			trace("getAdHtml start");

			String htmlString_1 = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:transparent;background-color:transparent;text-align:center;}img{position:none    ;top:0;left:0;margin:0;border:0;}</style></head><body>#data#</body></html>";
			htmlString_1 = htmlString_1.replace("#dpi#", Integer.toString(pDipi));

			if (isBanner.booleanValue())
			{
				String banner_size = pProps.getProperty("aamsz").toUpperCase();

				int px = Integer.parseInt(banner_size.split("X")[0]) / 2;
				int py = Integer.parseInt(banner_size.split("X")[1]) / 2;

				WindowManager wm = (WindowManager)appContext.getSystemService("window");

				Display display = wm.getDefaultDisplay();
				display.getMetrics(new DisplayMetrics());

				htmlString_1 = "<html><head><meta name=\"viewport\" content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:transparent;background-color:transparent;                  }img{position:relative;top:50%;left:50%;margin-top:#mgtop#;margin-left:#mgleft#;border:0;}</style></head><body>#data#</body></html>";

				htmlString_1 = htmlString_1.replace("#dpi#",       Integer.toString(pDipi));
				htmlString_1 = htmlString_1.replace("#mgtop#",     Integer.toString(py  * -1));
				htmlString_1 = htmlString_1.replace("#mgleft#",    Integer.toString(px  * -1));
			}

			al = new ArrayList();

			HttpGet localHttpGet = new HttpGet(aRequestUrl);
			
			HttpResponse localHttpResponse = aClient.execute(localHttpGet);
						
			/* レスポンスからFrequencyCookieを取得 */
			saveFrequencyCookie(localHttpResponse.getFirstHeader("Set-Cookie"));
			
			InputStream localInputStream = localHttpResponse.getEntity().getContent();
			
			BufferedReader localBufferedReader_1 = new BufferedReader(new InputStreamReader(localInputStream));

			for (;;)
			{
				String helper = localBufferedReader_1.readLine();

				if (helper == null)
				{
					break;
				}

				if (helper.length() != 0)
				{
					
					Pattern p1 = Pattern.compile("nolog", Pattern.CASE_INSENSITIVE);
					Matcher h1 = p1.matcher(helper);
						
					if(h1.find() == true)
					{
						helper = helper.replaceAll("/nolog/", "");
					}
					
					if (helper.startsWith("var "))
					{
						String helper2 = helper.split("'")[1];
						
						if (helper2.indexOf("EXPAND") != -1)
						{
							
							String helper_5 = helper2.split(":")[3].split(",")[0];
							
							String p2 = htmlString_1.replace("#data#", "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>".replace("#click#", helper2.split(":")[5].split(",")[0]).replace("#img#", helper_5));
							
							
							p2 = p2.replace("\\", "");
							al.add(new CacheEntry(p2, 1));
						}
						else if (helper2.indexOf("ADIMAGE") != -1)
						{
							String helper_5 = helper2.split("\\|")[0].split(":")[2];
							
							String p2 = htmlString_1.replace("#data#", "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>".replace("#click#", helper2.split("\\|")[1].split(":")[2]).replace("#img#", helper_5));
							
							p2 = p2.replace("\\", "");
							
							al.add(new CacheEntry(p2, 0));
						}
						else if (helper2.indexOf("ADTEXT") != -1)
						{
							String helperarray[] = helper2.split(",");

							String helper3_icon = helperarray[0].split("\"")[3];
							
							String helper3_text = helperarray[1].split("\"")[3].replace("\\", "");
							
							String helper3_click = helperarray[2].split("\"")[3];
							
							String helper3_footer = "";
							
							String helper3_footer_text = "ads by Example Ads";

							String helper3_color = pProps.getProperty("fontcolor", "#F0F0F0");
							
							String helper3_footer_param = pProps.getProperty("footer", "true");
							
							String helper3_border = pProps.getProperty("border", "false");

							String helper3_border_color = pProps.getProperty("bordercolor", "");							

							if (helper3_footer_param.equalsIgnoreCase("true"))
							{
								helper3_footer = "<div class=\"footer\">#footertext#</div>";
							}
								
							if (helper3_border.equalsIgnoreCase("true"))
							{
								helper3_border = "1px solid " + helper3_border_color;
							}
							else
							{
								helper3_border = "none";
							}
							
							if (helper3_text.indexOf("$$n$$") != -1)
							{
								helper3_text = helper3_text.replace("$$n$$", "<br />");
								
								// 2行目の文字数が10文字を越えた場合、フッターを非表示とする
								if (helper3_text.split("<br />", -1)[1].length() > 10)
								{
									helper3_footer = "";
								}
							}
							else
							{
								helper3_text += "<br />" + "&nbsp;";
							}
							
							String helper3 = "<html><head><meta http-equiv=\"content-type\" content=\"text/html;charset=UTF-8\"><meta name='viewport' content=\"target-densitydpi=#dpi#\" /><style type=\"text/css\">body{margin:0;padding:0;background:#backgroundcolor#;border:#border#;}a{text-decoration: none}.ad{padding:5px;}.icon{padding-right:5px;float:left;width:38px;height:38px;}.text{font-size:16px;color:#fontColor#;}.footer{font-size:12px;padding-right:10px;padding-top:6px;color:#fontColor#;float:right;}</style></head><body><a href=\"#click#\" border=\"0\"><div class=\"ad\"><div class=\"icon\"><img src=\"#icon#\"></div><div class=\"text\">#text##footer#</div></div></a></body></html>";
							helper3 = helper3.replace("#dpi#", Integer.toString(pDipi));
							helper3 = helper3.replace("#click#", helper3_click);
							helper3 = helper3.replace("#icon#", helper3_icon);
							helper3 = helper3.replace("#text#", helper3_text);
							helper3 = helper3.replace("#footer#", helper3_footer);
							helper3 = helper3.replace("#footertext#", helper3_footer_text);
							helper3 = helper3.replace("#fontColor#", helper3_color);
							helper3 = helper3.replace("#border#", helper3_border);
							
							helper3 = helper3.replace("\\", "");

							String helper3_bgcolor1 = pProps.getProperty("bgcolor1", null);							
							String helper3_bgcolor2 = pProps.getProperty("bgcolor2", null);							
								
							if (helper3_bgcolor1 == null && helper3_bgcolor2 == null)
							{
								helper3 = helper3.replace("#backgroundcolor#", "transparent;background-color:transparent");										
							}
							else
							{
								if (helper3_bgcolor2 == null)
								{
									helper3 = helper3.replace("#backgroundcolor#", "-webkit-gradient(linear, left top, left bottom, from(#gfrom#), to(#gto#))");
									
									helper3 = helper3.replace("#gfrom#", helper3_bgcolor1);										
									helper3 = helper3.replace("#gto#", helper3_bgcolor1);										
								}
								else
								{
									helper3 = helper3.replace("#backgroundcolor#", "-webkit-gradient(linear, left top, left bottom, from(#gfrom#), to(#gto#))");
									
									helper3 = helper3.replace("#gfrom#", helper3_bgcolor1);										
									helper3 = helper3.replace("#gto#", helper3_bgcolor2);										
								}
							}
							
							al.add(new CacheEntry(helper3, 2));	
						}
						else if (helper2.indexOf("LINK") != -1)
						{						
							String helper_5 = helper2.split(":")[3].split(",")[0];
							
							String p2 = htmlString_1.replace("#data#", "<A HREF=\"http:#click# border=\"0\"><IMG SRC=\"http:#img#></A>"	.replace("#click#", helper2.split(":")[5].split(",")[0]).replace("#img#", helper_5));
							p2 = p2.replace("\\", "");
							al.add(new CacheEntry(p2, 3));
						}
						else if (helper.indexOf("AE") != -1 || helper.indexOf("<SCR") != -1)
						{
							// AE / <SCR lines are skipped
						}
						else if (helper.indexOf("A HREF") != -1)
						{
							String r1 = htmlString_1.replace("#data#", helper2.replace("\\", ""));
							al.add(new CacheEntry(r1, 0));
						}
						else
						{
							
							String helper_c = "";
							
							for (int i = 1; i < helper.split("'").length; i++)
							{
								helper_c += helper.split("'")[i].toString();

								if(i < helper.split("'").length-1)
								{
									helper_c += "'".toString();
								}
								
							}
							
							helper_c = helper_c.replace("\\", "");
							
							if (helper_c.substring(helper_c.length() - 2, helper_c.length()).equals("';"))
							{
								helper_c = helper_c.substring(0, helper_c.length() - 2);
								al.add(new CacheEntry(helper_c,4));
							}
							else
							{
								al.add(new CacheEntry(helper_c, 4));
							}
						}
					}
					else
					{
						while (true)
						{
							String localString_1 = localBufferedReader_1.readLine();
							if (localString_1 == null) {
								break;
							}
							helper = helper + localString_1;
						}
							
						al.add(new CacheEntry(helper, 0));
					}
	
				}
			}

			localBufferedReader_1.close();
			localInputStream.close();

			trace("getAdHtml finish");
			
		}
		catch (Throwable thrown)
		{
			throw sneakyThrow(thrown);
		}

		return al;
	}

	// HTTTPリクエストの準備をする
	public static DefaultHttpClient createHttpClient(String ua, Properties pProps)
	{
		HttpParams params = new BasicHttpParams();
		HttpClientParams.setRedirecting(params, true);
		//for http Cookie policy
		HttpClientParams.setCookiePolicy(params, CookiePolicy.BROWSER_COMPATIBILITY);
		HttpProtocolParams.setUserAgent(params, ua);
		HttpConnectionParams.setConnectionTimeout(params, 15 * 1000);
		HttpConnectionParams.setSoTimeout(params, 15 * 1000);

		DefaultHttpClient client = new DefaultHttpClient(params);
		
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
		SharedPreferences prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Editor editPrefs = prefs.edit();
		editPrefs.putString(keyName, setStrings);
		editPrefs.commit();
	}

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

	private static int ageBucket(long pAge)
	{
		return((int) (pAge / 10) + 1000);
	}
	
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
			case 1:	// Configuration.ORIENTATION_PORTRAIT
				buff.append("/");
				buff.append("AAMSZ").append("=").append(pProps.getProperty("aamsz"));	
				break;
			case 2:	// Configuration.ORIENTATION_LANDSCAPE
				buff.append("/");
				buff.append("AAMSZ").append("=").append(pProps.getProperty("aamsz_landscape"));	
				break;
			case 0:	// Configuration.ORIENTATION_UNDEFINED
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
		buff.append(buildDemographicParam());
		
		// Locale param
		buff.append(buildLocaleParam());
		
		// Location Service param
		buff.append(buildLocationParam());
		
		// 施策オリジナル追加引数処理
		String s = AdParams.getAddedParams(pProps);
		
		if(s != null)
		{
			buff.append(s);
		}
		
		// 広告スロットの数を組み立てる
		if(AdParams.isCpcEnabled(pProps) == true)
		{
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
		String cookieString = "";
		
		Date currentDate = new Date();
		Date storedDate = new Date();
			
		SimpleDateFormat sf = new SimpleDateFormat("EEE, dd-MMM-yyyy HH:mm:ss zzz", Locale.US);
	
		String val = "";
		
		for (int i = 0; i < 5; i++)
		{
			try
			{
				val = getString3("Frequency_Control", "LE" + Integer.toString(i));
				
				if(val.length() > 0)
				{
					storedDate = sf.parse(getString3("Frequency_Control", "LE" + Integer.toString(i) + "_EXPIRE").replace(" expires=", ""));
						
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
	
	public static String getString3(String prefName, String keyName)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		return prefs.getString(keyName, "");
	}	

	private static Cookie buildGuidCookie(Properties pProps)
	{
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
		
		s = "locale=" + language + "-" + country + "/";

		return(s);
	}
	
	public static String buildLocationParam()
	{
		String s = "";
		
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
		String age = AdViewUtil.getString3("DEMOGRAPHIC", "AGE");
		String gender = AdViewUtil.getString3("DEMOGRAPHIC", "GENDER");
		
		String cust_age = "";
		String gender2 = "";
		
		if(age.length() != 0)
		{
			cust_age = "cust_age=" + AdViewUtil.ageBucket(Integer.parseInt(age)) + "/";
		}

		if(gender.length() != 0)
		{
			gender2 = "gender=" + gender + "/";
		}
		return(cust_age + gender2);
	}	
	
	public static void removeString(String prefName, String keyName)
	{
		SharedPreferences prefs = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		Editor editPrefs = prefs.edit();
		editPrefs.remove(keyName);
		editPrefs.commit();		
	}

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
		throw (T) thrown;
	}
	
}
