/*
 * Abstract base for request callbacks: it keeps the Type passed to setBackType for subclasses'
 * bindData2Target to decode into, and supplies empty background and exception hooks.
 */
package com.drarevik.luckyday.net.callback;

import android.app.Activity;

import java.lang.reflect.Type;

/**
 * 定制自己的Callback时请继承这个类
 *
 * @param <E>
 */
public abstract class BaseRequestCallback<E> implements RequestCallback<E> {
	protected Activity mActivity;
	protected Type mClazz;

	/**
	 * Returns this, so the type can be set inline where the callback is built.
	 */
	public RequestCallback<E> setBackType(Type pClazz){
		this.mClazz = pClazz;
		return this;
	}
	
	@Override
	public void onDoinBackground(Object pBean) {

	}
	@Override
	public void onHasAnyException(int pExceptionCode) {

	}
}
