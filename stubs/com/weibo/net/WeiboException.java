// Stand-in for the Weibo SDK (com.weibo.net): not the real SDK, only what WeiboHelper and its callers use.
package com.weibo.net;

/**
 * An error answer of the in-process Weibo service: a status code (e.g. 20506 already followed,
 * 20019 repeated repost) and a message.
 */
public class WeiboException extends Exception {
	private int mStatusCode;

	public WeiboException(String msg, int statusCode) {
		super(msg);
		mStatusCode = statusCode;
	}

	public int getStatusCode() {
		return mStatusCode;
	}

	@Override
	public String toString() {
		return "WeiboException: " + mStatusCode + " " + getMessage();
	}
}
