/*
 * Login response with the user's GID, name and shop id, plus the server's current time.
 */
package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 登录返回的用户信息
 */
public class GetUserLoginDataClass extends DataClass {
	public String GID;
	public String UserName;
	// 服务器时间 yyyy-MM-dd HH:mm:ss
	public String TimeNow;
	public String Shop_ID;
}
