/*
 * Opens the local SQLite database, creates four tables on first use and offers thin helpers that
 * run caller-written SQL against it. news and slideshow share one column list, and products adds
 * price columns. collectinfo stores saved items per phone number with a server_id column but no
 * primary key. Callers write their own SQL, so the table and column names here must match theirs.
 */
package com.oblarel.wangyi.utility;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DataHelper:本地数据库，缓存新闻、轮播图、产品，保存收藏
 */
public class DataHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "wangyi.db";
	/**
	 * Raising the version makes onUpgrade drop and recreate all four tables, so every cached and
	 * saved row is lost.
	 */
	private static final int DB_VERSION = 1;

	// news 与 slideshow 的列相同
	private static final String NEWS_COLUMNS = "(_id integer primary key, apps_id integer, blocks_id integer, "
			+ "block_name text, title text, abstract text, createtime text, updatetime text, "
			+ "clicknumber integer, imageurl text, crawl_url text, kindid integer, "
			+ "prent_id integer, flag integer, mediastate text, istop text)";

	public DataHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table news" + NEWS_COLUMNS);
		db.execSQL("create table slideshow" + NEWS_COLUMNS);
		db.execSQL("create table products(_id integer primary key, apps_id integer, blocks_id integer, "
				+ "block_name text, title text, abstract text, createtime text, updatetime text, "
				+ "imageurl text, price real, discount_price real, crawl_url text, "
				+ "prent_id integer, flag integer, istop text)");
		db.execSQL("create table collectinfo(server_id integer, phone_number text, title text, "
				+ "con_abstract text, clicknumber integer, imageurl text, crawl_url text, "
				+ "kindid integer, price real, discount_price real, flag text, mediastate text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists news");
		db.execSQL("drop table if exists slideshow");
		db.execSQL("drop table if exists products");
		db.execSQL("drop table if exists collectinfo");
		onCreate(db);
	}

	/** 执行带参数的 insert/update */
	public void saveNewsInfo(String sql, Object[] args) {
		// The values in args are bound in order to the ? placeholders in sql.
		getWritableDatabase().execSQL(sql, args);
	}

	public void deleteNews(String sql) {
		getWritableDatabase().execSQL(sql);
	}

	public Cursor getNewsInfo(String sql, String[] args) {
		// The caller owns the returned cursor and must close it.
		return getReadableDatabase().rawQuery(sql, args);
	}
}
