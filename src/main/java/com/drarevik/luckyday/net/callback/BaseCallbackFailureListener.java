/*
 * Gives every CallbackFailureListener hook an empty body, so a subclass overrides only the
 * failures it needs to handle.
 */
package com.drarevik.luckyday.net.callback;

import com.drarevik.luckyday.net.Request;

/**
 * 新建自己的FailureListener 可以继承这个 BaseCallbackFailureListener
 *
 */
public class BaseCallbackFailureListener implements CallbackFailureListener {

    @Override
    public void onHttpException(int statusCode, Request request, int mRetryTimes) {

    }

    @Override
    public void onDataIsCacheException(Request request, int mRetryTimes) {

    }

    @Override
    public void onBindData2ObjectException(Object bean) {

    }

    @Override
    public void onHasAnyException(Request request, int mRetryTimes) {

    }

    @Override
    public int getRetryTimes() {
        // Zero here, unlike DefaultCallbackFailureListener, which starts at -1.
        return 0;
    }

}
