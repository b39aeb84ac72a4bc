/*
 * Sends one file plus optional text fields as a multipart/form-data POST on a new thread, and
 * reports size, progress and the response to a listener. A single shared instance holds the
 * listener, and uploadFile copies it at call time, so a later setOnUploadProcessListener does not
 * redirect an upload already started. The body is a text head of field parts and the file part
 * header, then the raw file bytes, then the closing boundary. Its exact total length is declared
 * up front.
 */
package com.oblarel.wangyi.jiaoliu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.UUID;

/** multipart/form-data 上传文件，在子线程中进行，结果报给监听器 */
public class UploadUtil {
	private static final String PREFIX = "--";
	private static final String LINE_END = "\r\n";
	private static final int TIMEOUT = 10000;
	private static UploadUtil uploadUtil;
	private OnUploadProcessListener onUploadProcessListener;

	private UploadUtil() {
	}

	public static synchronized UploadUtil getInstance() {
		if (uploadUtil == null) {
			uploadUtil = new UploadUtil();
		}
		return uploadUtil;
	}

	public void setOnUploadProcessListener(OnUploadProcessListener onUploadProcessListener) {
		this.onUploadProcessListener = onUploadProcessListener;
	}

	public void uploadFile(final String filePath, final String fileKey, final String requestURL,
			final Map<String, String> param) {
		final OnUploadProcessListener listener = onUploadProcessListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				toUploadFile(new File(filePath), fileKey, requestURL, param, listener);
			}
		}).start();
	}

	private void toUploadFile(File file, String fileKey, String requestURL, Map<String, String> param,
			OnUploadProcessListener listener) {
		// A random UUID serves as the boundary, making a clash with the file bytes unlikely.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(requestURL).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Charset", "utf-8");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			StringBuilder sb = new StringBuilder();
			if (param != null) {
				for (Map.Entry<String, String> e : param.entrySet()) {
					sb.append(PREFIX).append(boundary).append(LINE_END)
							.append("Content-Disposition: form-data; name=\"").append(e.getKey()).append("\"")
							.append(LINE_END).append(LINE_END).append(e.getValue()).append(LINE_END);
				}
			}
			sb.append(PREFIX).append(boundary).append(LINE_END)
					.append("Content-Disposition: form-data; name=\"").append(fileKey)
					.append("\"; filename=\"").append(file.getName()).append("\"").append(LINE_END)
					.append("Content-Type: image/pjpeg").append(LINE_END).append(LINE_END);
			byte[] head = sb.toString().getBytes("utf-8");
			byte[] end = (LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("utf-8");
			// The declared length must equal the bytes written. For example, a 300-byte head, a
			// 50000-byte file and the 44-byte end declare 50344.
			conn.setFixedLengthStreamingMode((int) (head.length + file.length() + end.length)); // 边读边发，不在内存中攒整个请求
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			out.write(head);
			// The listener must be non-null, since it is called directly. initUpload comes after
			// the head is written and before any file bytes.
			listener.initUpload((int) file.length());
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int len, done = 0;
			try {
				while ((len = in.read(buf)) != -1) {
					out.write(buf, 0, len);
					done += len;
					// Progress counts file bytes written so far, not the form head.
					listener.onUploadProcess(done);
				}
			} finally {
				in.close();
			}
			out.write(end);
			out.flush();
			int code = conn.getResponseCode();
			// Codes of 400 and up read the error stream, so the server's message still reaches the
			// listener; a null stream gives an empty message.
			InputStream body = code < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			while (body != null && (len = body.read(buf)) != -1) {
				result.write(buf, 0, len);
			}
			listener.onUploadDone(code, result.toString("utf-8"));
		} catch (Exception e) {
			e.printStackTrace();
			// Any exception, including a connect or read timeout after 10 seconds, reports code -1
			// with the exception message.
			listener.onUploadDone(-1, "上传失败：" + e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 上传进度与结果 */
	public interface OnUploadProcessListener {
		void initUpload(int fileSize);

		void onUploadProcess(int uploadSize);

		void onUploadDone(int responseCode, String message);
	}
}
