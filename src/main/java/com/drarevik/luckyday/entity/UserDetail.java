/*
 * Holds a user's level, chip and bet counters, with a back link to the User.
 */
package com.drarevik.luckyday.entity;

/**
 * 用户的筹码、等级与下注计数
 */
public class UserDetail {
	public User user;
	/** 当前等级 */
	public int level;
	/** 拥有的筹码 */
	public int hasChips;
	/** 今日还可下注的筹码 */
	public int toDayHas;
	/** 当天下注筹码 */
	public int todayBetChips;
	/** 总共下注筹码 */
	public int bettingChips;
	/** 中奖次数 */
	public int winningNumber;
	/** 绑定的微博 uid */
	public String weibouId;
}
