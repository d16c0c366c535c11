/*
 * Performs the HTTP calls for requests over HttpURLConnection: a GET returning bytes or a string,
 * a form POST, and a multipart file upload. Before sending, each call attaches the stored cookie
 * and any extra headers through addHeader. Afterwards it passes the response headers to
 * saveCookie, which puts cookies into the WebView CookieManager under one fixed site URL, and the
 * next request reads them back. Only a 200 response yields data: get and jsonGet return null on
 * failure, while post and UploadFile throw HttpException.
 */
package com.drarevik.luckyday.net;

import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.drarevik.luckyday.MyApplication;
import com.drarevik.luckyday.util.Trace;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUrlHelper {

	/**
	 * Returns the body of a 200 response as a string via JSONUtil.convertStreamToString; any
	 * failure is printed and yields null rather than propagating.
	 */
	public static String jsonGet(Request request) throws Exception {
		String mStr = null;
		HttpURLConnection mHttpCon = null;
		try {
			URL url = new URL(request.getRequestUrl());
			mHttpCon = (HttpURLConnection) url.openConnection();
			mHttpCon.setRequestMethod("GET");
			mHttpCon.setConnectTimeout(TIMEOUT_CONNECTION);
			mHttpCon.setReadTimeout(TIMEOUT_READ);
			mHttpCon.setRequestProperty("Charset", CHARSET);
			addHeader(mHttpCon, request.getRequestHeader());
			// getHeaderFields connects and reads the response headers, so the method, timeouts and
			// headers must all be set before this line.
			saveCookie(mHttpCon.getHeaderFields());

			InputStream in = mHttpCon.getInputStream();
			if (mHttpCon.getResponseCode() == 200) {
				mStr = JSONUtil.convertStreamToString(in);
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (mHttpCon != null) {
				mHttpCon.disconnect();
			}
		}

		return mStr;
	}

	/*
	 * GET方式获取数据
	 */
	public static byte[] get(Request request) {
		byte[] data = null;
		HttpURLConnection mHttpCon = null;
		try {
			URL url = new URL(request.getRequestUrl());
			Trace.d("request url=" + request.getRequestUrl());
			mHttpCon = (HttpURLConnection) url.openConnection();
			mHttpCon.setRequestMethod("GET");
			mHttpCon.setConnectTimeout(TIMEOUT_CONNECTION);
			mHttpCon.setReadTimeout(TIMEOUT_READ);
			mHttpCon.setRequestProperty("Charset", CHARSET);
			addHeader(mHttpCon, request.getRequestHeader());

			saveCookie(mHttpCon.getHeaderFields());

			Trace.d("getResponseCode=" + mHttpCon.getResponseCode());

			if (mHttpCon.getResponseCode() == 200) {
				InputStream in = mHttpCon.getInputStream();
				InputStream bin = new BufferedInputStream(in);
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = mHttpCon.getContentLength();

				int sumLength = 0;
				int lastDegree = 0;

				int len;
				// Copies the body into memory in 1024-byte chunks until read returns -1.
				while ((len = bin.read(buffer)) != -1) {

					sumLength += len;

					int degree = sumLength / count * 100;

					if (degree - lastDegree >= 1) {
						lastDegree = degree;
					}

					outSteam.write(buffer, 0, len);
				}
				outSteam.flush();
				data = outSteam.toByteArray();

				outSteam.close();
				in.close();
			}
		} catch (UnknownHostException e) {
			Trace.e(e.getMessage());
			return null;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (mHttpCon != null) {
				mHttpCon.disconnect();
			}
		}
		return data;
	}

	/*
	 * POST方式获取数据
	 */
	public static byte[] post(Request request) throws HttpException {
		byte[] data = null;
		HttpURLConnection mHttpCon = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			URL url = new URL(request.getRequestUrl());
			mHttpCon = (HttpURLConnection) url.openConnection();
			mHttpCon.setRequestMethod("POST");
			mHttpCon.setUseCaches(false);
			mHttpCon.setDoOutput(true);
			mHttpCon.setConnectTimeout(TIMEOUT_CONNECTION);
			mHttpCon.setReadTimeout(TIMEOUT_READ);
			mHttpCon.setRequestProperty("Charset", CHARSET);
			mHttpCon.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			addHeader(mHttpCon, request.getRequestHeader());

			// When the body is null, the output stream is never opened and the request goes out
			// with no content.
			if (request.getRequestParam() != null) {
				out = new BufferedOutputStream(mHttpCon.getOutputStream());
				out.write(request.getRequestParam());
				out.flush();
			}
			Trace.d("request post url =" + request.getRequestUrl() + ",params="
					+ (request.getRequestParam() == null ? "" : new String(request.getRequestParam())));

			// Reading the header fields sends the request, so the body must be written before this
			// point.
			saveCookie(mHttpCon.getHeaderFields());

			in = mHttpCon.getInputStream();
			if (mHttpCon.getResponseCode() == 200) {
				BufferedInputStream bin = new BufferedInputStream(in);
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = bin.read(buffer)) != -1) {
					outSteam.write(buffer, 0, len);
				}
				outSteam.flush();
				data = outSteam.toByteArray();
				outSteam.close();
				bin.close();
			} else {
				// Thrown so the catch below turns it into HttpException; for example, a 404 gives
				// the message "http error code : 404".
				throw new Exception("http error code : "
						+ mHttpCon.getResponseCode());
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage());
		} finally {
			// A close failure here is only printed, so it does not replace the returned data or
			// the HttpException.
			try {
				if (mHttpCon != null)
					mHttpCon.disconnect();
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return data;
	}

	/*
	 * 上传文件
	 */
	public static byte[] UploadFile(Request request) throws HttpException {
		return UploadFile(request.getRequestUrl(), request.getFileParam(),
				request.getFileByteParam());
	}

	/**
	 * Sends one part per map entry using the value's toString, then one part named "file" holding
	 * filebytes, then the closing boundary. valuemap and filebytes are dereferenced without a
	 * check, so both must be non-null.
	 */
	public static byte[] UploadFile(String actionUrl,
			HashMap<String, Object> valuemap, byte[] filebytes)
			throws HttpException {

		HttpURLConnection conn = null;
		OutputStream out = null;
		InputStream in = null;
		try {
			// 用于构成http请求的常量
			String BOUNDARY = "7d4a6d158c9";
			String MULTIPART_FORM_DATA = "multipart/form-data";
			// 构建url连接
			URL uri = new URL(actionUrl);
			// 打开连接
			conn = (HttpURLConnection) uri.openConnection();
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			// 请求为post
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT_CONNECTION);
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			conn.setRequestProperty("Content-Type", MULTIPART_FORM_DATA
					+ "; boundary=" + BOUNDARY);
			StringBuilder sb = new StringBuilder();
			// For an entry name=abc, this appends "--" plus the boundary, CRLF, a disposition line
			// with name="name", a blank line, "abc", and CRLF.
			for (Map.Entry<String, Object> entry : valuemap.entrySet()) {// 设置表单参数(如果有)
				sb.append("--");
				sb.append(BOUNDARY);
				sb.append("\r\n");
				sb.append("Content-Disposition: form-data; name=\""
						+ entry.getKey() + "\"\r\n\r\n");
				sb.append(entry.getValue().toString());
				sb.append("\r\n");
			}
			// 获取输出流
			out = conn.getOutputStream();
			DataOutputStream outStream = new DataOutputStream(out);
			// getBytes uses the platform default charset for the field text.
			outStream.write(sb.toString().getBytes());// 发送表单参数
			StringBuilder split = new StringBuilder();
			split.append("--");
			split.append(BOUNDARY);
			split.append("\r\n");
			split.append("Content-Disposition: form-data;" + "name=" + "\""
					+ "file" + "\"" + ";filename=" + "\"" + "file" + "\""
					+ "\r\n");
			split.append("Content-Type: application/octet-stream" + "\r\n\r\n");
			outStream.write(split.toString().getBytes());
			// End of write file info

			// 写数据
			outStream.write(filebytes, 0, filebytes.length);
			// 写入一个新行，在之前添加-- 作为文件结束符
			outStream.write("\r\n".getBytes());
			byte[] end_data = ("--" + BOUNDARY + "--\r\n").getBytes();// 数据结束标志
			outStream.write(end_data);
			// 读取返回码
			int responseCode = conn.getResponseCode();
			outStream.close();

			saveCookie(conn.getHeaderFields());
			in = conn.getInputStream();
			if (responseCode == 200) {
				BufferedInputStream bin = new BufferedInputStream(in);
				ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = bin.read(buffer)) != -1) {
					outSteam.write(buffer, 0, len);
				}
				outSteam.flush();
				byte[] data = outSteam.toByteArray();
				outSteam.close();
				bin.close();
				return data;
			} else {
				throw new Exception("http error code : "
						+ conn.getResponseCode());
			}
		} catch (Exception e) {
			throw new HttpException(e.getMessage());
		} finally {
			try {
				if (conn != null)
					conn.disconnect(); // 中断连接
				if (in != null)
					in.close(); // 关闭输入流
				if (out != null)
					out.close(); // 关闭输出流
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/*
	 * cookie相关
	 */
	private static void saveCookie(Map<String, List<String>> map) {
		if (null == map)
			return;

		// createInstance must run before CookieSyncManager.getInstance is called at the end.
		CookieSyncManager.createInstance(MyApplication.gAppContext);
		CookieManager cookieManager = CookieManager.getInstance();

		List<String> cookies = map.get(mCookieKey);
		List<String> cookies2 = null;
		// Android's header map ignores case, the JVM's does not.
		for (Map.Entry<String, List<String>> header : map.entrySet()) {
			if ("set-cookie".equalsIgnoreCase(header.getKey())) {
				cookies2 = header.getValue();
			}
		}

		if (cookies != null) {
			for (String cookie : cookies) {
				cookieManager.setCookie("http://www.site.example", cookie);
			}
		}

		if (cookies2 != null) {
			for (String cookie : cookies2) {
				cookieManager.setCookie("http://www.site.example", cookie);
			}
		}

		CookieSyncManager.getInstance().sync();
	}
	public static final String CHARSET = "UTF-8";// 接收的编码
	private static final int TIMEOUT_CONNECTION = 15000;
	/**
	 * 15000 ms for reading as well as for connecting.
	 */
	private static final int TIMEOUT_READ = TIMEOUT_CONNECTION;
	private static final String mCookieKey = "cookie";
	private static final String mUserAgentKey = "User-Agent";

	private static String mCookie;
	/**
	 * Adds the stored site cookie as a "cookie" header, then each caller header.
	 * addRequestProperty appends rather than replaces, so a caller header with the same name is
	 * sent alongside it. mCookie is static, so every call overwrites it.
	 */
	private static void addHeader(HttpURLConnection connection,
			Map<String, String> headers) {
		CookieSyncManager.createInstance(MyApplication.gAppContext);
		mCookie = CookieManager.getInstance().getCookie("http://www.site.example");

		if (mCookie != null) {
			connection.addRequestProperty(mCookieKey, mCookie);
		}

		if (headers != null) {
			for (String name : headers.keySet()) {
				connection.addRequestProperty(name, headers.get(name));
			}
		}
	}

	/**
	 * After this clears and syncs the store, later requests send no cookie header until a response
	 * sets one.
	 */
	public static void removeAllCookie() {
		CookieSyncManager.createInstance(MyApplication.gAppContext);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		CookieSyncManager.getInstance().sync();
	}
}
