/*
 * Holds a business's per-forward chip reward and its forwarding counters.
 */
package com.drarevik.luckyday.entity;

/**
 * 商家推广计数
 */
public class BusinessDetail {
	public int id;
	/** 每次转发送的筹码 */
	public int chips;
	/** 今日推广 */
	public int todayTransponds;
	/** 最大推广 */
	public int maxTranspond;
}
