/*
 * Binds response bytes to a String using the platform default charset, with no type-based
 * decoding.
 */
package com.drarevik.luckyday.net.callback;

public abstract class StringRequestCallback<E> extends BaseRequestCallback<E> {

	/**
	 * 将数据直接转换为字符串
	 * @param pData src
	 * @return
	 * @throws Exception
	 */
	public Object bindData2Target(byte[] pData) throws Exception {
		return new String(pData);
	}
}
