/*
 * Declares the failure hooks a request's caller can receive, plus int codes for each failure kind:
 * unknown, HTTP, data binding and data-is-cache. The request-level hooks are given the request and
 * how many retries have already run, while getRetryTimes supplies the starting retry count.
 */
package com.drarevik.luckyday.net.callback;

import com.drarevik.luckyday.net.Request;

/**
 * 异常的类型。目前分为 4种情况。 下载数据异常,数据是缓存数据,绑定数据异常
 * 使用#BaseCallbackFailureListener#your callback
 * 例如:
 * #BaseCallbackFailureListener failureListener = new BaseCallbackFailureListener(){
 *  @override
 *  public void onHttpException(int exceptionCode, Request request, int mRetryTimes){
 *  		//todo
 *  }
 * };
 */
public interface CallbackFailureListener {
	/**
	 * 未知异常
	 */
	public static final int UNKNOW_EXCEPTION = 0;
	/**
	 * 下载数据异常
	 */
	public static final int HTTP_EXCEPTION = 1;
	/**
	 * 绑定数据异常
	 */
	public static final int BIND_DATA_EXCEPTION = 2;
	/**
	 * 下载的数据为缓存数据
	 */
	public static final int DATA_IS_CACHE_EXCEPTION = 3;

	/**
	 * -1 marks that no failure happened and is kept apart from UNKNOW_EXCEPTION, which is 0.
	 */
	public static final int NONE_EXCEPTION = -1;

	public void onHttpException(int pStatusCode, final Request pRequest, int pAlreadyRetryTimes);

	public void onDataIsCacheException(final Request pRequest, int pAlreadyRetryTimes);

	/**
	 * Receives only the object being bound, not the request or a retry count.
	 */
	public void onBindData2ObjectException(Object pBean);

	public void onHasAnyException(final Request pRequest, int pAlreadyRetryTimes);

	/**
	 * 初始化重试的次数
	 *
	 * @return
	 */
	public int getRetryTimes();
}
