/*
 * Paged list of customers to follow up, expected to visit, or planned to buy on a given day.
 * TotalPage gives the page count, and each FollowInfo holds one customer's contact, shop and
 * referrer as strings.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 某天需跟进、预约来访或计划成交的客户
 */
public class GetCustomerListDataClass extends DataClass {
	public int TotalPage;
	public List<FollowInfo> Follow;

	public static class FollowInfo {
		public String Cus_Name;
		public String Cus_Mobile;
		// "true"为男
		public String Cus_Sex;
		public String ShopName;
		public String RecommendedName;
		public String RecommendedTel;
		public String GID;
		public String CustomerID;
		public String CustomerType;
	}
}
