/*
 * Checked exception that post and UploadFile throw, carrying the message of the underlying
 * failure.
 */
package com.drarevik.luckyday.net;

/**
 * 网络连接错误
 */
public class HttpException extends Exception {

	private static final long serialVersionUID = -6814452760582465505L;

	public HttpException() {}

	public HttpException( String detailMessage ) {
		super(detailMessage);
	}

}
