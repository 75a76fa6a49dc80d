/*
 * Checked exception for article errors, with an optional detail message.
 */
package com.pelnetia.catchew.util;

public class ArticleException extends Exception {

	public ArticleException() {
		super();
	}

	public ArticleException(String detailMessage) {
		super(detailMessage);
	}
}
