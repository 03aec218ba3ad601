/*
 * Builds a GET URL by appending the method name and then key=value pairs joined by & to a server
 * address. build adds no ? itself, so the method must already end with one. A null value gives
 * "key=" with nothing after it. Example: method "a?" with entries x=1 and y=null gives host +
 * "a?x=1&y=".
 */
package com.evlaza.jiejing.parser;

import java.util.LinkedHashMap;
import java.util.Map;

import com.evlaza.jiejing.common.CommonData;

/**
 * 拼接请求地址：服务器地址 + 方法名 + 参数
 */
public class RequestBuilder {

	public static class RequestObject {
		// 方法名，GET方法以"?"结尾
		public String method;
		// 参数按放入的顺序拼接，值由调用方编码
		public Map<String, Object> map = new LinkedHashMap<String, Object>();
	}

	public static String build(RequestObject reqObj) {
		return build(reqObj, CommonData.SEVER_HOST);
	}

	public static String build(RequestObject reqObj, String serverSite) {
		StringBuilder url = new StringBuilder(serverSite).append(reqObj.method);
		String separator = "";
		for (Map.Entry<String, Object> entry : reqObj.map.entrySet()) {
			url.append(separator).append(entry.getKey()).append('=')
					.append(entry.getValue() == null ? "" : entry.getValue());
			separator = "&";
		}
		return url.toString();
	}
}
