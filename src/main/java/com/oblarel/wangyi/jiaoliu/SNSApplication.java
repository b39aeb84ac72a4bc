/*
 * Stores itself in a static field on creation and sets up SmileyParser with the base context.
 */
package com.oblarel.wangyi.jiaoliu;

import android.app.Application;

/**
 * 共享资源
 */
public class SNSApplication extends Application {

	private static SNSApplication instance;
	
	//app版本号
	public static String VERSION = "1.0";

	public static SNSApplication getInstance()
	{
		// Returns null until onCreate has run.
		return instance;
	}

	/**
	 * 初始化
	 */
	@Override
	public void onCreate()
	{
		super.onCreate();
		instance = this;
		SmileyParser.init(getBaseContext());
	}

	/**
	 * 软件退出
	 */
	public void onExit()
	{
	}
}
