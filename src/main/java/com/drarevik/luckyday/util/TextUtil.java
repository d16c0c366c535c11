/*
 * Small string helpers for form input, URL encoding, a phone-number pattern and looking up string
 * resources by free-text key. toString builds on isExist, so both treat whitespace-only text as
 * empty.
 */
package com.drarevik.luckyday.util;

import android.content.Context;
import android.widget.EditText;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtil {

	/***************************
	 * 判断是否有值非空
	 * 
	 * @param editText
	 *            需要判断的控件
	 * @return true 非空；false 为空
	 ***************************/
	public static boolean isExist(EditText... editText) {
		// With no arguments the loop never runs and the result is true. The loop stops at the
		// first field whose trimmed text is empty.
		boolean exist = true;
		for (int k = 0; k < editText.length; k++) {
			if (editText[k].getText() == null
					|| "".equals(editText[k].getText().toString().trim())) {
				exist = false;
				break;
			}
		}
		return exist;
	}

	/***********************************
	 * 获取EditText输入的内容
	 * 
	 * @param et
	 * @return 如果控件内容为空，返回null
	 **********************************/
	public static String toString(EditText et) {
		if (isExist(et)) {
			// Returns the text untrimmed, though emptiness was judged on the trimmed text.
			return et.getText().toString();
		}
		return null;
	}

	/*********************************** utf8编码 ***********************************/
	public static String encode(String str) {
		String result = "";
		try {
			result = URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		return result;
	}

	/****************************************
	 * 正则表达式判断手机号是否正确
	 *****************************************/
	public static boolean isMobile(String str) {
		// Accepts exactly 11 digits: a prefix from 130 to 159, 168, or 180 to 189, then eight more
		// digits. For example, 13812345678 matches.
		Pattern p = Pattern
				.compile("^(13[0-9]|14[0-9]|15[0-9]|168|18[0-9])\\d{8}$");
		Matcher m = p.matcher(str);
		System.out.println(m.matches() + "---");
		return m.matches();
	}

	/****************************************
	 * 判断字符串是否相等字符串
	 * 
	 * @param str1
	 *            字符串1
	 * @param str2
	 *            字符串2
	 * @return 相等 true ，不相等 false
	 *****************************************/
	public static boolean isEqual(String str1, String str2) {
		// str1 must not be null; a null str2 gives false.
		return str1.equals(str2);
	}


    public static String getString(String string, Context context) {
        if (string == null || "".equals(string.trim())) {
            return "";
        } else {
            string = string.trim();
            // Spaces become underscores, so " lucky day " is looked up as the resource name
            // lucky_day.
            if (string.contains(" ")) {
                string = string.replaceAll(" ", "_");
            }
            int resid = context.getResources().getIdentifier(string, "string", "com.drarevik.luckyday");
            // getIdentifier returns 0 when no such resource exists, and the normalized key itself
            // is then returned.
            if (resid != 0) {
                try {
                    string = URLDecoder.decode(context.getString(resid), "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
            }
            return string;
        }
    }
}
