package com.zalvavo.pms.bean;

import java.util.List;

/**
 * One building of the server's drawing list: {"buildNum":"1","floorlist":[...]}.
 */
public class LouHaoBean {
	private String buildNum;
	private List<TuzhiBean> floorlist;

	public String getBuildNum() {
		return buildNum;
	}

	public List<TuzhiBean> getFloorlist() {
		return floorlist;
	}
}
