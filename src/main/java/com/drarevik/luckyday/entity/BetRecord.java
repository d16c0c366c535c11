/*
 * Groups one round's bet counts with record id arrays split by redemption state.
 */
package com.drarevik.luckyday.entity;

/**
 * 我的下注：一个日盘上的投注及其中奖记录
 */
public class BetRecord {
	public DailyPrizeList prizeInfo;
	public int betCount;
	/** 待开的注数 */
	public int result_0;
	/** 中奖的注数 */
	public int result_2;
	/** 已经兑现 */
	public int[] hasCashRecordIds;
	/** 已经兑换 */
	public int[] hasexChangeRecordIds;
	/** 还可以兑换 */
	public int[] winRecordIds;
}
