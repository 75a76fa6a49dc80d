/*
 * Saves ad HTML entries and their banner images in a folder under the app cache directory, and
 * reads the entries back with each image URL pointed at the local copy. saveCache creates the
 * folder, writes one text file, then downloads each entry's image. readCache parses that file and
 * rewrites the HTML. The file holds a download-time line and a count line, then an order line and
 * an HTML line for each entry, so each HTML must fit on one line. The file name depends on the
 * current orientation and on the site, area and aamsz parameters, so a read finds only a file
 * written with the same values.
 */
package jp.co.dorvalio.sdads.android.cache;

import android.content.Context;
import android.text.format.Time;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Properties;

import org.apache.http.HttpException;

/**
 * AdCache
 * 広告キャッシュ処理
 */
public class AdCache {

	/**
	 * Ends every record that writeCacheFile writes; readCache splits the records back with
	 * readLine, which accepts any of the usual line endings.
	 */
	private final static String lineSeparator = System.getProperty("line.separator");

	/**
	 * 画像URLを取得する。
	 *
	 * @param adHtml 広告レスポンス
	 * @return String 画像URL
	 */
	protected static String extractImgSrc(String adHtml) {
		String srcStr = adHtml;
		// IMG 取り出し
		int startIndexOfImg = srcStr.toLowerCase().indexOf("img src=");
		srcStr = String.copyValueOf(
					srcStr.toCharArray(),
					startIndexOfImg + "img src=".length() + 1,
					srcStr.length() - startIndexOfImg - ("img src=".length() + 2)
				);
		// IMG URL 取り出し
		int endIndexOfImgPath = srcStr.indexOf("\"");
		return String.copyValueOf(srcStr.toCharArray(), 0, endIndexOfImgPath);
	}

	/**
	 * 画像URLのファイル名を取得する。
	 * (URLクラスのgetFile()メソッドは、URLからファイル名を取得するが
	 * IMG URL 部分にパラメータを含む場合はパラメータ部分を除去して取得する)
	 *
	 * @param url
	 * @return String
	 */
	protected static String getFileName(URL url) {
		String fileName = "";
		String [] splitUrlFiles;

		splitUrlFiles = url.getFile().split("/");
		fileName      = splitUrlFiles[splitUrlFiles.length-1];

		if (fileName.indexOf("?") > -1) {
			fileName = fileName.substring(0, fileName.indexOf("?"));
		}
		return fileName;
	}

	/**
	 * キャッシュ(ファイル)から配信HTMLを取得する。
	 * バナー画像のパスは、キャッシュされた画像ファイルのパスに変換する。
	 *
	 * @param context
	 * @param param
	 * @return 配信HTMLのリスト (キャッシュファイルが無い場合はnull)
	 */
	public static ArrayList readCache(Context context, Properties param) {
		// Returns null only when the file is absent. If the file can't be opened, the result is an
		// empty list, and an IOException in the middle of a read keeps the entries parsed so far.
		// A non-numeric count or order line throws NumberFormatException out of the method.
		AdViewUtil.logDebug("AdCache", "readCacheFile");

		ArrayList list = new ArrayList();

        BufferedReader reader = null;

        String  content = "";
		String  image;
		int     loop;
		int     order;
		URL     url;

		// キャッシュファイルチェック
		final String cache = AdCache.getCacheFilePath(context, param);

		final File cacheFile = new File(cache);
		// Returning null here lets callers tell "no cache" apart from "a cache with no entries".
		if (!cacheFile.exists()) {
			return null;
		}

        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(cache.toString()), "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            AdViewUtil.logDebug("AdCache", "readCacheFile UnsupportedEncodingException");
        } catch (FileNotFoundException e) {
            AdViewUtil.logDebug("AdCache", "readCacheFile FileNotFoundException");
        }

