/*
 * Carries the outcome code of an exchange and the user's detail afterwards.
 */
package com.drarevik.luckyday.entity;

/**
 * bet/exchange 的返回，state 1 为成功
 */
public class ExchangeEntity {
	public int state;
	public UserDetail userDetail;
}
