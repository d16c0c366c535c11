/*
 * Holds a list of BetRecord entries and a UserDetail taken from one reply.
 */
package com.drarevik.luckyday.entity;

import java.util.ArrayList;

/**
 * bet/myBet 的返回：一页下注记录与最新的用户信息
 */
public class MyBatEntitiy {
	public ArrayList<BetRecord> dateMap;
	public UserDetail info;
}
