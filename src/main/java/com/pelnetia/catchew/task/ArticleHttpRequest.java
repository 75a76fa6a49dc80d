/*
 * Builds the HTTP request for one article feed. The type string given at construction picks the
 * endpoint URL, and parseStream hands the downloaded stream to ArticleUtils.parseArticles with
 * that same type, so the resulting HomeFeedData is tagged with it. ServerConnectionTask drives the
 * request, calling getUrl, the credential getters and parseStream in turn.
 */
package com.pelnetia.catchew.task;

import android.content.Context;
import android.text.TextUtils;

import com.pelnetia.catchew.R;
import com.pelnetia.catchew.model.HomeFeedData;
import com.pelnetia.catchew.util.ArticleUtils;
import com.pelnetia.catchew.util.LogUtils;

import java.io.InputStream;

public class ArticleHttpRequest extends HttpRequest {

	private Context context;
	/**
	 * Feed selector "1", "2" or "3"; any other value, including null, gives an empty URL, which
	 * ServerConnectionTask treats as not http.
	 */
	private String type;

	public ArticleHttpRequest(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	protected Object parseStream(InputStream inputStream) {
		return parseArticles(inputStream);
	}

	/**
	 * No credentials are sent, because both getters return null.
	 */
	@Override
	String getUsername() {
		return null;
	}

	@Override
	String getPassword() {
		return null;
	}

	@Override
	public String getUrl() {
		String url = "";
		if (TextUtils.isEmpty(type))
			return url;

		// Each of the three types has a test and a production endpoint, and a boolean resource
		// picks between them, so switching between them needs only a resource change.
		if (TextUtils.equals(type, "1")) {
			url = context.getResources().getBoolean(R.bool.use_test_new_arrival) ? "http://feed.example/app/news/newstest.php?key=NEWS_KEY_PLACEHOLDER" : "http://feed.example/app/news/news.php?key=NEWS_KEY_PLACEHOLDER";
		} else if (TextUtils.equals(type, "2")){
			url = context.getResources().getBoolean(R.bool.use_test_morning_digest) ? "http://feed.example/app/morning/morningtest.php?key=MORNING_KEY_PLACEHOLDER" : "http://feed.example/app/morning/morning.php?key=MORNING_KEY_PLACEHOLDER";
		} else if (TextUtils.equals(type, "3")) {
			url = context.getResources().getBoolean(R.bool.use_test_read_image) ? "http://feed.example/app/graph/graphtest.php?key=GRAPH_KEY_PLACEHOLDER" : "http://feed.example/app/graph/graph.php?key=GRAPH_KEY_PLACEHOLDER";
		}
		return url;
	}

	protected HomeFeedData parseArticles(InputStream inputStream) {
		LogUtils.logDebug("ServerArticleHttpRequest", "inputStreamToData");
		return ArticleUtils.parseArticles(context, inputStream, type);
	}
}
