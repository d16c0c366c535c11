/*
 * Wraps the list of businesses offered for forwarding.
 */
package com.drarevik.luckyday.entity;

import java.util.ArrayList;

/**
 * transpond/info 的返回：可转发的商家
 */
public class WalfareEntity {
	public ArrayList<UserBusiness> userBusiness;
}
