/*
 * Sends a GET request with no body. The method type starts as GET_METHOD, and setMethodType can
 * switch it to another Request constant, which RequestTask then uses to pick the HttpUrlHelper
 * call.
 */
package com.drarevik.luckyday.net;

import android.app.Activity;

import java.util.Map;

public class JsonGetRequest extends BaseRequest {
	int mMethodType = Request.GET_METHOD;

	public JsonGetRequest(String url) {
		super(url);
	}

	@Override
	public int getMethodType() {
		return mMethodType;
	}

	public void setMethodType(int methodType) {
		mMethodType = methodType;
	}

	@Override
	public void setOwnerActivity(Activity activity) {

	}

	@Override
	public void setExecuteTask(RequestTask task) {

	}

	@Override
	public Map getRequestParams() {
		return null;
	}

	@Override
	public void setOnDoingBackgroundListener(Object backgroundListener) {

	}
}
