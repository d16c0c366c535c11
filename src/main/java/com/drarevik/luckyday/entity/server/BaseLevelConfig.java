/*
 * Abstract serializable bean for one level configuration row, keyed by an integer id: a title, the
 * chips a level needs, its maximum bet, a minimum chip count and a maximum gift amount. It holds
 * no logic beyond the initialize hook run by both constructors.
 */
package com.drarevik.luckyday.entity.server;

public abstract class BaseLevelConfig implements java.io.Serializable
{

	private static final long serialVersionUID = -4087561135063859064L;

	/** 主键 */
	private Integer id;
	/** 等级 */
	private String title;
	/** 当前等级需要筹码 */
	private Integer chips;
	/** 当前等级最大可下注数 */
	private Integer maxBet;
	/** 最小筹码 */
	private Integer minChips;
	/** 礼包最大金额 */
	private Integer maxGift;
	/**
	 * None of these fields has a default, unlike the zeroed counters of the other beans here, so
	 * every Integer getter returns null until its setter has run.
	 */
	public BaseLevelConfig()
	{
		this.initialize();
	}

	public BaseLevelConfig(java.lang.Integer id)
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

	public void setId(java.lang.Integer value)
	{
		this.id = value;
	}

	/**
	 * 等级
	 */
	public java.lang.String getTitle()
	{
		return this.title;
	}

	/**
	 * 等级
	 */
	public void setTitle(java.lang.String value)
	{
		this.title = value;
	}

	/**
	 * 当前等级需要筹码
	 */
	public java.lang.Integer getChips()
	{
		return this.chips;
	}

	/**
	 * 当前等级需要筹码
	 */
	public void setChips(java.lang.Integer value)
	{
		this.chips = value;
	}

	/**
	 * 当前等级最大可下注数
	 */
	public java.lang.Integer getMaxBet()
	{
		return this.maxBet;
	}

	/**
	 * 当前等级最大可下注数
	 */
	public void setMaxBet(java.lang.Integer value)
	{
		this.maxBet = value;
	}

	public Integer getMinChips() {
		return minChips;
	}

	public void setMinChips(Integer minChips) {
		this.minChips = minChips;
	}

	public Integer getMaxGift() {
		return maxGift;
	}

	public void setMaxGift(Integer maxGift) {
		this.maxGift = maxGift;
	}
	
}
