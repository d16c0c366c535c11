/*
 * Listener that ignores every failure and reports the retry count held in a protected field, so a
 * subclass can set mRetryTimes instead of overriding getRetryTimes.
 */
package com.drarevik.luckyday.net.callback;

import com.drarevik.luckyday.net.Request;

/**
 * 如果需要定制化请使用 BaseCallbackFailureListener
 *
 */
public class DefaultCallbackFailureListener implements CallbackFailureListener {
	/**
	 * Starts at -1, unlike BaseCallbackFailureListener's 0.
	 */
	protected int mRetryTimes = -1;

	@Override
	public void onHttpException(int statusCode, final Request pRequest, int pAlreadyRetryTimes) {

	}

	@Override
	public void onDataIsCacheException(final Request pRequest, int pAlreadyRetryTimes) {

	}
	@Override
	public void onBindData2ObjectException(Object pBean) {

	}

	@Override
	public void onHasAnyException(final Request pRequest, int pAlreadyRetryTimes) {

	}

	/**
	 * 使用BaseCallbackFailureListener 时可以定制这个
	 *
	 * @return
	 */
	@Override
	public int getRetryTimes() {
		return mRetryTimes;
	}

}
