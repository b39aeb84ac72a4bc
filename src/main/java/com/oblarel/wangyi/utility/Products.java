/*
 * A serializable holder for one product, with fields following the columns of the products table;
 * con_abstract holds the abstract column. Because it is Serializable, a whole instance can go into
 * an Intent extra or Bundle. Ids and prices are boxed, so they read null when unset and need
 * checking before unboxing.
 */
package com.oblarel.wangyi.utility;

import java.io.Serializable;

/**
 * Products:产品
 */
public class Products implements Serializable {
	/**
	 * A fixed serialVersionUID keeps already serialized instances readable after compatible
	 * changes; changing it makes older ones fail to read.
	 */
	private static final long serialVersionUID = 1L;

	private Integer _id;
	private Integer apps_id;
	private Integer blocks_id;
	private String block_name;
	private String title;
	private String con_abstract;
	private String createtime;
	private String updatetime;
	private String imageurl;
	/**
	 * price is the normal price; when discount_price is -1, only price applies.
	 */
	private Float price;
	private Float discount_price; // 折扣价，-1 为无
	private String crawl_url;
	/**
	 * prent_id and flag are strings here, although the products table stores them as integers.
	 */
	private String prent_id;
	private String flag;
	private String istop;

	public Integer get_id() {
		return _id;
	}

	public void set_id(Integer _id) {
		this._id = _id;
	}

	public Integer getApps_id() {
		return apps_id;
	}

	public void setApps_id(Integer apps_id) {
		this.apps_id = apps_id;
	}

	public Integer getBlocks_id() {
		return blocks_id;
	}

	public void setBlocks_id(Integer blocks_id) {
		this.blocks_id = blocks_id;
	}

	public String getBlock_name() {
		return block_name;
	}

	public void setBlock_name(String block_name) {
		this.block_name = block_name;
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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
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

	public String getCrawl_url() {
		return crawl_url;
	}

	public void setCrawl_url(String crawl_url) {
		this.crawl_url = crawl_url;
	}

	public String getPrent_id() {
		return prent_id;
	}

	public void setPrent_id(String prent_id) {
		this.prent_id = prent_id;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}
}
