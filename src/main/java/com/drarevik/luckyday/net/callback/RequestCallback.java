/*
 * Contract for a request's result handler: bindData2Target turns raw bytes into an object,
 * callback receives the typed result, and setBackType picks the decode type.
 */
package com.drarevik.luckyday.net.callback;

import java.lang.reflect.Type;

/**
 * 自定义callback用到哪个需要实现
 *
 *
 * @param <E>
 */
public interface RequestCallback<E> {
	public void callback(final E pTarget);

	public void onDoinBackground(Object pBean);

	public void onHasAnyException(int pExceptionCode);

	public Object bindData2Target(byte[] pData) throws Exception;

	public RequestCallback<E> setBackType(Type pClazz);
}
