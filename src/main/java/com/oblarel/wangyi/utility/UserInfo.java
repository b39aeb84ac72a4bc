/*
 * A plain holder for reply values with getters and setters only. Its int fields read 0 when unset.
 * sentCost is text, while sentTime is an int.
 */
package com.oblarel.wangyi.utility;

/**
 * UserInfo:验证码、登录接口返回的用户信息
 */
public class UserInfo {
	private int id;
	private String text; // 提示信息
	private int userID;
	private String sentCost;
	private int sentTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getSentCost() {
		return sentCost;
	}

	public void setSentCost(String sentCost) {
		this.sentCost = sentCost;
	}

	public int getSentTime() {
		return sentTime;
	}

	public void setSentTime(int sentTime) {
		this.sentTime = sentTime;
	}
}
