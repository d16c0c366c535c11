/*
 * Serializable bean for a daily prize: a lottery type string, lottery, start and end times, total
 * and win counts, an open flag, the BasePrize it refers to and the BaseBetRecord list placed on
 * it. Constructors run the initialize hook. Other members store or return references directly, so
 * callers share the Date objects and the list rather than copies.
 */
package com.drarevik.luckyday.entity.server;

public class BaseDailyPrize implements java.io.Serializable
{

	private static final long serialVersionUID = -1649020043570434628L;

	/** 主键 */
	private Integer id;
	/** 盘类型 */
	private String lotteryType;
	/** 开盘时间 */
	private java.util.Date lotteryTime;
	/** 参与人数 */
	private Integer totalCount;
	/** 获奖指数 */
	private Integer winCount = 0;
	/** 开始时间 */
	private java.util.Date startTime;
	/** 封盘时间 */
	private java.util.Date endTime;
	/** 是否开盘 */
	private Boolean open;
	/** 奖项 */
	private BasePrize prize;
	/** 一对多(日盘-下注记录): 投注 */
	private java.util.List<BaseBetRecord> betRecordList;

	/**
	 * Only winCount has a default (0); totalCount, open, the dates, prize and betRecordList stay
	 * null until set, so readers must null-check them before unboxing or iterating.
	 */
	public BaseDailyPrize()
	{
		this.initialize();
	}

	public BaseDailyPrize(java.lang.Integer id)
	{
		this.setId(id);
		initialize();
	}

	protected void initialize()
	{
	}

	public java.lang.Integer getId()
	{
		return this.id;
	}

	/**
	 * 盘类型
	 */
	public java.lang.String getLotteryType()
	{
		return this.lotteryType;
	}

	/**
	 * 开盘时间
	 */
	public java.util.Date getLotteryTime()
	{
		return this.lotteryTime;
	}

	/**
	 * 参与人数
	 */
	public java.lang.Integer getTotalCount()
	{
		return this.totalCount;
	}

	/**
	 * 开始时间
	 */
	public java.util.Date getStartTime()
	{
		return this.startTime;
	}

	/**
	 * 封盘时间
	 */
	public java.util.Date getEndTime()
	{
		return this.endTime;
	}

	public java.lang.Boolean getOpen()
	{
		return this.open;
	}

	/**
	 * 奖项
	 */
	public com.drarevik.luckyday.entity.server.BasePrize getPrize()
	{
		return this.prize;
	}

	public void setId(java.lang.Integer value)
	{
		this.id = value;
	}

	/**
	 * 盘类型
	 */
	public void setLotteryType(java.lang.String value)
	{
		this.lotteryType = value;
	}

	/**
	 * 开盘时间
	 */
	public void setLotteryTime(java.util.Date value)
	{
		this.lotteryTime = value;
	}

	/**
	 * 参与人数
	 */
	public void setTotalCount(java.lang.Integer value)
	{
		this.totalCount = value;
	}

	/**
	 * 开始时间
	 */
	public void setStartTime(java.util.Date value)
	{
		this.startTime = value;
	}

	/**
	 * 封盘时间
	 */
	public void setEndTime(java.util.Date value)
	{
		this.endTime = value;
	}

	public void setOpen(java.lang.Boolean value)
	{
		this.open = value;
	}

	/**
	 * 奖项
	 */
	public void setPrize(com.drarevik.luckyday.entity.server.BasePrize value)
	{
		this.prize = value;
	}

	public java.util.List<BaseBetRecord> getBetRecordList()
	{
		return this.betRecordList;
	}
	
	/**
	 * Replaces the list reference only; the BaseBetRecord entries inside are not pointed back at
	 * this prize, so their setDailyPrize must be called separately to keep both sides in step.
	 */
	public void setBetRecordList(java.util.List<BaseBetRecord> betRecordList)
	{
		this.betRecordList = betRecordList;
	}

	public Integer getWinCount() {
		return winCount;
	}

	public void setWinCount(Integer winCount) {
		this.winCount = winCount;
	}
}
