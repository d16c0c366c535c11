/*
 * Groups today's drawn rounds into three lists, one for each prize area.
 */
package com.drarevik.luckyday.entity;

import java.util.ArrayList;

/**
 * info/todaywin 的返回：吃喝、玩乐、其他三个奖区今日开奖的奖品
 */
public class TodayWinEntities {
	public ArrayList<TodayWinEntity> chihe;
	public ArrayList<TodayWinEntity> wanle;
	public ArrayList<TodayWinEntity> qita;
}
