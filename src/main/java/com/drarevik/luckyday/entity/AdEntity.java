/*
 * Plain field holder for one advertisement, filled from a server reply.
 */
package com.drarevik.luckyday.entity;

/**
 * 广告：value 为图片文件名（拼在 path 后），link 为点击打开的网址，key 用于统计点击
 */
public class AdEntity {
	public String key;
	public String value;
	public String link;
}
