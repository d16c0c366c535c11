/*
 * Wraps the Weibo SDK. Each operation runs a Weibo call through AsyncWeiboRunner, with the
 * caller's listener wrapped by onUiThread so its callbacks arrive on the activity's UI thread.
 * login returns the signed-in account. bindWeibo builds on login: it saves the account under
 * loginWeiboUid and loginWeiboName and reports it to the prize server. follow, repost and search
 * read the saved uid when called and pass it as the acting account, so they depend on an earlier
 * bind or Weibo login that stored it.
 */
package com.drarevik.luckyday.weibo;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.weibo.net.AsyncWeiboRunner;
import com.weibo.net.Weibo;
import com.weibo.net.WeiboException;
import com.drarevik.luckyday.db.XmlDB;
import com.drarevik.luckyday.net.JsonPostRequest;
import com.drarevik.luckyday.net.RequestTask;
import com.drarevik.luckyday.net.callback.StringRequestCallback;
import com.drarevik.luckyday.util.Trace;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博：登录、绑定、关注、转发、查找好友。
 * The bound account is the one kept under "loginWeiboUid"/"loginWeiboName"; the listeners are
 * called back on the UI thread.
 */
public class WeiboHelper {
	/**
	 * Created lazily on first getInstance. The class keeps no other state, so one shared instance
	 * serves every screen.
	 */
	private static WeiboHelper instance;

	public static WeiboHelper getInstance() {
		if (instance == null) {
			instance = new WeiboHelper();
		}
		return instance;
	}

	public boolean isBind(Context context) {
		// A missing key reads back as the empty default, so it counts as unbound just like a
		// stored empty uid.
		return !"".equals(XmlDB.getInstance(context).getKeyStringValue("loginWeiboUid", ""));
	}

	/**
	 * 微博登录：answers the signed-in account as JSON with "id" and "screen_name".
	 */
	public void login(Activity activity, AsyncWeiboRunner.RequestListener listener) {
		// The authorize call is wrapped in a Call for AsyncWeiboRunner, and its listener is first
		// passed through onUiThread.
		AsyncWeiboRunner.request(new AsyncWeiboRunner.Call() {
			public String run() {
				return Weibo.getInstance().authorize();
			}
		}, onUiThread(activity, listener));
	}

	/**
	 * 绑定微博：登录后记住该账号并通知服务器
	 */
	public void bindWeibo(final Activity activity) {
		login(activity, new AsyncWeiboRunner.RequestListener() {
			public void onIOException(IOException e) {
				Trace.d(e.toString());
			}

			public void onError(WeiboException e) {
				Trace.d(e.toString());
			}

			public void onComplete(String response) {
				try {
					JSONObject json = new JSONObject(response);
					// The uid and name are stored locally before the server is told, so isBind
					// turns true whatever the later server reply.
					XmlDB.getInstance(activity).saveKey("loginWeiboUid", json.getString("id"));
					XmlDB.getInstance(activity).saveKey("loginWeiboName", json.getString("screen_name"));
					bindWeiboToServer(json.getString("id"), json.getString("screen_name"));
					// The toast follows the local save; the server's answer is only logged in
					// bindWeiboToServer.
					Toast.makeText(activity, "微博绑定成功", Toast.LENGTH_SHORT).show();
				} catch (JSONException e) {
					Trace.d(e.toString());
				}
			}
		});
	}

	private void bindWeiboToServer(String uid, String name) {
		// Posts the uid and name to the prize server through RequestTask. The callback only logs
		// the reply text, and nothing waits on it.
		JsonPostRequest mPost = new JsonPostRequest("http://www.prize-host.example/" + "user/bindBlog");
		HashMap<String, String> mReqParams = new HashMap<String, String>();
		mReqParams.put("weibouId", uid);
		mReqParams.put("weiboName", name);
		mPost.setRequestParam(mReqParams);
		mPost.setOnRequestCallBack(new StringRequestCallback<String>() {
			@Override
			public void callback(String result) {
				Trace.d(result);
			}
		});
		new RequestTask().execute(mPost);
	}

	/**
	 * 关注 uid
	 */
	public void followWeibo(final String uid, Activity activity, AsyncWeiboRunner.RequestListener listener) {
		// Read when the method is called, on the caller's thread, and captured for the Call that
		// follows.
		final String account = XmlDB.getInstance(activity).getKeyStringValue("loginWeiboUid", "");
		AsyncWeiboRunner.request(new AsyncWeiboRunner.Call() {
			public String run() throws WeiboException {
				return Weibo.getInstance().follow(account, uid);
			}
		}, onUiThread(activity, listener));
	}

	/**
	 * 转发微博 weiboId，并@两位好友
	 */
	public void repostWeibo(final String weiboId, String at1, String at2, Activity activity, AsyncWeiboRunner.RequestListener listener) {
		final String account = XmlDB.getInstance(activity).getKeyStringValue("loginWeiboUid", "");
		// Builds the repost text from two mentions; for example, at1 foo and at2 bar give "@foo
		// @bar".
		final String status = "@" + at1 + " @" + at2;
		AsyncWeiboRunner.request(new AsyncWeiboRunner.Call() {
			public String run() throws WeiboException {
				return Weibo.getInstance().repost(account, weiboId, status);
			}
		}, onUiThread(activity, listener));
	}

	/**
	 * 按昵称查找微博用户
	 */
	public void getUsers(final String nickname, Activity activity, AsyncWeiboRunner.RequestListener listener) {
		final String account = XmlDB.getInstance(activity).getKeyStringValue("loginWeiboUid", "");
		AsyncWeiboRunner.request(new AsyncWeiboRunner.Call() {
			public String run() throws WeiboException {
				return Weibo.getInstance().searchUsers(account, nickname);
			}
		}, onUiThread(activity, listener));
	}

	/**
	 * Wraps a listener so each of its three callbacks is posted with runOnUiThread. The response
	 * or exception is captured as final and handed over unchanged, letting listeners update views
	 * directly.
	 */
	private AsyncWeiboRunner.RequestListener onUiThread(final Activity activity, final AsyncWeiboRunner.RequestListener listener) {
		return new AsyncWeiboRunner.RequestListener() {
			public void onComplete(final String response) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onComplete(response);
					}
				});
			}

			public void onIOException(final IOException e) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onIOException(e);
					}
				});
			}

			public void onError(final WeiboException e) {
				activity.runOnUiThread(new Runnable() {
					public void run() {
						listener.onError(e);
					}
				});
			}
		};
	}
}
