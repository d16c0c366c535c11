/*
 * Pairs a winning user with that user's win and bet counts.
 */
package com.drarevik.luckyday.entity;

/**
 * 中奖用户：中奖注数与投注数
 */
public class ToadyWinUser {
	public User user;
	public int winNum;
	public int betCount;
}
