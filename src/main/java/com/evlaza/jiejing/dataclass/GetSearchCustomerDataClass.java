/*
 * Paged member search response: TotalPage gives the page count, and each MemberCardInfo is one
 * card with its holder's name, sex flag, phone, card name and state.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 现有会员搜索：每张会员卡一行
 */
public class GetSearchCustomerDataClass extends DataClass {
	public int TotalPage;
	public List<MemberCardInfo> MemberCard;

	public static class MemberCardInfo {
		public String GID;
		public String Cus_Name;
		// "true"为男
		public String Cus_Sex;
		public String Cus_Mobile;
		public String Pcn_Name;
		public String Mem_State;
	}
}
