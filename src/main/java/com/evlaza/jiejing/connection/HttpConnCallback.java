package com.evlaza.jiejing.connection;

/**
 * http 请求调用接口
 * 
 */
public abstract class HttpConnCallback {

	/**
	 * 调用成功执行
	 */
	public abstract void execute(String result);
	
	// 请求过程中发生异常
	public void onError(int respCode, String error){}	
}
