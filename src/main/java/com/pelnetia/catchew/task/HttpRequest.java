/*
 * Abstract base for requests: a subclass supplies the address, the credentials and a parser for
 * the response body, and records the outcome through setState.
 */
package com.pelnetia.catchew.task;

import java.io.InputStream;

public abstract class HttpRequest {

	// Request state: 0 success, 1 pending or no data, 2 connection error, 3 timeout
	protected int state = 2;

	protected abstract Object parseStream(InputStream inputStream);

	protected void setState(int state) {
		this.state = state;
	}
	
	public int getState() {
		return state;
	}

	abstract String getUsername();
	abstract String getPassword();
	public abstract String getUrl();
}
