/*
 * Builds the image directory path on external storage under a fixed app folder and creates any
 * missing directories. The returned path ends with a slash.
 */
package com.oblarel.wangyi.ansyimageutil;

import java.io.File;

import android.os.Environment;

public class FileManager {
	private static final String APP_FOLDER = "com.oblarel.wangyi.appbywta";

	/** SD 卡上保存图片的目录，不存在时创建 */
	public static String getSaveFilePath() {
		String path = Environment.getExternalStorageDirectory() + "/"
				+ APP_FOLDER + "/images/";
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return path;
	}
}
