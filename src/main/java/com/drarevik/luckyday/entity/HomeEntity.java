/*
 * Carries the home screen's image base path, five ad slots, a recommendation and one page of
 * rounds.
 */
package com.drarevik.luckyday.entity;

/**
 * info/index 的返回：广告路径与五条广告、首次启动推荐信息、奖品分页
 */
public class HomeEntity {
	public String path;
	public AdEntity image1;
	public AdEntity image2;
	public AdEntity image3;
	public AdEntity image4;
	public AdEntity image5;
	public AdEntity recommendation;
	public Pagination pagination;
}
