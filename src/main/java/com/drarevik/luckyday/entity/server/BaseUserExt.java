/*
 * Serializable base holding a single Integer key, with an empty initialize hook that both
 * constructors call last.
 */
package com.drarevik.luckyday.entity.server;

/**
 * 用户扩展属性, one-to-one with BaseUser; only the key is kept here.
 */
public abstract class BaseUserExt implements java.io.Serializable
{

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 6848021351084848544L;

	/** 主键 */
	private Integer id;

	public BaseUserExt()
	{
		this.initialize();
	}

	/**
	 * With this constructor the hook runs after the key is set, so an override can read getId.
	 */
	public BaseUserExt(Integer id)
	{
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
