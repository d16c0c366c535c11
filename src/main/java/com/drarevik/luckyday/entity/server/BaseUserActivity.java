/*
 * Abstract serializable bean for a single user action: an operate description, an integer target,
 * the time it happened and the BaseUser who did it.
 */
package com.drarevik.luckyday.entity.server;

public abstract class BaseUserActivity implements java.io.Serializable
{

	private static final long serialVersionUID = -6129176635483196639L;

	/** 主键 */
	private Integer id;
	/** 操作描述 */
	private String operate;
	/** 操作目标 */
	private Integer target;
	/** 操作时间 */
	private java.util.Date operateTime;
	/** 多对一(用户行为-用户): 操作人 */
	private BaseUser user;

	/**
	 * Both constructors end in initialize; this one sets the id first so an override can see it.
	 * All fields start null.
	 */
	public BaseUserActivity(Integer id)
	{
		this.setId(id);
		initialize();
	}

	public BaseUserActivity()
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
	 * 操作描述
	 */
	public String getOperate()
	{
		return this.operate;
	}

	/**
	 * 操作时间
	 */
	public java.util.Date getOperateTime()
	{
		return this.operateTime;
	}

	/**
	 * 操作目标
	 */
	public Integer getTarget()
	{
		return this.target;
	}

	/**
	 * 操作人
	 */
	public BaseUser getUser()
	{
		return this.user;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

	/**
	 * 操作描述
	 */
	public void setOperate(String value)
	{
		this.operate = value;
	}

	/**
	 * 操作时间
	 */
	public void setOperateTime(java.util.Date value)
	{
		this.operateTime = value;
	}

	/**
	 * 操作目标编号
	 */
	public void setTarget(Integer value)
	{
		// target holds an Integer rather than an object reference, so no relationship is loaded or
		// checked through it.
		this.target = value;
	}
	
	/**
	 * 操作人
	 */
	public void setUser(BaseUser value)
	{
		this.user = value;
	}

}
