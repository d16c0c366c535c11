/*
 * Builds a multipart upload request. Form fields come from setRequestParam, and the file content
 * comes from setRequestFileAddr or setRequestFileByte. The UPLOAD_FILE_METHOD type makes
 * RequestTask route it to HttpUrlHelper.UploadFile.
 */
package com.drarevik.luckyday.net;

import android.app.Activity;

import com.drarevik.luckyday.util.Trace;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;

public class FilePostRequest extends BaseRequest {

	int mMethodType = Request.UPLOAD_FILE_METHOD;

	public FilePostRequest(String url) {
		super(url);
	}

	/*
	 * 参数: key:参数类型 value:参数内容 ,类型为string或其他 如果想让键值对带文件byte:字段名为file
	 */
	public void setRequestParam(HashMap<String, Object> param) {
		mFileParam = param;
	}

	public void setRequestFileAddr(String fileAddr) {
		setRequestFileByte(getFileByte(fileAddr));
	}

	/**
	 * Reads the whole file into memory in 1024-byte chunks. If opening or reading fails, the error
	 * is logged and an empty array is returned, so the upload then sends a zero-length file part.
	 */
	private byte[] getFileByte(String fileAddr) {
		FileInputStream instream = null;
		byte[] b = null;
		try {
			instream = new FileInputStream(fileAddr);// 打开文件
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();// 建立输出字节流
			b = new byte[1024];// 建立字节精缓冲区
			int len;// 定义长度变量
			while ((len = instream.read(b)) != -1)// 从输入流读取数据
			{
				outstream.write(b, 0, len);// 写入到字节流
			}

			// b served as the read buffer above and is now replaced by the collected file bytes.
			b = outstream.toByteArray();
			outstream.close();
			instream.close();
		} catch (Exception e) {
			Trace.e(e.getMessage());
			b = new byte[0];
		}
		return b;
	}

	public void setRequestFileByte(byte[] filebyte) {
		mFileByteParam = filebyte;
	}

	@Override
	public int getMethodType() {
		return mMethodType;
	}

	@Override
	public void setOwnerActivity(Activity activity) {
	}

	@Override
	public void setExecuteTask(RequestTask task) {

	}

	@Override
	public Map getRequestParams() {
		return null;
	}

	@Override
	public void setOnDoingBackgroundListener(Object backgroundListener) {

	}
}
