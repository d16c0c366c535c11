// Stand-in for the Weibo SDK (com.weibo.net): not the real SDK, only what WeiboHelper and its callers use.
package com.weibo.net;

import java.io.IOException;

/**
 * Runs one call to the in-process Weibo service on a worker thread and reports its answer to the
 * listener on that thread.
 */
public class AsyncWeiboRunner {

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	/** One call to the service; its answer is JSON text. */
	public interface Call {
		String run() throws WeiboException;
	}

	public static void request(final Call call, final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				String response;
				try {
					response = call.run();
				} catch (WeiboException e) {
					listener.onError(e);
					return;
				}
				listener.onComplete(response);
			}
		}.start();
	}
}
