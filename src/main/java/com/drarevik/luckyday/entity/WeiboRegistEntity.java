/*
 * Reply to a Weibo login, holding a numeric status, a message, the user and the user detail.
 */
package com.drarevik.luckyday.entity;

/**
 * user/mbLogin 的返回，status 1 或 2 为成功
 */
public class WeiboRegistEntity {
	public int status;
	public String msg;
	public User user;
	public UserDetail userDetail;
}
