/*
 * Describes a prize with its area, picture list, chip value, validity period and owning business.
 */
package com.drarevik.luckyday.entity;

/**
 * 奖品
 */
public class Prize {
	public int id;
	public String name;
	public String content;
	public String city;
	/** 奖区 */
	public String type;
	/** 奖品图片，多张以:号分隔 */
	public String pic;
	/** 可兑换的筹码数 */
	public int chipsValues;
	/** 中奖后有效天数 */
	public int validTime;
	public UserBusiness userBusiness;
}
