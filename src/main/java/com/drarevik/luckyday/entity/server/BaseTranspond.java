/*
 * Abstract serializable bean linking a BaseUser to the BaseUserBusiness recorded against it, with
 * the transpond time and an integer id.
 */
package com.drarevik.luckyday.entity.server;

public abstract class BaseTranspond implements java.io.Serializable
{

	/**
	 * Same value as BaseUser's serialVersionUID; serialization compares the UID only against the
	 * same class, so the two do not clash.
	 */
	private static final long serialVersionUID = 7820688272332058494L;

	/** 主键 */
	private Integer id;
	/** 推广时间 */
	private java.util.Date transpondTime;
	/** 多对一(推广-用户): 被推广的用户 */
	private BaseUser user;
	/** 多对一(推广-商务): 推广人 */
	private BaseUserBusiness userBusiness;

	/**
	 * Sets the id before calling initialize, so an overriding hook can read it.
	 */
	public BaseTranspond(Integer id)
	{
		this.setId(id);
		initialize();
	}

	public BaseTranspond()
	{
		this.initialize();
	}

	protected void initialize()
	{
	}

	public Integer getId()
	{
		return this.id;
	}

	/**
	 * 被推广的用户
	 */
	public BaseUser getUser()
	{
		return this.user;
	}
	

	/**
	 * 推广人
	 */
	public BaseUserBusiness getUserBusiness() 
	{
		return this.userBusiness;
	}

	/**
	 * 推广时间
	 */
	public java.util.Date getTranspondTime()
	{
		return this.transpondTime;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * 被推广的用户
	 */
	public void setUser(BaseUser value)
	{
		this.user = value;
	}
	
	/**
	 * 推广人
	 */
	public void setUserBusiness(BaseUserBusiness userBusiness) 
	{
		this.userBusiness = userBusiness;
	}

	/**
	 * 推广时间
	 */
	public void setTranspondTime(java.util.Date value)
	{
		this.transpondTime = value;
	}

}
