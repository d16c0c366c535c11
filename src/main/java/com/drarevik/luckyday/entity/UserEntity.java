/*
 * Read by userLogin for both phone login and registration, with status kept as text rather than a
 * number.
 */
package com.drarevik.luckyday.entity;

/**
 * user/login 的返回，status "1" 为成功
 */
public class UserEntity {
	public String status;
	public String msg;
	public User user;
	public UserDetail userDetail;
}
