/*
 * Holds the state that every request type shares: the target URL, the request callback, a failure
 * listener, and the body bytes and multipart fields that subclasses fill in. Subclasses supply the
 * method type and any body, and HttpUrlHelper reads these getters when it sends the request.
 */
package com.drarevik.luckyday.net;

import com.drarevik.luckyday.net.callback.CallbackFailureListener;
import com.drarevik.luckyday.net.callback.DefaultCallbackFailureListener;
import com.drarevik.luckyday.net.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseRequest<E> implements Request<E> {

	private CallbackFailureListener mFailureListener;

	String mUrl;

	protected byte[] mRequestParam;

	protected HashMap<String, Object> mFileParam;
	protected byte[] mFileByteParam;

	private RequestCallback<E> mCallBack;

	public BaseRequest(String url) {
		// Starts with DefaultCallbackFailureListener, so a listener exists even if
		// setOnCallbackFailureListener is never called.
		mFailureListener = new DefaultCallbackFailureListener();
		mUrl = url;

	}

	public String getRequestUrl() {
		return mUrl;
	}

	public RequestTask getExecuteTask() {
		return null;
	}

	@Override
	public Map<String, String> getRequestHeader() {
		return null;
	}

	/**
	 * Returns null here, which makes post send no body; a subclass that sends a body overrides
	 * this.
	 */
	@Override
	public byte[] getRequestParam() {
		return null;
	}

	@Override
	public byte[] getFileByteParam() {
		return mFileByteParam;
	}

	@Override
	public HashMap<String, Object> getFileParam() {
		return this.mFileParam;
	}

	@Override
	public void setOnRequestCallBack(RequestCallback callBack) {
		mCallBack = callBack;
	}

	@Override
	public RequestCallback<E> getRequestCallback() {
		return mCallBack;
	}

	@Override
	public void setOnCallbackFailureListener(CallbackFailureListener listener) {
		mFailureListener = listener;
	}
}
