/*
 * Turns a response body into a Gson-decoded object of the type given to setBackType, or into a
 * JSONObject when no type was set; subclasses still supply callback.
 */
package com.drarevik.luckyday.net.callback;

import com.google.gson.Gson;
import com.drarevik.luckyday.util.Trace;

import org.json.JSONObject;

/**
 * json 数据的callback
 *
 * @param <E>
 */
public abstract class JsonRequestCallback<E> extends BaseRequestCallback<E> {

	/**
	 * 默认使用 GSON
	 * @param pData src
	 * @return
	 * @throws Exception
	 */
	public Object bindData2Target(byte[] pData) throws Exception {
		Object target = null;
		// Null input returns null without parsing or logging.
		if(pData == null || "".equals(pData)){
			return target;
		}
		
		Trace.d(new String(pData));
		try {
			if(mClazz != null){
				Gson gson = new Gson();
				target = gson.fromJson(new String(pData, "UTF-8"), mClazz);
			}else{
				target = new JSONObject(new String(pData, "UTF-8"));
			}
			
		}catch(Exception e){
			// Parse errors are only printed, so a malformed body yields null rather than an
			// exception.
			e.printStackTrace();
		}
		return target;
	}
}
