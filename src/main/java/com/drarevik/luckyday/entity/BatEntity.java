/*
 * Holds the result of placing a bet, with updated counts and user detail.
 */
package com.drarevik.luckyday.entity;

/**
 * prize/bat 的返回，status 1 为下注成功
 */
public class BatEntity {
	public int status;
	public String msg;
	public int count;
	public int betCount;
	public int betPeople;
	public UserDetail userrDetail;
}
