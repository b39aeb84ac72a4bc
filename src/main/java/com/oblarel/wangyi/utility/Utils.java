/*
 * Builds a query URL, fetches JSON from it through HttpDataUtils and returns the "iconurl" of the
 * first row in its "Table" array. It also checks whether a local file begins with the JPEG or PNG
 * signature. Both static methods print exceptions and return null or false instead of throwing.
 */
package com.oblarel.wangyi.utility;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONObject;

public class Utils {
	
	/**
	 * Each non-null argument adds one parameter in fixed order; type goes first with no leading
	 * "&".
	 */
	public static String GetWelJson(String apps_id,String blocks_id,String type,
			String icontype_id,String page,String pagesize){

		String path="http://api3.backend.example:8181/Default.aspx?";
		
		if (type != null) {
			path +="type=" + type;
		}

		if (apps_id != null) {
			path +="&apps_id=" + apps_id;
		}
		
		if (blocks_id != null) {
			path += "&blocks_id=" + blocks_id;
		}
		
		if (icontype_id != null) {
			path += "&icontype_id=" + icontype_id;
		}
		
		if (page != null) {
			path += "&page=" + page;
		}
		
		if (pagesize != null) {
			path += "&pagesize=" + pagesize;
		}
		
		String jsonResult=null;
		try {
			String jsonText = HttpDataUtils.getJsonData(path);

			if (jsonText != null) {		
				JSONObject jsonobject = new JSONObject(jsonText);
	
				// "Table" holds the array as a string, so it is parsed again; only element 0 is
				// read, and a missing "Table" leaves the result null.
				if (jsonobject.has("Table")) {		
					JSONArray jsonarry = new JSONArray(jsonobject.getString(
									"Table"));
					
					JSONObject json_data = (JSONObject) jsonarry.get(0);
					jsonResult = json_data.getString("iconurl");
				} 		
			}
		} catch (Exception e) {
			e.printStackTrace();		
		}
		
		return jsonResult;
	}
	
	/**
	 * 介绍：根据文件二进制流前两个字节进行判断文件类型
	 *
	 * 文件类型	   二进制
	 * JPEG (jpg)	FFD8FF
	 * PNG (png)	89504E47
	 * 
	 * @param imagepath 图片路径
	 * @return 是否为 JPEG 或 PNG 图片
	 */
	public static Boolean IsImage(String imagepath){
		byte[] buffer = new byte[2];
		String filecode ="";
		Boolean isImage = false;
		
		FileInputStream inputStream = null;
		try {
			inputStream = new FileInputStream(imagepath);
			// An empty file makes read return -1, so the result stays false.
			if (inputStream.read(buffer)!= -1){
				for(int i = 0; i <buffer.length; i ++) {  
					// 通过与0xFF进行与操作，来获取二进制流前两个字节的值 
				     filecode += Integer.toString(buffer[i] & 0xFF); 
				  }  
				
				// Each byte becomes unsigned decimal text and the two are joined, e.g. FF D8 gives
				// "255" + "216" = 255216 and 89 50 gives "137" + "80" = 13780.
				switch (Integer.parseInt(filecode)) {   
				case 255216:
					isImage = true;
					break;
				case 13780:
					isImage = true;
					break;
				default:		
					isImage = false;
					break;
				}
			}		
			System.out.println(isImage);
		} catch (FileNotFoundException e) {
			isImage =false;
			e.printStackTrace();
		} catch (IOException e) {
			isImage =false;
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return isImage;
	}
}
