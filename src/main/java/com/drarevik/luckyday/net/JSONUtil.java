/*
 * Reads a whole stream as text in HttpUrlHelper's charset, line by line, adding a newline after
 * each line. An empty stream gives an empty string.
 */
package com.drarevik.luckyday.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class JSONUtil {

	public static String convertStreamToString(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, HttpUrlHelper.CHARSET));
		StringBuilder sb = new StringBuilder();
		String line;
		while ((line = reader.readLine()) != null) {
			// Line endings are normalised, so CRLF-separated input comes back with LF endings and
			// a trailing LF. The stream itself is not closed here.
			sb.append(line).append("\n");
		}
		return sb.toString();
	}
}
