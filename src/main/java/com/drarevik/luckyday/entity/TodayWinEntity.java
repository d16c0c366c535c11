/*
 * Pairs one drawn round with the list of its winning users.
 */
package com.drarevik.luckyday.entity;

import java.util.ArrayList;

/**
 * 一个已开奖的日盘及其中奖用户
 */
public class TodayWinEntity {
	public DailyPrizeList prizeInfo;
	public ArrayList<ToadyWinUser> userList;
}
