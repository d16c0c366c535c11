/*
 * String message types for a notification intent's extra, plus public fields for notification,
 * message and comment counts and the latest entries.
 */
package com.drarevik.luckyday.push;

public class PushNotice {
	public static final String NEW_NOTIFICATIONS = "new_notifications";

	public static final String NEW_MESSAGES = "new_messages";

	public static final String NEW_COMMENTS = "new_comments";

	public String lastest_notification;

	public String lastest_msg;

	public String lastest_comment;

	public int ok;

	public int notification_new;

	public int msg_new;

	public int comment_new;

	public int new_version;
}
