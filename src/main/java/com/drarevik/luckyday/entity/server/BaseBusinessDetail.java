/*
 * Abstract serializable holder for per-business counters (today's and maximum transponds, chips,
 * total transponds, clicks, betting users and bets) plus the BaseUserBusiness they belong to.
 * Constructors call the protected initialize hook. The accessors only read or replace fields, with
 * no validation or arithmetic of their own.
 */
package com.drarevik.luckyday.entity.server;

public abstract class BaseBusinessDetail implements java.io.Serializable
{

	private static final long serialVersionUID = 7179332760073760195L;

	/** 主键 */
	private Integer id;
	/** 今日推广 */
	private Integer todayTransponds = 0;
	/** 最大推广 */
	private Integer maxTranspond = 0;
	/** 筹码 */
	private Integer chips = 0;
	/** 总推广 */
	private Integer totalTranspond = 0;
	/** 总点击数 */
	private Integer totalClick = 0;
	/** 总下注人数 */
	private Integer totalBetUser = 0;
	/** 总下注数 */
	private Integer totalBet = 0;
	/** 所属商务 */
	private BaseUserBusiness userBusiness;

	/**
	 * A new instance has a null id and every counter at 0, so it can be incremented at once;
	 * passing null to a counter's setter makes later unboxing arithmetic throw
	 * NullPointerException.
	 */
	public BaseBusinessDetail()
	{
		this.initialize();
	}

	public BaseBusinessDetail(Integer id)
	{
		this.setId(id);
		initialize();
	}

	/**
	 * Empty hook run at the end of each constructor; a subclass override runs before that
	 * subclass's own field initializers.
	 */
	protected void initialize()
	{
	}

	public Integer getId()
	{
		return this.id;
	}

	public Integer getTodayTransponds()
	{
		return this.todayTransponds;
	}

	/**
	 * 最大推广
	 */
	public Integer getMaxTranspond()
	{
		return this.maxTranspond;
	}

	/**
	 * 总推广
	 */
	public Integer getTotalTranspond()
	{
		return this.totalTranspond;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	public void setTodayTransponds(Integer value)
	{
		this.todayTransponds = value;
	}

	public void setMaxTranspond(Integer value)
	{
		this.maxTranspond = value;
	}

	public void setTotalTranspond(Integer value)
	{
		this.totalTranspond = value;
	}
	
	public BaseUserBusiness getUserBusiness()
	{
		return this.userBusiness;
	}

	public void setUserBusiness(BaseUserBusiness userBusiness)
	{
		this.userBusiness = userBusiness;
	}

	public Integer getChips() {
		return chips;
	}

	public void setChips(Integer chips) {
		this.chips = chips;
	}

	public Integer getTotalClick() {
		return totalClick;
	}

	public void setTotalClick(Integer totalClick) {
		this.totalClick = totalClick;
	}

	public Integer getTotalBetUser() {
		return totalBetUser;
	}

	public void setTotalBetUser(Integer totalBetUser) {
		this.totalBetUser = totalBetUser;
	}

	public Integer getTotalBet() {
		return totalBet;
	}

	public void setTotalBet(Integer totalBet) {
		this.totalBet = totalBet;
	}

}
