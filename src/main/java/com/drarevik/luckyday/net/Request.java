/*
 * Defines what each request type provides so RequestTask can send it. The method constant picks
 * the transport, while the URL, headers, body bytes or multipart fields feed HttpUrlHelper. The
 * callback turns the response bytes into a result and receives it.
 */
package com.drarevik.luckyday.net;

import android.app.Activity;

import com.drarevik.luckyday.net.callback.CallbackFailureListener;
import com.drarevik.luckyday.net.callback.RequestCallback;

import java.util.HashMap;
import java.util.Map;

public interface Request<E> {
	/**
	 * RequestTask switches on these four values; DOWNLOAD_FILE_METHOD is matched but makes no HTTP
	 * call.
	 */
	public static final int GET_METHOD = 0;
	public static final int POST_METHOD = 1;
	public static final int DOWNLOAD_FILE_METHOD = 2;
	public static final int UPLOAD_FILE_METHOD = 3;

	public int getMethodType();

	public String getRequestUrl();

	public Map<String, String> getRequestHeader();

	public byte[] getRequestParam();

	public Map<String, String> getRequestParams();

	public HashMap<String, Object> getFileParam();

	public byte[] getFileByteParam();

	public void setExecuteTask(RequestTask task);

	public RequestTask getExecuteTask();

	public RequestCallback<E> getRequestCallback();

	public void setOnRequestCallBack(RequestCallback<E> requestCallBack);

	public void setOnCallbackFailureListener(CallbackFailureListener listener);

	public void setOwnerActivity(Activity activity);

	public void setOnDoingBackgroundListener(Object backgroundListener);
}
