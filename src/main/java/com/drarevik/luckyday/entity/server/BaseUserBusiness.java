/*
 * Serializable base whose only state is an Integer key. Each constructor ends by calling
 * initialize, an empty hook that subclasses may override.
 */
package com.drarevik.luckyday.entity.server;

/**
 * 商务 account, referenced by BaseBusinessDetail and BaseTranspond; only the key is kept here.
 */
public abstract class BaseUserBusiness implements java.io.Serializable
{

	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = -3566099799254063059L;

	/** 主键 */
	private Integer id;

	public BaseUserBusiness()
	{
		// The no-argument form leaves id null, so the hook sees no key.
		this.initialize();
	}

	public BaseUserBusiness(Integer id)
	{
		// Setting the id first lets a subclass's initialize use it.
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
