/*
 * Abstract serializable bean holding a user's chip and betting tallies, with a back reference to
 * its BaseUser. The tallies are chips bet today, chips held, level, total chips bet, wins,
 * extension count and bat-sum count. It performs no arithmetic; callers read, change and write
 * back each value. The one-to-one link is set only on whichever side's setter is called.
 */
package com.drarevik.luckyday.entity.server;

public abstract class BaseUserDetail implements java.io.Serializable
{

	private static final long serialVersionUID = 2671692723739778103L;

	/** 主键 */
	private Integer id;
	/** 当天下注筹码 */
	private Integer todayBetChips = 0;
	/** 拥有的筹码 */
	private Integer hasChips = 0;
	/** 当前等级 */
	private Integer level = 1;
	/** 自总共下注筹码 */
	private Integer bettingChips = 0;
	/** 中奖次数 */
	private Integer winningNumber = 0;
	/** 推广总数 */
	private Integer extensionNumber = 0;
	/** 总压注数 */
	private Integer batSumNumber = 0;
	/** 一对一(用户详情-用户): 用户 */
	private com.drarevik.luckyday.entity.server.BaseUser user;

	/**
	 * Counters default to 0 and level to 1, so a new detail is usable without setup; only id and
	 * user start null.
	 */
	public BaseUserDetail()
	{
		this.initialize();
	}

	public BaseUserDetail(java.lang.Integer id)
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

	public java.lang.Integer getTodayBetChips()
	{
		return this.todayBetChips;
	}

	/**
	 * 拥有的筹码
	 */
	public java.lang.Integer getHasChips()
	{
		return this.hasChips;
	}

	/**
	 * 当前等级
	 */
	public java.lang.Integer getLevel()
	{
		return this.level;
	}

	/**
	 * 自总共下注筹码
	 */
	public java.lang.Integer getBettingChips()
	{
		return this.bettingChips;
	}

	/**
	 * 中奖次数
	 */
	public java.lang.Integer getWinningNumber()
	{
		return this.winningNumber;
	}

	/**
	 * 推广总数
	 */
	public java.lang.Integer getExtensionNumber()
	{
		return this.extensionNumber;
	}

	/**
	 * 用户
	 */
	public com.drarevik.luckyday.entity.server.BaseUser getUser()
	{
		return this.user;
	}

	public void setId(java.lang.Integer value)
	{
		this.id = value;
	}

	/**
	 * 拥有的筹码
	 */
	public void setHasChips(java.lang.Integer value)
	{
		// Stores the value unchecked, so a negative or null count is accepted as given.
		this.hasChips = value;
	}

	/**
	 * 当前等级
	 */
	public void setLevel(java.lang.Integer value)
	{
		this.level = value;
	}

	/**
	 * 自总共下注筹码
	 */
	public void setBettingChips(java.lang.Integer value)
	{
		this.bettingChips = value;
	}

	/**
	 * 中奖次数
	 */
	public void setWinningNumber(java.lang.Integer value)
	{
		this.winningNumber = value;
	}

	/**
	 * 推广总数
	 */
	public void setExtensionNumber(java.lang.Integer value)
	{
		this.extensionNumber = value;
	}

	/**
	 * 用户
	 */
	public void setUser(com.drarevik.luckyday.entity.server.BaseUser value)
	{
		// Sets only this side; BaseUser.setUserDetail must also be called for the user to reach
		// this detail.
		this.user = value;
	}

	public void setTodayBetChips(Integer todayBetChips) {
		this.todayBetChips = todayBetChips;
	}

	public Integer getBatSumNumber() {
		return batSumNumber;
	}

	public void setBatSumNumber(Integer batSumNumber) {
		this.batSumNumber = batSumNumber;
	}

}