        if (reader != null) {
			try {
			    //(日時) ファイル作成時の日時
				content = reader.readLine();
				// The download-time line is only logged; nothing here checks how old the cache is.
				AdViewUtil.logDebug("AdCache", "Read Cache TIME = " + content);

				//(数値)配信数
				content = reader.readLine();
				// A file with no count line yields zero entries.
				loop = (content!=null)? Integer.parseInt(content) :0;

				for (int i=0; i<loop; i++) {
					// 順番
					content = reader.readLine();
					order   = Integer.parseInt(content);

					// バナー画像パス
					content = reader.readLine();
					image   = extractImgSrc(content);
					// The local path is getCacheFolderPrefix plus getFileName, the same place
					// downloadImage writes to, so both must keep building identical paths. Every
					// occurrence of the URL in the HTML is replaced. The rewrite happens even when
					// that image's download failed, and then the file: URL points at nothing.
					url     = new URL(image);

					// 画像URLをキャッシュした画像ファイルのパスに置き換える
					content = content.replace(image, "file:"+AdCache.getCacheFolderPrefix(context)+AdCache.getFileName(url));

					//配信情報をArrayListに追加
					list.add(new CacheEntry(content, order));
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return list;
	}

	/**
	 * 広告キャッシュのフォルダを作成する
	 *
	 * @param context
	 */
	protected static void makeCacheFolder(Context context) {

		// mkdir creates only the last folder level, so it relies on the cache directory already
		// existing. An existing folder is left as it is, and a failed mkdir is silent; the failure
		// shows up later when files are written.
		String cache = AdCache.getCacheFolder(context);
		File   dir   = new File(cache);

		if(!dir.exists()){
			if(dir.mkdir()){
				AdViewUtil.logDebug("AdCache", "makeCacheFolder:OK");
			}
		}
	}

	/**
	 * 広告画像のキャッシュを作成する
	 *
	 * @param context
	 * @param httpUrl   : 画像URL
	 */
	protected static void downloadImage(Context context, String httpUrl) throws IOException, HttpException {

		URL               url;
		String            path;
		HttpURLConnection httpUrlConnection;
		InputStream       is;
		DataInputStream   dis;
		DataOutputStream  dos;
		FileOutputStream  fos;
		File              file;
		byte              data[] = new byte[4096];
		int               count;

		url  = new URL(httpUrl);
		path = AdCache.getCacheFolder(context)+AdCache.getFileName(url);
		file = new File(path);

		// Because of this existence check, each file name is downloaded at most once. A changed
		// image served under the same name is never fetched again.
		if(!file.exists()) {
			httpUrlConnection = (HttpURLConnection)url.openConnection();

			// httpURLConnectionの設定
			httpUrlConnection.setAllowUserInteraction(false);
			// Redirects are followed, and only a final 200 counts. Any other code, 304 or 206
			// included, disconnects and throws HttpException.
			httpUrlConnection.setInstanceFollowRedirects(true);
			httpUrlConnection.setRequestMethod("GET");
			httpUrlConnection.connect();

			// HTTPレスポンスコード
			if(httpUrlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				httpUrlConnection.disconnect();
				throw new HttpException();
			}

			// URLと接続かinputStreamを生成
			is  = httpUrlConnection.getInputStream();
			fos = new FileOutputStream(path);
			dis = new DataInputStream(is);
			dos = new DataOutputStream(new BufferedOutputStream(fos));

			try {
				// Copies in 4096-byte chunks until read returns -1.
				while(-1 != (count = dis.read(data))) {
					dos.write(data, 0, count);
				}
			} catch (IOException e) {
				// A partial file would never be downloaded again.
				dis.close();
				dos.close();
				file.delete();
				throw e;
			}
			dis.close();
			// Closing dos flushes its buffer into the file; without the close, the file could be
			// left short.
			dos.close();
		}
	}

	/**
	 * AdVIEWの設定に合わせて、広告画像を取得しキャッシュする
	 *
	 * @param context
	 * @param adHtml  : 広告・HTML
	 */
	protected static void cacheImages(Context context, ArrayList adHtml) {

		String path;

		for (int i=0; i < adHtml.size(); i++) {
			path = AdCache.extractImgSrc(((CacheEntry)adHtml.get(i)).content);
			AdViewUtil.logDebug("AdCache", "Cache Image URL = "+path);

			// Each entry is handled on its own. Any exception, including one from extractImgSrc on
			// HTML without a quoted img src, is swallowed so that the remaining images are still
			// tried.
			try {
				AdCache.downloadImage(context, path);
			} catch (Exception e) {
			      //キャッシュできなかった時の処理
			}
		}
	}

	/**
	 * 表示させるHTMLデータをキャッシュする。(画像も保存)
	 *
	 * @param context 呼び出し元コンテキスト
	 * @param param   設定パラメータ
	 * @param adHtml  広告HTML
	 */
	public static void saveCache(Context context, Properties param, ArrayList adHtml) {
		AdViewUtil.logDebug("AdCache", "saveCacheAdHtml");

		// The folder must exist before writeCacheFile opens its FileOutputStream and before
		// downloadImage writes, so makeCacheFolder runs first. The text file is written before the
		// images, so it exists even when every download fails.
		AdCache.makeCacheFolder(context);
		AdCache.writeCacheFile(context, param, adHtml);
		AdCache.cacheImages(context, adHtml);
	}

	/**
	 * キャッシュファイルおよび画像キャッシュを格納するフォルダパスを取得する。
	 *
	 * @param context
	 * @return キャッシュフォルダパス
	 */
	protected static String getCacheFolder(Context context) {
		// The trailing slash lets callers append a file name directly.
		return (new StringBuilder())
				.append(context.getCacheDir().toString())
				.append("/Sdads/")
				.toString();
	}

	/**
	 * キャッシュファイルパスを取得する。
	 * キャッシュカチェックでファイル存在確認を行うため必要。
	 *
	 * @param context
	 * @param param
	 * @return キャッシュファイルパス
	 */
	protected static String getCacheFilePath(Context context, Properties param) {
		return (new StringBuilder())
				.append(AdCache.getCacheFolder(context))
				.append(AdCache.buildCacheFileName(context, param))
				.toString();
	}

	/**
	 * ArrayListに格納された広告情報を/cache/データアクセス禁止エリアに保存する。
	 *
	 * @param context 呼び出し元アクティビティのコンテキスト
	 * @param param   設定パラメータ
	 * @param adHtml  広告HTML
	 */
	protected static void writeCacheFile(Context context, Properties param, ArrayList adHtml) {

		// Overwrites any earlier file with the same name. Any failure is only logged, which can
		// leave the file missing or partly written; readCache then parses as far as it can.
		AdViewUtil.logDebug("AdCache", "saveCacheFile");

		OutputStream cacheFile;
		String       cachePath = AdCache.getCacheFilePath(context, param);

		// 日本時間のインスタンス
		Time time = new Time("Asia/Tokyo");
		time.setToNow();

		// Time.month counts from 0, hence the +1. No field is zero-padded, and readCache only logs
		// this line.
		StringBuilder dlDate = new StringBuilder()
									.append(time.year)
									.append("/")
									.append(time.month + 1)
									.append("/")
									.append(time.monthDay)
									.append("/")
									.append(time.hour)
									.append(":")
									.append(time.minute)
									.append(":")
									.append(time.second);

		//データアクセス禁止エリアに保存するデータ
		CacheEntry adInfo;
		int    dataCount; //ダウンロードした広告の数
		String order;     //広告の順番

		try {
			cacheFile = new FileOutputStream(cachePath);

			//[1]ダウンロード日時
			cacheFile.write(("DLDATE:" + dlDate.toString() + lineSeparator).getBytes());

			//[2]ダウンロードした広告の数
			dataCount = adHtml.size();

			// This count must equal the number of order/HTML pairs written below, because
			// readCache loops exactly that many times.
			cacheFile.write((new StringBuilder().append(dataCount).append(lineSeparator).toString()).getBytes());

			// 広告HTMLのみ
			for (int i=0; i < dataCount; i++) {
				adInfo = (CacheEntry) adHtml.get(i);

				//[3]広告の順番
				order = String.valueOf(adInfo.order);
				// The HTML after this goes out as a single line, so a line break inside it would
				// shift every later read in readCache. getBytes uses the platform default charset,
				// while readCache decodes the file as UTF-8.
				cacheFile.write((new StringBuilder().append(order).append(lineSeparator).toString()).getBytes());

				//[4]広告のHTML
				cacheFile.write((new StringBuilder().append(adInfo.content.toString()).append(lineSeparator).toString()).getBytes());
			}

			cacheFile.close();
		} catch (Exception e) {
			AdViewUtil.logDebug("AdCache", "saveCacheFile:Exception = " + e.getMessage());
		}
	}

	/**
	 * キャッシュに書き込まれた画像URLの置き換えのために
	 * 画像が保管されたフォルダのファイルパスを取得する
	 *
	 * @param context
	 * @return 広告画像キャッシュフォルダパス
	 */
	protected static String getCacheFolderPrefix(Context context) {
		// Builds the same string as getCacheFolder. The paths that readCache rewrites match the
		// downloaded files only while the two agree.
		return (new StringBuilder())
				 .append(context.getCacheDir().toString())
				 .append("/Sdads/")
				 .toString();
	}

	/**
	 * 縦横切り替え設定とコンフィグレーションの変化に応じた広告キャッシュファイル名を作成する
	 *
	 * @param context
	 * @param param
	 * @return 広告キャッシュファイル名
	 */
	protected static String buildCacheFileName(Context context, Properties param) {

		StringBuilder name = new StringBuilder();
		// An orientation value of 2 adds a "Landscape_" prefix, so each orientation gets its own
		// file. aamsz, not aamsz_landscape, goes into the name in both orientations.
		if(AdViewUtil.getOrientation() == 2) { //横表示
			name.append("Landscape").append("_");
		}

		name.append("SdadsAd").append("_");
		name.append(param.getProperty("site")).append("_");
		name.append(param.getProperty("area")).append("_");
		// For example, site 123, area 45 and aamsz 320X50 in landscape give
		// Landscape_SdadsAd_123_45_320X50.dac. A missing property appears as "null".
		name.append(param.getProperty("aamsz")).append(".dac");

		return name.toString();
	}
}
