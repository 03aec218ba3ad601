package com.evlaza.jiejing.model;

/**
 * 请求返回的结果
 */
public class ResponseObject {
	// 返回的原始字符串
	public String data;
}
