/*
 * Describes a business: contact fields, logo path, the Weibo post to forward, and its forwarding
 * counters.
 */
package com.drarevik.luckyday.entity;

/**
 * 商家
 */
public class UserBusiness {
	public int id;
	/** 商家微博 uid */
	public String uid;
	/** 要转发的微博 id */
	public String weiboId;
	public String companyName;
	public String logoPath;
	public String phone;
	public String address;
	/** 转发的微博内容 */
	public String advContent;
	public BusinessDetail businessDetail;
}
