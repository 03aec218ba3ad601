/*
 * Response holding one member card's details. DataClass fills each field from the JSON key with
 * the same name, and amounts and dates are kept as strings.
 */
package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 会员卡信息
 */
public class GetMemberCardInfoDataClass extends DataClass {
	public String CustomerID;
	public String ShopName;
	public String Pcn_Name;
	public String Cus_Mobile;
	public String BuyPrice;
	public String Quanyi;
	public String SurplusMoney;
	public String OperateTime;
	public String OpenCardDate;
	public String LoseDate;
	public String Mem_State;
}
