/*
 * Holds a page of rounds plus the total count across all pages.
 */
package com.drarevik.luckyday.entity;

import java.util.ArrayList;

/**
 * 首页分页结果：当前页的奖品及总数
 */
public class Pagination {
	public ArrayList<DailyPrizeList> list;
	public int totalCount;
}
