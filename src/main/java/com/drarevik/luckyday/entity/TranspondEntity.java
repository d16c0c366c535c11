/*
 * Carries a forwarding outcome code and the user's detail after it.
 */
package com.drarevik.luckyday.entity;

/**
 * transpond/transpond 的返回，state 1 为成功
 */
public class TranspondEntity {
	public int state;
	public UserDetail userDetail;
}
