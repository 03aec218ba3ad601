/*
 * Runs blocking HTTP requests with HttpURLConnection on the calling thread and hands back the body
 * as a string, through a DataClass, or through a SAX BaseParser into a ResponseObject. Each
 * request sends CommonData.SESSIONID as its Cookie. getResponseHeader then replaces that value
 * with any session cookie in the reply, so successive calls share login state through that static
 * field. GET variants go through getRequestResult, and POST variants form-encode NameValuePair
 * lists. Exceptions are printed and swallowed, so failures surface as an empty body rather than a
 * thrown error.
 */
package com.evlaza.jiejing.connection;

import android.text.TextUtils;

import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.common.Logger;
import com.evlaza.jiejing.model.ResponseObject;
import com.evlaza.jiejing.parser.BaseParser;
import com.evlaza.jiejing.parser.DataClass;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class IjConnect {

	/**
	 * 执行网络请求
	 */
	public static ResponseObject doRequest(String urlPath, BaseParser parser) {
		String xmlstr = getRequestResult(urlPath);
		return parseResponse(parser, xmlstr);
	}

	/**
	 * Fills dataClass from the GET body. If the request fails, dataClass receives an empty string.
	 */
	public static <T extends DataClass> void doRequest(String urlPath,
			T dataClass) {
		String xmlstr = getRequestResult(urlPath);
		dataClass.getDataClassFromStr(xmlstr);
	}

	/**
	 * With no request method set, HttpURLConnection sends a GET. Connect and read each time out
	 * after 15 seconds.
	 */
	public static String getRequestResult(String urlPath) {
		Logger.i("请求: " + urlPath);

		String xmlstr = "";
		try {
			URL url = new URL(urlPath);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();
			hc.setDoInput(true);
			hc.setReadTimeout(15000);
			hc.setConnectTimeout(15000);
			// 添加SessionId
			hc.addRequestProperty("Cookie", CommonData.SESSIONID);
			// Reading header fields implicitly connects and fetches the response, so the session
			// cookie is stored before the body is read.
			getResponseHeader(hc);
			InputStream is = hc.getInputStream();
			xmlstr = InputStreamToString(is);
		} catch (Exception e) {
			e.printStackTrace();
		}

		Logger.i("返回: " + xmlstr);

		// 不返回 null
		if (TextUtils.isEmpty(xmlstr)) {
			xmlstr = "";
		}
		return xmlstr;
	}

	public static <T extends DataClass> void doRequestpost(String urlPath,
			T dataClass, List<NameValuePair> listPairs) {
		String xmlstr = doRequest(urlPath, listPairs);
		dataClass.getDataClassFromStr(xmlstr);
	}

	/**
	 * POST variant that returns the raw body. Like the GET path, it swallows exceptions and
	 * normalizes to a non-null string.
	 */
	public static String doRequest(String urlPath, List<NameValuePair> listPairs) {

		String xmlstr = "";
		Logger.i("请求: " + urlPath);
		try {
			URL url = new URL(urlPath);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("POST"); // POST请求
			hc.setUseCaches(false);
			hc.setInstanceFollowRedirects(true);
			hc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setReadTimeout(15000);
			hc.setConnectTimeout(15000);
			// 添加SessionId
			hc.addRequestProperty("Cookie", CommonData.SESSIONID);
			DataOutputStream out = new DataOutputStream(hc.getOutputStream());
			String content = "";
			// Builds an application/x-www-form-urlencoded body. For example, pairs (a,"1") and
			// (b,"x y") become "a=1&b=x+y&", and the trailing "&" is then trimmed.
			if (listPairs != null && listPairs.size() > 0) {
				for (NameValuePair nameValuePair : listPairs) {
					content = content + URLEncoder.encode(nameValuePair.getName(), "UTF-8") + "="
							+ URLEncoder.encode(String.valueOf(nameValuePair.getValue()), "UTF-8") + "&";
				}
				if (content.length() > 0) {
					content = content.substring(0, content.length() - 1);
				}
			}
			// With a null or empty list, an empty body is still written.
			out.write(content.getBytes("UTF-8"));
			out.flush();
			out.close();

			InputStream is = hc.getInputStream();
			getResponseHeader(hc);
			xmlstr = InputStreamToString(is);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.i("返回: " + xmlstr);

		// 不返回 null
		if (TextUtils.isEmpty(xmlstr)) {
			xmlstr = "";
		}
		return xmlstr;
	}

	/**
	 * Same POST as above, but the body goes through parseResponse. parseResponse handles an empty
	 * body itself, so no normalization is done here.
	 */
	public static ResponseObject doRequest(String urlPath, BaseParser parser,
			List<NameValuePair> listPairs) {
		String xmlstr = "";

		Logger.i("请求: " + urlPath);
		try {
			URL url = new URL(urlPath);
			HttpURLConnection hc = (HttpURLConnection) url.openConnection();
			hc.setRequestMethod("POST"); // POST请求
			hc.setUseCaches(false);
			hc.setInstanceFollowRedirects(true);
			hc.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			hc.setDoInput(true);
			hc.setDoOutput(true);
			hc.setReadTimeout(15000);
			hc.setConnectTimeout(15000);
			// 添加SessionId
			hc.addRequestProperty("Cookie", CommonData.SESSIONID);
			DataOutputStream out = new DataOutputStream(hc.getOutputStream());
			String content = "";
			if (listPairs != null && listPairs.size() > 0) {
				for (NameValuePair nameValuePair : listPairs) {
					content = content + URLEncoder.encode(nameValuePair.getName(), "UTF-8") + "="
							+ URLEncoder.encode(String.valueOf(nameValuePair.getValue()), "UTF-8") + "&";
				}
				if (content.length() > 0) {
					content = content.substring(0, content.length() - 1);
				}
			}
			out.write(content.getBytes("UTF-8"));
			out.flush();
			out.close();

			InputStream is = hc.getInputStream();
			getResponseHeader(hc);
			xmlstr = InputStreamToString(is);

		} catch (Exception e) {
			e.printStackTrace();
		}
		Logger.i("返回: " + xmlstr);
		return parseResponse(parser, xmlstr);
	}

	public static ResponseObject parseResponse(BaseParser parser, String xmlstr) {
		// For an empty body the parser never runs, and the ResponseObject is whatever
		// parser.getRespObject() returns without input.
		if (!TextUtils.isEmpty(xmlstr)) {
			try {
				// 读取XML返回值
				InputStream in = new ByteArrayInputStream(xmlstr.getBytes(
						"utf-8"));
				SAXParserFactory spf = SAXParserFactory.newInstance();
				// 禁止解析外部实体
				try {
					// Turning off external general and parameter entities stops the parser from
					// fetching external resources that the response's DTD refers to.
					spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				} catch (Exception e) {
					// 解析器不支持该设置时忽略
				}
				SAXParser sp = spf.newSAXParser();
				XMLReader xr = sp.getXMLReader();
				xr.setContentHandler(parser);
				// The parser is the ContentHandler, so its callbacks fill its own ResponseObject.
				// A parse error is swallowed, and a partly filled object can still be returned.
				xr.parse(new InputSource(in));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		ResponseObject respObj = parser.getRespObject();
		// The raw body is attached even when parsing failed, so callers can inspect it.
		respObj.data = xmlstr;
		return respObj;
	}

	public static void getResponseHeader(HttpURLConnection hc) {

		// 获取响应头信息
		Map<String, List<String>> map = hc.getHeaderFields();

		if (map == null || map.size() <= 0)
			return;

		// Header lookup here uses the exact key "Set-Cookie".
		List<String> cookieList = map.get("Set-Cookie");
		if (cookieList == null || cookieList.size() <= 0)
			return;

		// 保存登录返回的sessionId（只取 名=值，不要属性）
		for (String coolieTmp : cookieList) {
			if (coolieTmp.indexOf("ERDSESSIONID=") != -1) {
				// Keeps only the name=value part. For example, "ERDSESSIONID=abc; Path=/;
				// HttpOnly" becomes "ERDSESSIONID=abc". If several cookies match, the last one
				// wins.
				CommonData.SESSIONID = coolieTmp.split(";")[0].trim();
			}
		}

	}

	/**
	 * Appends "\n" after every line, including the last. On an IOException any partial text is
	 * discarded and an empty string is returned.
	 */
	public static String InputStreamToString(InputStream is) {
		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(is,
					"UTF-8"));
			String readline;
			while ((readline = br.readLine()) != null) {
				sb.append(readline).append("\n");
			}
			// Closing the reader also closes the underlying stream.
			br.close();
		} catch (IOException e) {
			System.out.println("converts failed.");
			// 读了一半的内容不当作完整的返回，并关闭连接的流
			sb.setLength(0);
			try {
				is.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		return sb.toString();
	}
}
