/*
 * Serializable data holder with only getters and setters and no logic. Besides string identifiers
 * and names, it keeps two boolean flags that start false. Every identifier is a String, including
 * floorId, which CeliangDateBean stores as an int, so moving a value between the two needs a
 * conversion.
 */
package com.zalvavo.pms.bean;

import java.io.Serializable;

public class TuzhiBean implements Serializable {
	/**
	 * Fixed at 1L; changing it makes instances serialized under the old value fail to deserialize
	 * with InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String buildNum;
	private String floorNum;
	private String floorHeight;
	private String buildId;
	private String floorId;
	private String fileCode;
	private String projectNumber;
	private String createTime;
	private String createMan;
	private String fileName;
	private String jsonname;
	/**
	 * Both flags start false and change only through their setters.
	 */
	private boolean isnative = false;
	private boolean hasdownload = false;

	public String getFloorId() {
		return floorId;
	}

	public void setFloorId(String floorId) {
		this.floorId = floorId;
	}

	public String getBuildNum() {
		return buildNum;
	}

	public void setBuildNum(String buildNum) {
		this.buildNum = buildNum;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getCreateMan() {
		return createMan;
	}

	public void setCreateMan(String createMan) {
		this.createMan = createMan;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getProjectNumber() {
		return projectNumber;
	}

	public void setProjectNumber(String projectNumber) {
		this.projectNumber = projectNumber;
	}

	public String getFileCode() {
		return fileCode;
	}

	public void setFileCode(String fileCode) {
		this.fileCode = fileCode;
	}

	public String getBuildId() {
		return buildId;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public String getFloorNum() {
		return floorNum;
	}

	public void setFloorNum(String floorNum) {
		this.floorNum = floorNum;
	}

	public String getFloorHeight() {
		return floorHeight;
	}

	public void setFloorHeight(String floorHeight) {
		this.floorHeight = floorHeight;
	}

	/**
	 * Named isIsnative because the boolean getter convention puts "is" in front of the property
	 * name, which already starts with "is".
	 */
	public boolean isIsnative() {
		return isnative;
	}

	public void setIsnative(boolean isnative) {
		this.isnative = isnative;
	}

	public String getJsonname() {
		return jsonname;
	}

	public void setJsonname(String jsonname) {
		this.jsonname = jsonname;
	}

	public boolean isHasdownload() {
		return hasdownload;
	}

	public void setHasdownload(boolean hasdownload) {
		this.hasdownload = hasdownload;
	}
}
