/*
 * A plain holder for one saved item, news or product, with a field for each column of a
 * collectinfo row except phone_number. It has only getters and setters. Its Integer and Float
 * fields read null when unset, unlike primitives, so callers must check them before unboxing.
 */
package com.oblarel.wangyi.utility;

/**
 * CollecNewProInfo:收藏的新闻或产品（collectinfo 表的一行）
 */
public class CollecNewProInfo {
	private Integer _id; // server_id
	private String title;
	/**
	 * Holds the value of the con_abstract column.
	 */
	private String con_abstract;
	private String imageurl;
	/**
	 * crawl_url, kindid and clicknumber match collectinfo columns of the same names. kindid and
	 * clicknumber are strings here, although the table declares them integer.
	 */
	private String crawl_url;
	private String kindid;
	/**
	 * Both prices map to the real columns of collectinfo.
	 */
	private Float price;
	private Float discount_price;
	private String clicknumber;
	private String flag; // "true" 新闻，"false" 产品
	private String mediaState;

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getCon_abstract() {
		return con_abstract;
	}

	public void setCon_abstract(String con_abstract) {
		this.con_abstract = con_abstract;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getCrawl_url() {
		return crawl_url;
	}

	public void setCrawl_url(String crawl_url) {
		this.crawl_url = crawl_url;
	}

	public String getKindid() {
		return kindid;
	}

	public void setKindid(String kindid) {
		this.kindid = kindid;
	}

	public Float getPrice() {
		return price;
	}

	public void setPrice(Float price) {
		this.price = price;
	}

	public Float getDiscount_price() {
		return discount_price;
	}

	public void setDiscount_price(Float discount_price) {
		this.discount_price = discount_price;
	}

	public String getClicknumber() {
		return clicknumber;
	}

	public void setClicknumber(String clicknumber) {
		this.clicknumber = clicknumber;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getMediaState() {
		return mediaState;
	}

	public void setMediaState(String mediaState) {
		this.mediaState = mediaState;
	}
}
