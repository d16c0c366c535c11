/*
 * Serializable base holding only an Integer key. Both constructors end by calling the overridable
 * initialize hook, which does nothing here.
 */
package com.drarevik.luckyday.entity.server;

/**
 * 奖项. Referenced by BaseDailyPrize; only the key is kept here.
 */
public abstract class BasePrize implements java.io.Serializable
{

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6141781033060281689L;

	/** 主键 */
	private Integer id;

	public BasePrize()
	{
		this.initialize();
	}

	public BasePrize(Integer id)
	{
		// The key is set before initialize runs, so an overriding hook can read it.
		this.setId(id);
		initialize();
	}

	protected void initialize()
	{
	}

	public Integer getId()
	{
		return this.id;
	}

	public void setId(Integer id)
	{
		this.id = id;
	}

}
