/*
 * Holds a user's id, name, registration time and optional linked detail.
 */
package com.drarevik.luckyday.entity;

/**
 * 用户
 */
public class User {
	public int id;
	public String username;
	/** 注册时间，毫秒 */
	public long registerTime;
	public UserDetail userDetail;
}
