/*
 * Runs an HttpRequest on a background thread. fetchData checks the network, opens the stream
 * through openStream, lets the request parse it and records an outcome code on the request.
 * onPostExecute then passes that code and the parsed result to the listener. The stopped flag,
 * shared with the caller, suppresses both the parsing and the callback.
 */
package com.pelnetia.catchew.task;

import android.content.Context;

import com.pelnetia.catchew.exception.SaveException;
import com.pelnetia.catchew.util.CommonUtils;
import com.pelnetia.catchew.util.HttpUtils;
import com.pelnetia.catchew.util.LogUtils;
import com.pelnetia.catchew.util.NetworkUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;

import org.apache.http.conn.ConnectTimeoutException;

public class ServerConnectionTask extends BaseTask {
	protected HttpRequest request;

	public ServerConnectionTask(Context context, HttpRequest request, OnResultListener onResultListener) {
		super(context, onResultListener);
		this.request = request;
	}

	protected Object fetchData() {
		Object result = null;
		if (request == null) {
			return result;
		}
		// Outcome codes as set below: 0 for a parsed result, 2 for no network or a
		// ConnectException, 3 for a connect timeout, and 1 otherwise, including a null parse, a
		// SaveException or a URL that is not http or https.
		request.setState(1);
		String url = request.getUrl();
		if (!NetworkUtils.isNetworkAvailable(context)) {
			request.setState(2);
		} else if (CommonUtils.isHttpUrl(url)){
			InputStream inputStream = null;
			try{
				inputStream = openStream();
				// If a stop was requested while the connection opened, the stream is dropped
				// unparsed, though it is still closed in finally.
				if (!isStopped() && inputStream != null) {
					result = request.parseStream(inputStream);
					if (result != null) {
						request.setState(0);
					} else {
						request.setState(1);
					}
				}
			} catch (SaveException e) {
			} catch (ConnectException e) {
				request.setState(2);
			} catch (ConnectTimeoutException e){
				request.setState(3);
			} finally {
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			request.setState(1);
		}
		return result;
	}

	/**
	 * getUrl is called again here, so it must return the same value on each call.
	 */
	protected InputStream openStream() throws ConnectException, ConnectTimeoutException, SaveException {
		return request != null ? HttpUtils.fetchStream(request.getUrl(), request.getUsername(), request.getPassword(), null, false) : null;
	}

	@Override
	protected Object doInBackground(Object[] objects) {
		LogUtils.logError("ServerConnectionTask", "[doInBackground]-Start");
		Object result = fetchData();
		LogUtils.logError("ServerConnectionTask", "[doInBackground]-Finish load data");
		return result;
	}

	@Override
	protected void onPostExecute(Object result) {
		LogUtils.logError("ServerConnectionTask", "[doPostExecute]-Start");
		if (stopped.get() || request == null){
			return;
		}
		int state = 1;
		if (request != null) {
			state = request.getState();
		}

		if (listener != null) {
			listener.onResult(state, result);
		}
		LogUtils.logError("ServerConnectionTask", "[doPostExecute]-End");
	}
}
