/*
 * Holds one daily round's details together with a bet count.
 */
package com.drarevik.luckyday.entity;

/**
 * prize/prizeDetails 的返回
 */
public class BatEntitiyDetail {
	public DailyPrizeList dailyPrize;
	public int betCount;
}
