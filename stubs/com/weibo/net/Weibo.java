// Stand-in for the Weibo SDK (com.weibo.net): not the real SDK, only what WeiboHelper and its callers use.
package com.weibo.net;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The Weibo service, in process and in memory: a few accounts, one post per seeded business,
 * follows and reposts per signed-in account. Answers are JSON text; refusals are WeiboExceptions.
 */
public class Weibo {
	public static final int NOT_SIGNED_IN = 403, NOT_FOUND = 404, ALREADY_FOLLOWED = 20506, REPEATED_REPOST = 20019;
	/** The account that sign-in returns. */
	public static final String SIGN_IN_UID = "1000000001";

	private static Weibo sInstance;

	private final LinkedHashMap<String, String> mUsers = new LinkedHashMap<String, String>();
	private final HashMap<String, String> mPosts = new HashMap<String, String>();
	private final HashMap<String, HashSet<String>> mFollows = new HashMap<String, HashSet<String>>();
	private final HashMap<String, HashSet<String>> mReposts = new HashMap<String, HashSet<String>>();
	private long mNextPostId = 4000000001L;

	private Weibo() {
		mUsers.put(SIGN_IN_UID, "SampleUser");
		mUsers.put("1000000002", "LuckyFan");
		mUsers.put("1000000003", "LuckyStar");
		mUsers.put("2000000001", "LuckyCafe");
		mUsers.put("2000000002", "LuckyKTV");
		mUsers.put("2000000003", "LuckyMall");
		mPosts.put("3000000001", "2000000001");
		mPosts.put("3000000002", "2000000002");
		mPosts.put("3000000003", "2000000003");
	}

	public static synchronized Weibo getInstance() {
		if (sInstance == null) {
			sInstance = new Weibo();
		}
		return sInstance;
	}

	/** Drops every follow and repost: back to the seeded state. */
	public static synchronized void reset() {
		sInstance = new Weibo();
	}

	/** Sign-in: answers the signed-in account, {"id", "screen_name"}. */
	public synchronized String authorize() {
		// Answers the fixed SIGN_IN_UID account at once, with no sign-in step, unlike the Weibo
		// SDK, whose authorize opens an OAuth web page in an activity and reports the outcome to a
		// dialog listener.
		return user(SIGN_IN_UID).toString();
	}

	/** account follows uid; answers the followed user. */
	public synchronized String follow(String account, String uid) throws WeiboException {
		check(account);
		if (!mUsers.containsKey(uid)) {
			throw new WeiboException("user does not exist: " + uid, NOT_FOUND);
		}
		if (!set(mFollows, account).add(uid)) {
			throw new WeiboException("already followed: " + uid, ALREADY_FOLLOWED);
		}
		return user(uid).toString();
	}

	/** account reposts post id with the text status; once per post and account. */
	public synchronized String repost(String account, String id, String status) throws WeiboException {
		check(account);
		if (!mPosts.containsKey(id)) {
			throw new WeiboException("post does not exist: " + id, NOT_FOUND);
		}
		if (!set(mReposts, account).add(id)) {
			throw new WeiboException("repeated repost: " + id, REPEATED_REPOST);
		}
		try {
			JSONObject post = new JSONObject();
			post.put("id", String.valueOf(mNextPostId++));
			post.put("text", status);
			post.put("user", user(account));
			post.put("retweeted_status", new JSONObject().put("id", id).put("user", user(mPosts.get(id))));
			return post.toString();
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/** Users whose nickname contains q (any case): [{"uid", "nickname"}]. */
	public synchronized String searchUsers(String account, String q) throws WeiboException {
		check(account);
		JSONArray users = new JSONArray();
		try {
			for (Map.Entry<String, String> e : mUsers.entrySet()) {
				if (e.getValue().toLowerCase().contains(q.toLowerCase())) {
					users.put(new JSONObject().put("uid", e.getKey()).put("nickname", e.getValue()));
				}
			}
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		return users.toString();
	}

	private void check(String account) throws WeiboException {
		if (account == null || !mUsers.containsKey(account)) {
			throw new WeiboException("not signed in", NOT_SIGNED_IN);
		}
	}

	private static HashSet<String> set(HashMap<String, HashSet<String>> map, String account) {
		if (!map.containsKey(account)) {
			map.put(account, new HashSet<String>());
		}
		return map.get(account);
	}

	private JSONObject user(String uid) {
		try {
			return new JSONObject().put("id", uid).put("screen_name", mUsers.get(uid));
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}
}
