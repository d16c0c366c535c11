/*
 * Holds the wealth and betting ranking lists and the current user's own entry.
 */
package com.drarevik.luckyday.entity;

import java.util.ArrayList;

/**
 * info/rankingList 的返回：财富排名、下注排名与自己的信息
 */
public class RankEntities {
	public ArrayList<UserDetail> wealthRank;
	public ArrayList<UserDetail> batRank;
	public UserDetail myRank;
}
