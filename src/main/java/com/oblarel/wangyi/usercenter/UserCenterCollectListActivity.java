/*
 * Lists the news and product items the user has collected, read from the local SQLite table
 * "collectinfo" and filtered by the user's phone number. The phone number comes from the
 * "telephone" preference, or else from the first record of CollectCach. A long press asks for
 * confirmation, then deletes the item from the database and from the shown list. A tap copies the
 * item's fields into both an Intent and NewsProColInfoCach, then opens WebActivity; the item's
 * flag decides whether it opens as news or as a product.
 */
package com.oblarel.wangyi.usercenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.oblarel.wangyi.activity.WebActivity;
import com.oblarel.wangyi.activity.ZitianNewsActivity;
import com.oblarel.wangyi.appbywta.R;
import com.oblarel.wangyi.utility.CollecNewProInfo;
import com.oblarel.wangyi.utility.CollectCach;
import com.oblarel.wangyi.utility.DataHelper;
import com.oblarel.wangyi.utility.NewsProColInfoCach;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserCenterCollectListActivity extends Activity {

	ListView collect_listView;
	SwipeAdapter myAdapter;
	CollecNewProInfo collecNewProInfo;

	ImageView image;
	/**
	 * Starts as an empty list so the adapter has data when no phone number is known;
	 * readSqliteNewProInfo can replace it with null.
	 */
	private List<CollecNewProInfo> collecNewProInfoes=new ArrayList<CollecNewProInfo>();
	private static final String FILENAME = "filename";
	String telephone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_main_layout);
		collect_listView=(ListView) findViewById(R.id.collect_listView);
		image = (ImageView) findViewById(R.id.image);
		// 返回图片的点击事件
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		
		SharedPreferences sharedPrefrences = getSharedPreferences(FILENAME,
				Context.MODE_PRIVATE);
		telephone = sharedPrefrences.getString("telephone", "");
		// With no stored phone number, the first cached user record is tried, but only if it holds
		// a non-empty one.
		if(telephone==null||telephone.equalsIgnoreCase("")){
			List<Map<String,String>> telDate=CollectCach.getCache(null);
			if(telDate!=null&&telDate.size()>0){
				
				
				if(telDate.get(0).get("telephone")!=null&&!telDate.get(0).get("telephone").equalsIgnoreCase("")){
				
					telephone=telDate.get(0).get("telephone");
					}
				}
			
		}
		// Without any phone number no query runs and the list stays empty.
		if (telephone != null && !telephone.equalsIgnoreCase("")) {
			collecNewProInfoes = readSqliteNewProInfo("collectinfo", telephone);
		}

		// The adapter receives this same list object, so the remove-then-notify in the long-press
		// handler updates the view.
		myAdapter= new SwipeAdapter(UserCenterCollectListActivity.this, collecNewProInfoes,telephone);
		collect_listView.setAdapter(myAdapter);
		
		collect_listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long rowId) {
				
				new AlertDialog.Builder(UserCenterCollectListActivity.this)
				.setTitle("要删除此条吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					
					// The row is matched by server_id and phone_number, the same columns
					// readSqliteNewProInfo reads and filters on; every row with that pair is
					// deleted.
					String id=collecNewProInfoes.get(position).get_id().toString();
					String mysql ="delete  from  collectinfo where server_id="+id+"  and  phone_number="+telephone;
					DataHelper dbHelper = new DataHelper(UserCenterCollectListActivity.this);
	    	        dbHelper.deleteNews(mysql);
	    	        
	    	        // The item leaves the list only after the database delete, so list positions
	    	        // keep matching the remaining rows.
	    	        collecNewProInfoes.remove(position);
     				myAdapter.notifyDataSetChanged();
				}
				}).setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				}
				}).show();
				return true;
			} 
		});
		collect_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long rowId) {
            	String info, title, abstact_con, imageurl, count_discuss,id;
            	// A null or empty title is sent as the literal "title".
            	if(collecNewProInfoes.get(position).getTitle()!=null&&!"".equalsIgnoreCase(collecNewProInfoes.get(position).getTitle())){
    				title=collecNewProInfoes.get(position).getTitle().toString();
    			}else{
    				title="title";
    			}
            	
            	info=collecNewProInfoes.get(position).getCrawl_url().toString();
            	// The kindid column is what gets passed as the "discuss" extra.
            	count_discuss=collecNewProInfoes.get(position).getKindid().toString();
            	id=collecNewProInfoes.get(position).get_id().toString();
            	abstact_con=collecNewProInfoes.get(position).getCon_abstract();
            	imageurl=collecNewProInfoes.get(position).getImageurl().toString();
    			
            	// Only a flag of "true" (in any case) opens as news; every other value, including
            	// null-free text like "false", opens as a product.
            	if(collecNewProInfoes.get(position).getFlag().equalsIgnoreCase("true")){
					
            		Intent intent = new Intent();
    		    	intent.putExtra("First", "detail");
    		    	intent.putExtra("info", info);
    		    	intent.putExtra("title", title);
    		    	intent.putExtra("discuss", count_discuss);
    		    	intent.putExtra("id",id);
    		    	intent.putExtra("mykind","news");
    		    	intent.putExtra("Second",  ZitianNewsActivity.positions);
    		    	
    		    	intent.putExtra("imagelurl",imageurl);
    		    	intent.putExtra("conabstract",abstact_con);
    		    	intent.putExtra("media", collecNewProInfoes.get(position).getMediaState());
    		    	
    		    	intent.setClass(UserCenterCollectListActivity.this, WebActivity.class);
    		    	
                    HashMap<String, String> cache=new HashMap<String, String>();

                    
                    // The shared cache is cleared before refilling, so keys such as "price" or
                    // "media" from an earlier item do not carry over.
                    NewsProColInfoCach.clearAll();
                    
                    cache.put("id", id);
                    cache.put("info", info);
                    cache.put("title", title);
                    cache.put("discuss", count_discuss);
                    cache.put("imagelurl", imageurl);
                    cache.put("conabstract", abstact_con);
                    cache.put("mykind", "news");
                    // Only news items pass the media state; product items pass prices instead.
                    cache.put("media", collecNewProInfoes.get(position).getMediaState());
                    
                    NewsProColInfoCach.setCache(cache);
                    
                    UserCenterCollectListActivity.this.startActivity(intent);
            	}else{
            		Intent intent = new Intent();
    		    	intent.putExtra("First", "detail");
    		    	intent.putExtra("info", info);
    		    	intent.putExtra("title", title);
    		    	intent.putExtra("discuss", count_discuss);
    		    	intent.putExtra("id",id);
    		    	intent.putExtra("mykind","produce");
    		    	intent.putExtra("conabstract",abstact_con);
    		    	intent.putExtra("Second",  ZitianNewsActivity.positions);
    		     	intent.setClass(UserCenterCollectListActivity.this, WebActivity.class);
                    HashMap<String, String> cache=new HashMap<String, String>();

                    
                    NewsProColInfoCach.clearAll();
                    
                    cache.put("id", id);
                    cache.put("info", info);
                    cache.put("title", title);
                    cache.put("discuss", count_discuss);
                    cache.put("conabstract", abstact_con);
                    cache.put("mykind", "produce");
                    // The float prices are turned into text, e.g. 12.5f becomes "12.5".
                    String price=String.valueOf(collecNewProInfoes.get(position).getPrice());
                    String disprice=String.valueOf(collecNewProInfoes.get(position).getDiscount_price());
                    cache.put("disprice", disprice);
                    cache.put("price", price);
                    // For products the image URL goes only into the Intent, not into the cache.
                    intent.putExtra("imagelurl",imageurl);
                    NewsProColInfoCach.setCache(cache);
                    UserCenterCollectListActivity.this.startActivity(intent);
            	}
            	
                
            }
        });	
	
	
	}

	// 从本地数据库获取
	public List<CollecNewProInfo> readSqliteNewProInfo(String table, String phonenum) {
		DataHelper dbHelper = new DataHelper(UserCenterCollectListActivity.this);

		// Shadows the activity field; the caller assigns the returned list to that field.
		List<CollecNewProInfo> collecNewProInfoes = new ArrayList<CollecNewProInfo>();
		 Cursor cursor = null;

		CollecNewProInfo collecNewProInfo = new CollecNewProInfo();

		try {
			String mysql = "select * from  " + table+" where phone_number="+phonenum;
			 cursor = dbHelper.getNewsInfo(mysql,null);
			// No matching rows make the method return null rather than an empty list.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					collecNewProInfo=new CollecNewProInfo();

					// server_id is read as text and parsed; a non-numeric value throws, and the
					// catch below turns that into a null result.
					collecNewProInfo.set_id(Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("server_id"))));
					collecNewProInfo.setTitle(cursor.getString(cursor
							.getColumnIndex("title")));
					collecNewProInfo.setCon_abstract(cursor.getString(cursor
							.getColumnIndex("con_abstract")));
					
					collecNewProInfo.setImageurl(cursor.getString(cursor
							.getColumnIndex("imageurl")));
					
					collecNewProInfo.setCrawl_url(cursor.getString(cursor
							.getColumnIndex("crawl_url")));
					collecNewProInfo.setKindid(cursor.getString(cursor
							.getColumnIndex("kindid")));
					
					collecNewProInfo.setPrice(cursor.getFloat(cursor
							.getColumnIndex("price")));
					collecNewProInfo.setDiscount_price(cursor.getFloat(cursor
							.getColumnIndex("discount_price")));
					
					
					collecNewProInfo.setClicknumber(cursor.getString(cursor
							.getColumnIndex("clicknumber")));
					
					collecNewProInfo.setFlag(cursor.getString(cursor
							.getColumnIndex("flag")));
					
					collecNewProInfo.setMediaState(cursor.getString(cursor
							.getColumnIndex("mediastate")));
					
					
					collecNewProInfoes.add(collecNewProInfo);
					cursor.moveToNext();
				}

			} else {
				collecNewProInfoes = null;
			}
		} catch (Exception e) {
			// Any failure while reading rows discards the partly filled list and returns null.
			collecNewProInfoes = null;
		}
		// The cursor is closed after the try block, on both the success path and the error path.
		cursor.close();
		dbHelper.close();
		return collecNewProInfoes;
	}

}
