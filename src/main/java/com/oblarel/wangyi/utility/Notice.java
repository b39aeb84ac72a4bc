/*
 * A plain holder for one received push notification. It keeps the text to show, the after-action
 * kind with its Action details, who the notification was sent to and how and when it was sent, and
 * flags for clearing, ringing, vibrating and offline delivery. It has only getters and setters and
 * does no checking. The three kinds named for afterAction match the three field groups in Action,
 * so only the group for that kind is of interest in myAction.
 */
package com.oblarel.wangyi.utility;

/**
 * Notice:推送通知
 */
public class Notice {
	private String mainAppName;
	private String noticeTitle;
	private String noticeContent;
	private String afterAction; // StartApp、OpenPage、DownloadApp
	/**
	 * Null until setMyAction is called, even when afterAction is set.
	 */
	private Action myAction;
	private String receivingUser;
	private String sendType;
	/**
	 * sendTime is kept as the raw string and is not parsed here.
	 */
	private String sendTime;
	private boolean noticeClear; // 可清除
	private boolean receiveBell; // 响铃
	private boolean receiveShock; // 震动
	private boolean isOfflineMsg;
	/**
	 * offineHours is text, not a number, so any hour count must be parsed by whoever reads it.
	 */
	private String offineHours;
	private String noticeIcon;

	public String getMainAppName() {
		return mainAppName;
	}

	public void setMainAppName(String mainAppName) {
		this.mainAppName = mainAppName;
	}

	public String getNoticeTitle() {
		return noticeTitle;
	}

	public void setNoticeTitle(String noticeTitle) {
		this.noticeTitle = noticeTitle;
	}

	public String getNoticeContent() {
		return noticeContent;
	}

	public void setNoticeContent(String noticeContent) {
		this.noticeContent = noticeContent;
	}

	public String getAfterAction() {
		return afterAction;
	}

	public void setAfterAction(String afterAction) {
		this.afterAction = afterAction;
	}

	public Action getMyAction() {
		return myAction;
	}

	public void setMyAction(Action myAction) {
		this.myAction = myAction;
	}

	public String getReceivingUser() {
		return receivingUser;
	}

	public void setReceivingUser(String receivingUser) {
		this.receivingUser = receivingUser;
	}

	public String getSendType() {
		return sendType;
	}

	public void setSendType(String sendType) {
		this.sendType = sendType;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	/**
	 * The boolean getters use the get prefix rather than is.
	 */
	public boolean getNoticeClear() {
		return noticeClear;
	}

	public void setNoticeClear(boolean noticeClear) {
		this.noticeClear = noticeClear;
	}

	public boolean getReceiveBell() {
		return receiveBell;
	}

	public void setReceiveBell(boolean receiveBell) {
		this.receiveBell = receiveBell;
	}

	public boolean getReceiveShock() {
		return receiveShock;
	}

	public void setReceiveShock(boolean receiveShock) {
		this.receiveShock = receiveShock;
	}

	public boolean getIsOfflineMsg() {
		return isOfflineMsg;
	}

	public void setIsOfflineMsg(boolean isOfflineMsg) {
		this.isOfflineMsg = isOfflineMsg;
	}

	public String getOffineHours() {
		return offineHours;
	}

	public void setOffineHours(String offineHours) {
		this.offineHours = offineHours;
	}

	public String getNoticeIcon() {
		return noticeIcon;
	}

	public void setNoticeIcon(String noticeIcon) {
		this.noticeIcon = noticeIcon;
	}
}
