/*
 * Describes one prize round: its timing, target and placed bets, participants, winners, and the
 * prize itself.
 */
package com.drarevik.luckyday.entity;

/**
 * 日盘：一个奖品的一轮抽奖
 */
public class DailyPrizeList {
	public int id;
	/** 盘类型："count" 限额投注，其他为倒计时 */
	public String lotteryType;
	/** 开奖时间，毫秒 */
	public long lotteryTime;
	/** 目标注数 */
	public int totalCount;
	/** 已下注数 */
	public int betCount;
	/** 参与人数 */
	public int betPeople;
	/** 获奖个数 */
	public int winCount;
	/** 是否已开奖 */
	public boolean open;
	public Prize prize;
}
