/*
 * Holds app-wide constants and shared login state: result codes, message and request codes, server
 * addresses, storage paths, and the session and signing values that the connection classes read.
 * The SD-card paths are built on BASE_DIR_SD, which is computed once from external storage when
 * the class is initialized.
 */
package com.evlaza.jiejing.common;

import android.os.Environment;

public class CommonData {
	/**
	 * 返回结果码
	 */
	// 成功
	public static final String RESULT_SUCCESS = "1";
	// 失败
	public static final String RESULT_FALD = "0";
	// 消息及请求码
	public static final int SUCCESS = 0x1501;
	public static final int NONE = 0x1600;
	public static final int PHOTOHRAPH = 0x1601;// 拍照
	public static final int PHOTOZOOM = 0x1602; // 缩放
	public static final int PHOTORESOULT1 = 0x1603; // 结果
	public static final int PHOTORESOULT2 = 0x1604; // 结果
	public static final int PHOTORESOULT3 = 0x1605; // 结果

	public static final boolean DEBUG = false;

	/**
	 * 服务器参数设置
	 */
	public static final boolean ISRELEASE_URL = true;

	public static final String SEVER_HOST = "https://server.example/api/";

	public static final String URL = "https://server.example/api/";

	public static final String NETWORK_ERROR = "网络异常，请稍后重试";

	public static final String PACKAGE_NAME = "com.yjf.yqjr";
	/** 文件路径 */
	public static final String BASE_DIR_RAM = "/data/data/" + PACKAGE_NAME;
	public static final String IMAMGE_DIR_RAM = BASE_DIR_RAM + "/image";

	/**
	 * This calls Environment at class initialization, so it is not a compile-time constant, and
	 * later storage changes are not picked up.
	 */
	public static final String BASE_DIR_SD = android.os.Environment
			.getExternalStorageDirectory().getPath()
			+ "/Android/data/" + PACKAGE_NAME;
	public static final String DOWNLOAD_DIR_SD = BASE_DIR_SD + "/download";
	public static final String IMAMGE_DIR_SD = BASE_DIR_SD + "/image";
	public static final String AUDIO_DIR_SD = BASE_DIR_SD + "/audio";
	public static final String AVATAR_DIR_SD = BASE_DIR_SD + "/avatar";
	public static final String LOGGER_DIR_SD = BASE_DIR_SD + "/log";
	public static final String IMAGE_UNSPECIFIED = "image/*";
	
	// 登录数据
	public static String USERID = "";
	/**
	 * IjConnect.getResponseHeader overwrites this from a matching Set-Cookie header, and every
	 * IjConnect request sends it back as its Cookie header.
	 */
	public static String SESSIONID = "";
	/**
	 * NwConnect uses this as the HMAC-MD5 key when it signs POST parameters.
	 */
	public static String MD5KEY = "md5key";
	
}
