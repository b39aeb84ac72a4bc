/*
 * A plain holder for one category entry, with eight string fields, their getters and setters, and
 * no logic.
 */
package com.oblarel.wangyi.utility;

/**
 * InfoSort:res/xml/myxml.xml 中的一行栏目信息
 */
public class InfoSort {
	/**
	 * Every field, including the id-like bid and pptid and the version, is a string and reads null
	 * until set, so any numeric use needs parsing.
	 */
	private String name;
	private String type;
	private String bid;
	private String title;
	private String imgurl;
	private String pptid;
	private String weburl;
	private String version;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

	public String getPptid() {
		return pptid;
	}

	public void setPptid(String pptid) {
		this.pptid = pptid;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
