/*
 * Parses the line-based article feed into HomeFeedData and offers helpers for article lists, maps,
 * IDs and version strings. parseArticles reads records one line at a time, and a short prefix on
 * each line sets how the line is handled. Campaign and version notices go to preferences, genres
 * go to top stories, and each description record becomes a featured Article plus a Section tagged
 * with the feed type. Field access goes through CommonUtils.splitCsv and getPart, version flags
 * through isNewerVersion, and duplicate checks through containsId.
 */
package com.pelnetia.catchew.util;

import android.content.Context;
import android.text.TextUtils;

import com.pelnetia.catchew.model.Article;
import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.model.Section;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ArticleUtils {

	/**
	 * GEN, DES and END are matched at the start of a line, while INF, like the literal STN, is
	 * matched anywhere in the line.
	 */
	private static final String INPUT_STREAM_INFORMATION_OF_PREFIX = "INF";

	private static final String INPUT_STREAM_GENRE_PREFIX = "GEN";

	private static final String INPUT_STREAM_DESCRIPTION_PREFIX = "DES";
	private static final String INPUT_STREAM_END_PREFIX = "END";

	/**
	 * Every break tag in messages, titles and article types becomes a blank line for display.
	 */
	private static final String HTML_BREAK_SIGN = "<br>";

	private static final String SPACES_FOR_SHOW_IN_MSG = "\n\n";

	/**
	 * Returns null for a null stream or any read error. Otherwise it returns a HomeFeedData whose
	 * three lists are attached before parsing, so it holds whatever records were read, possibly
	 * none.
	 */
	public static HomeFeedData parseArticles(Context context, InputStream inputStream, String type) {
		BufferedReader reader = null;
		if (inputStream == null) {
			return null;
		}
		HomeFeedData homeFeedData = new HomeFeedData();
		ArrayList<Section> sections = new ArrayList<>();
		ArrayList<String> topStories = new ArrayList<String>();
		ArrayList<Article> featured = new ArrayList<Article>();
		homeFeedData.setLatest(sections);
		homeFeedData.setFeatured(featured);
		homeFeedData.setTopStories(topStories);

		try {
			InputStreamReader in = new InputStreamReader(inputStream);
			reader = new BufferedReader(in);
			String line = reader.readLine();
			String[] parts;
			String tmp;
			while (line != null) {
				// This check runs first and uses contains, so a line holding both STN and INF is
				// treated as a status line. Field 2 is saved as campaign info, and field 3, when
				// present and newer than the installed app version, sets the version-up flag.
				if (line.contains("STN")) {
					parts = CommonUtils.splitCsv(line.trim());
					String campaignInfo = getPart(parts, 2);
					LogUtils.logDebug("ArticleUtils", "Campain info: " + campaignInfo);
					PrefUtils.putString(context, "information about campain", campaignInfo);

					String versionInfo = getPart(parts, 3);
					if (!TextUtils.isEmpty(versionInfo)) {
						LogUtils.logDebug("ArticleUtils", "version up: " + versionInfo);
						String preVersion = CommonUtils.getAppVersion(context);
						if (!TextUtils.isEmpty(preVersion)) {
							if (isNewerVersion(versionInfo, preVersion)) {
								PrefUtils.putBoolean(context, "pre version up show", true);
							}
						}
					}
					line = reader.readLine();
				} else if (line.contains(INPUT_STREAM_INFORMATION_OF_PREFIX)) {
					parts = CommonUtils.splitCsv(line.trim());
					String id = getPart(parts, 1);
					String preId;
					if (!TextUtils.isEmpty(id)) {
						LogUtils.logDebug("ArticleUtils", "Campain id: " + id);
						preId = PrefUtils.getString(context, "id of campain message", "");
						if (preId != null && !TextUtils.equals(preId, id)) {
							PrefUtils.putString(context, "id of campain message", id);
							PrefUtils.putBoolean(context, "pre_campaign_show", true);
						}
					}
					String msg = getPart(parts, 2);
					if (!TextUtils.isEmpty(msg)) {
						msg = msg.replaceAll(ArticleUtils.HTML_BREAK_SIGN, ArticleUtils.SPACES_FOR_SHOW_IN_MSG).trim();
						LogUtils.logDebug("ArticleUtils", "Campain msg: " + msg);
						PrefUtils.putString(context, "message about campain", msg);
					}
					line = reader.readLine();
				} else if (line.startsWith(INPUT_STREAM_GENRE_PREFIX)) {
					// Skips the prefix and one separator character, so "GEN,a,b" adds "a" and "b"
					// to the top stories.
					tmp = line.substring(INPUT_STREAM_GENRE_PREFIX.length() + 1,
							line.length());
					String[] genres = CommonUtils.splitCsv(tmp.trim());
					topStories.addAll(Arrays.asList(genres));
					line = reader.readLine();
				} else if (line.startsWith(INPUT_STREAM_DESCRIPTION_PREFIX)) {
					// Join the following lines up to the next description record or the end record
					StringBuffer sb = new StringBuffer();
					// A record may span several lines; they are trimmed and joined until a line
					// containing DES, a line starting with END, or the end of the stream. The line
					// that stopped the join is kept in next for the following pass.
					String next = line;
					while (next != null) {
						sb.append(next.trim());
						next = reader.readLine();
						if (next != null && (next.contains(INPUT_STREAM_DESCRIPTION_PREFIX) || next.startsWith(INPUT_STREAM_END_PREFIX))) {
							break;
						}
					}
					// The joined text replaces line only when it is longer than the bare prefix;
					// empty paragraph markup is removed first.
					if (sb != null && sb.length() > INPUT_STREAM_DESCRIPTION_PREFIX.length() + 1) {
						tmp = sb.toString();
						tmp = tmp.replace("<p></p>", "");
						tmp = tmp.replace("<p><br>", "");
						tmp = tmp.replace("</p><br>", "");
						line = tmp;
					}

					// Worked example: "DES,s1,7,(123),d,t" gives the fields s1, 7, (123), d and t.
					// s1 becomes the label and the section name, 7 the section id, and 123 the
					// article id after stripParentheses. Missing trailing fields come back null
					// from getPart.
					tmp = line.substring(INPUT_STREAM_DESCRIPTION_PREFIX.length() + 1, line.length());
					String[] fields = CommonUtils.splitCsv(tmp);

					if (fields.length > 0) {
						Article article = new Article();
						String codeId = getPart(fields, 0);
						// A label already in featured is not added again, yet its Section below is
						// still appended, so sections can repeat a label.
						if (!containsId(featured, codeId)) {
							String value;
							article.setLabel(codeId);
							value = getPart(fields, 2);
							article.setArticleId(CommonUtils.stripParentheses(value));
							value = getPart(fields, 3);
							article.setDetail(value);
							value = getPart(fields, 4);
							if (!TextUtils.isEmpty(value)) {
								value = value.replaceAll(ArticleUtils.HTML_BREAK_SIGN,
										ArticleUtils.SPACES_FOR_SHOW_IN_MSG).trim();
							}
							article.setTitle(value);

							value = getPart(fields, 5);
							if (!TextUtils.isEmpty(value)) {
								value = value.replaceAll(ArticleUtils.HTML_BREAK_SIGN,
										ArticleUtils.SPACES_FOR_SHOW_IN_MSG).trim();
							}
							article.setArticleType(value);
							value = getPart(fields, 6);
							article.setSubtitle(value);
							value = getPart(fields, 7);

							article.setPhotoUrl(value);

							value = getPart(fields, 8);

							article.setBody(value);

							// Marks the article as belonging to this feed type.
							article.setSectionFlag(type, true);

							featured.add(article);
						}

						String sectionId = getPart(fields, 1);
						Section section = new Section();
						section.setSectionName(codeId);
						section.setSectionId(sectionId);
						section.setSectionType(type);

						sections.add(section);

					}
					// At the end of the stream, line becomes the field text, which the loop
					// re-examines before the next read returns null. Otherwise parsing resumes at
					// the line that ended the join.
					if (next == null) {
						line = tmp;
					} else {
						line = next;
					}
				} else if (line.startsWith(INPUT_STREAM_END_PREFIX)) {
					break;
				} else {
					line = reader.readLine();
				}
			}
		} catch (IOException e) {
			LogUtils.logError("ArticleUtils", "IOException: " + e.getMessage());
			return null;
		} finally {
			// A failed close also discards the parsed data, because this return null replaces the
			// normal result.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					LogUtils.logError("ArticleUtils", "IOException: " + e.getMessage());
					return null;
				}
			}
		}
		return homeFeedData;
	}

	/**
	 * Gives null for a null array or an index outside its bounds, so callers read missing fields
	 * as null; for example, index 2 of {"a","b"} gives null.
	 */
	public static String getPart(String[] parts, int index) {
		return parts == null || parts.length <= index || parts.length == 0 ||
				index < 0 ? null : parts[index].toString();
	}

	/**
	 * Collects the map's values in HashMap iteration order, which is unspecified; gives null when
	 * the map is null or empty.
	 */
	public static ArrayList toList(HashMap map) {
		if (map == null) return null;
		Set set = map.entrySet();
		if (set == null || set.size() <= 0) return null;

		ArrayList list = new ArrayList();
		Iterator<HashMap.Entry<String, Article>> iterator = set.iterator();
		while (iterator.hasNext()) {
			list.add(iterator.next().getValue());
		}
		return list;
	}

	/**
	 * Keys each article by its label, so with duplicate labels the later article wins. Null or
	 * empty input gives null, not an empty map.
	 */
	public static HashMap toMap(ArrayList<Article> articles) {
		if (articles == null || articles.size() <= 0) return null;

		HashMap map = new HashMap();
		for (Article it : articles){
			map.put(it.getLabel(), it);
		}

		return map;
	}

	/**
	 * Compares up to three dot-separated numbers, each read by parseLeadingInt. For "2.18.8"
	 * against "2.18.7", the first two numbers match and 8 > 7 gives true. Equal versions give
	 * false, and so does an empty argument. When no dot is left, indexOf returns -1 and the whole
	 * remaining string is reused for the next comparison.
	 */
	public static boolean isNewerVersion(String version, String preVersion) {
		boolean ret = true;
		if (!TextUtils.isEmpty(version) && !TextUtils.isEmpty(preVersion)) {
			int newNumber = CommonUtils.parseLeadingInt(version, ".");
			int oldNumber = CommonUtils.parseLeadingInt(preVersion, ".");
			LogUtils.logError("ArticleUtils", "first number: new: " + newNumber + "; old number: " + oldNumber);
			if (newNumber > oldNumber) {
				ret = true;
			} else if (newNumber < oldNumber) {
				ret = false;
			} else {
				version = version.substring(version.indexOf(".") + 1, version.length());
				preVersion = preVersion.substring(preVersion.indexOf(".") + 1, preVersion.length());
				newNumber = CommonUtils.parseLeadingInt(version, ".");
				oldNumber = CommonUtils.parseLeadingInt(preVersion, ".");
				LogUtils.logError("ArticleUtils", "oldNumber : new: " + newNumber + "; old number: " + oldNumber);
				if (newNumber > oldNumber) {
					ret = true;
				} else if (newNumber < oldNumber) {
					ret = false;
				} else {
					version = version.substring(version.indexOf(".") + 1, version.length());
					preVersion = preVersion.substring(preVersion.indexOf(".") + 1, preVersion.length());
					newNumber = CommonUtils.parseLeadingInt(version, ".");
					oldNumber = CommonUtils.parseLeadingInt(preVersion, ".");
					LogUtils.logError("ArticleUtils", "number3 : new: " + newNumber + "; old number: " + oldNumber);
					if (newNumber > oldNumber) {
						ret = true;
					} else {
						ret = false;
					}
				}
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Matches on the label, not the article id; gives false for an empty list or an empty id.
	 */
	public static boolean containsId(ArrayList<Article> existingArticles,
									 String articleId) {
		if (existingArticles == null || existingArticles.size() == 0 ||
				TextUtils.isEmpty(articleId)) {
			return false;
		}
		for (Article article : existingArticles) {
			if (TextUtils.equals(article.getLabel(), articleId)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps only articles with a URL, sorts them with Article.newestFirst and returns their labels
	 * in that order. Null or empty input gives null, but input where no article has a URL gives an
	 * empty list.
	 */
	public static ArrayList extractIds(ArrayList<Article> feedDatas) {
		if (feedDatas == null || feedDatas.size() == 0) return null;
		ArrayList<Article> articleList = new ArrayList<>();
		ArrayList ids = new ArrayList();
		for (Article it : feedDatas){
			if (!TextUtils.isEmpty(it.getUrl())) {
				articleList.add(it);
			}
		}
		if (articleList != null && articleList.size() > 0) {
			Collections.sort(articleList, Article.newestFirst);
			for (Article it : articleList){
				ids.add(it.getLabel());
			}
		}
		return ids;
	}
}
