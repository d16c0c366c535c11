package com.drarevik.luckyday.net;

import android.app.Activity;

import java.util.Map;
import java.util.Set;

/**
 * POST request. The body is the raw bytes from setRequestParam(byte[]); the Map setter stores the
 * map for getRequestParams and writes it into the body as "&key=value" pairs.
 */
public class JsonPostRequest extends BaseRequest {

	private Map<String, String> param;

	public JsonPostRequest(String url) {
		super(url);

	}

	@Override
	public byte[] getRequestParam() {
		return mRequestParam;
	}

	public void setRequestParam(byte[] param){
		mRequestParam = param;
	}
	
	public void setRequestParam(Map<String, String> param) {

		this.param = param;
		map2Bytes(param);
	}
	
	@Override
	public Map<String, String> getRequestParams() {
		
		return param;
	}

	private void map2Bytes(Map<String, String> param) {
		
		Set<String> set = param.keySet();
		StringBuffer buffer = new StringBuffer();
		for (String key : set) {
			buffer.append('&').append(key).append('=').append(param.get(key));
		}
		mRequestParam = buffer.toString().getBytes();
	}

	@Override
	public int getMethodType() {
		
		return Request.POST_METHOD;
	}

	@Override
	public void setOwnerActivity(Activity activity) {

	}

	@Override
	public void setExecuteTask(RequestTask task) {

	}

	@Override
	public void setOnDoingBackgroundListener(Object backgroundListener) {
		
	}

	
}
