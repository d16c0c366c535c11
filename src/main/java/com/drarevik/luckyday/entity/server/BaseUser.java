/*
 * Abstract serializable user bean holding several groups of data. These are login identity
 * (username, password, mobile, city), registration and last-login details, a disabled flag, login
 * count and rank. It also keeps one-to-one links to BaseUserExt and BaseUserDetail, and lists of
 * BaseUserActivity, BaseBetRecord and BaseTranspond, whose entries each carry a user reference
 * back. Both constructors run the initialize hook after field defaults are applied. Accessors copy
 * nothing and check nothing, so the caller keeps both sides of each relationship consistent.
 */
package com.drarevik.luckyday.entity.server;

public abstract class BaseUser implements java.io.Serializable
{

	private static final long serialVersionUID = 7820688272332058494L;

	/** 主键 */
	private Integer id;
	/** 用户名 */
	private String username;
	/** 手机 */
	private String mobile;
	/** 是否禁用 */
	private Boolean disabled = false;
	/** 注册时间 */
	private java.util.Date registerTime;
	/** 注册IP */
	private String registerIp;
	/** 最后登录时间 */
	private java.util.Date lastLoginTime;
	/** 最后登录ip */
	private String lastLoginIp;
	/** 登陆次数 */
	private Integer loginCount = 1;
	/** 段位 */
	private Integer rank;
	/** 密码 */
	private String password;
	/** 城市 */
	private String city;

	/** 一对一(用户-用户扩展属性): 扩展属性 */
	private BaseUserExt userExt;
	/** 一对一(用户详情-用户): 用户详细信息 */
	private BaseUserDetail userDetail;
	/** 一对多(用户活动-用户): 参加活动 */
	private java.util.List<BaseUserActivity> userActivityList;
	/** 一对多(用户-下注记录): 投注 */
	private java.util.List<BaseBetRecord> betRecordList;
	/** 一对多(用户-推广): 推广记录 */
	private java.util.List<BaseTranspond> transpondList;

	/**
	 * A new user starts with disabled false and loginCount 1; all other fields, including the
	 * three lists, are null, so code that adds to a list must first supply one through the
	 * matching setter.
	 */
	public BaseUser()
	{
		this.initialize();
	}

	public BaseUser(java.lang.Integer id)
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
	 * 用户名
	 */
	public java.lang.String getUsername()
	{
		return this.username;
	}

	/**
	 * 手机
	 */
	public java.lang.String getMobile()
	{
		return this.mobile;
	}

	/**
	 * 注册时间
	 */
	public java.util.Date getRegisterTime()
	{
		return this.registerTime;
	}

	/**
	 * 注册IP
	 */
	public java.lang.String getRegisterIp()
	{
		return this.registerIp;
	}

	/**
	 * 最后登录时间
	 */
	public java.util.Date getLastLoginTime()
	{
		return this.lastLoginTime;
	}

	/**
	 * 最后登录ip
	 */
	public java.lang.String getLastLoginIp()
	{
		return this.lastLoginIp;
	}

	/**
	 * 登陆次数
	 */
	public java.lang.Integer getLoginCount()
	{
		return this.loginCount;
	}

	/**
	 * 段位
	 */
	public java.lang.Integer getRank()
	{
		return this.rank;
	}

	/**
	 * 是否禁用
	 */
	public java.lang.Boolean getDisabled()
	{
		// Returns a Boolean that is false by default but becomes null after setDisabled(null),
		// which would make an unboxing check throw.
		return this.disabled;
	}

	public void setId(java.lang.Integer value)
	{
		this.id = value;
	}

	/**
	 * 用户名
	 */
	public void setUsername(java.lang.String value)
	{
		this.username = value;
	}

	/**
	 * 注册时间
	 */
	public void setRegisterTime(java.util.Date value)
	{
		this.registerTime = value;
	}

	/**
	 * 注册IP
	 */
	public void setRegisterIp(java.lang.String value)
	{
		this.registerIp = value;
	}

	/**
	 * 最后登录时间
	 */
	public void setLastLoginTime(java.util.Date value)
	{
		this.lastLoginTime = value;
	}

	/**
	 * 最后登录ip
	 */
	public void setLastLoginIp(java.lang.String value)
	{
		this.lastLoginIp = value;
	}

	/**
	 * 登陆次数
	 */
	public void setLoginCount(java.lang.Integer value)
	{
		// Replaces the count outright; nothing in this class increments it, so a login must read
		// the value, add one and write it back.
		this.loginCount = value;
	}

	/**
	 * 段位
	 */
	public void setRank(java.lang.Integer value)
	{
		this.rank = value;
	}

	/**
	 * 是否禁用
	 */
	public void setDisabled(java.lang.Boolean value)
	{
		this.disabled = value;
	}

	public void setMobile(java.lang.String value)
	{
		this.mobile = value;
	}

	/**
	 * 用户详细信息
	 */
	public BaseUserDetail getUserDetail()
	{
		return this.userDetail;
	}

	public BaseUserExt getUserExt()
	{
		return this.userExt;
	}

	public java.util.List<com.drarevik.luckyday.entity.server.BaseBetRecord> getBetRecordList()
	{
		return this.betRecordList;
	}

	public java.util.List<com.drarevik.luckyday.entity.server.BaseTranspond> getTranspondList()
	{
		return this.transpondList;
	}

	/**
	 * Sets only this side of the one-to-one link; BaseUserDetail.setUser must also be called for
	 * the detail to point back at this user.
	 */
	public void setUserDetail(BaseUserDetail userDetail)
	{
		this.userDetail = userDetail;
	}

	public void setUserExt(BaseUserExt userExt)
	{
		this.userExt = userExt;
	}


	/**
	 * Stores the caller's list itself, so later changes to that list are visible through
	 * getBetRecordList; each record's own user field is left untouched.
	 */
	public void setBetRecordList(java.util.List<com.drarevik.luckyday.entity.server.BaseBetRecord> value)
	{
		this.betRecordList = value;
	}

	public void setTranspondList(java.util.List<com.drarevik.luckyday.entity.server.BaseTranspond> value)
	{
		this.transpondList = value;
	}

	public java.util.List<BaseUserActivity> getUserActivityList() {
		return userActivityList;
	}

	public void setUserActivityList(java.util.List<BaseUserActivity> userActivityList) {
		this.userActivityList = userActivityList;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Stores the value exactly as given; no hashing or checking happens in this class.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

}
