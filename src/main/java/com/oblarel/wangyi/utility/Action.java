/*
 * A plain holder for what a push notification does when opened. Its fields fall into three groups,
 * one per action kind: a web address for opening a page; a prompt box's title, image, text, button
 * labels, download address and app name for downloading an app; and a category name and id for
 * starting the app. It has only getters and setters, nothing is checked, and fields left unset
 * read null.
 */
package com.oblarel.wangyi.utility;

/**
 * Action:推送通知的动作（打开网页、下载应用或打开栏目）
 */
public class Action {
	private String openConfirm;
	private String webAddress; // OpenPage
	private String boxTitle; // DownloadApp
	/**
	 * The fields from boxImg down to appName belong to the download group too, describing the
	 * prompt box and what it fetches.
	 */
	private String boxImg;
	private String boxContent;
	private String leftBtnName;
	private String rightBtnName;
	private String downloadAddress;
	private String appName;
	private String categoryName; // StartApp：产品、新闻、单项页
	private String categoryID;

	public String getOpenConfirm() {
		return openConfirm;
	}

	public void setOpenConfirm(String openConfirm) {
		this.openConfirm = openConfirm;
	}

	public String getWebAddress() {
		return webAddress;
	}

	public void setWebAddress(String webAddress) {
		this.webAddress = webAddress;
	}

	public String getBoxTitle() {
		return boxTitle;
	}

	public void setBoxTitle(String boxTitle) {
		this.boxTitle = boxTitle;
	}

	public String getBoxImg() {
		return boxImg;
	}

	public void setBoxImg(String boxImg) {
		this.boxImg = boxImg;
	}

	public String getBoxContent() {
		return boxContent;
	}

	public void setBoxContent(String boxContent) {
		this.boxContent = boxContent;
	}

	public String getLeftBtnName() {
		return leftBtnName;
	}

	public void setLeftBtnName(String leftBtnName) {
		this.leftBtnName = leftBtnName;
	}

	public String getRightBtnName() {
		return rightBtnName;
	}

	public void setRightBtnName(String rightBtnName) {
		this.rightBtnName = rightBtnName;
	}

	public String getDownloadAddress() {
		return downloadAddress;
	}

	public void setDownloadAddress(String downloadAddress) {
		this.downloadAddress = downloadAddress;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public String getCategoryID() {
		return categoryID;
	}

	public void setCategoryID(String categoryID) {
		this.categoryID = categoryID;
	}
}
