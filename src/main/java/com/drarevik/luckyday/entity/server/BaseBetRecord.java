/*
 * Holds one bet record as a serializable bean: an id, integer result and state codes, a bet date,
 * free-text info, and references to the BaseUser who placed it and the BaseDailyPrize it belongs
 * to. Both constructors end in the overridable initialize hook. Every other member is a plain
 * getter or setter that stores or returns the reference as given.
 */
package com.drarevik.luckyday.entity.server;

public class BaseBetRecord implements java.io.Serializable
{

	private static final long serialVersionUID = 3432268416317417547L;

	/** 主键 */
	private Integer id;
	/**
	 * result and state start at 0 rather than null, so a freshly built record unboxes safely;
	 * passing null to their setters removes that guarantee.
	 */
	private Integer result = 0;
	private Integer state = 0;
	/** 压注日期 */
	private java.util.Date betDate;
	/** 多对一(下注记录-用户).下注用户 */
	private com.drarevik.luckyday.entity.server.BaseUser user;
	/** 多对一(下注记录-盘).日盘 */
	private com.drarevik.luckyday.entity.server.BaseDailyPrize dailyPrize;
	/** 备注 */
	private String info;

	public BaseBetRecord()
	{
		this.initialize();
	}

	public BaseBetRecord(java.lang.Integer id)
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

	public java.lang.Integer getResult()
	{
		return this.result;
	}

	public java.lang.Integer getState()
	{
		return this.state;
	}

	public java.util.Date getBetDate()
	{
		return this.betDate;
	}

	public com.drarevik.luckyday.entity.server.BaseUser getUser()
	{
		return this.user;
	}

	public com.drarevik.luckyday.entity.server.BaseDailyPrize getDailyPrize()
	{
		return this.dailyPrize;
	}

	/**
	 * 备注
	 */
	public java.lang.String getInfo()
	{
		return this.info;
	}

	public void setId(java.lang.Integer value)
	{
		this.id = value;
	}

	public void setResult(java.lang.Integer value)
	{
		this.result = value;
	}

	public void setState(java.lang.Integer value)
	{
		this.state = value;
	}

	public void setBetDate(java.util.Date value)
	{
		this.betDate = value;
	}

	public void setUser(com.drarevik.luckyday.entity.server.BaseUser value)
	{
		this.user = value;
	}

	public void setDailyPrize(com.drarevik.luckyday.entity.server.BaseDailyPrize value)
	{
		this.dailyPrize = value;
	}

	public void setInfo(java.lang.String value)
	{
		this.info = value;
	}

}
