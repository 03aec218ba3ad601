/*
 * Paged potential-customer search response. Each PotentialInfo holds one prospect's contact, shop,
 * referrer, rank and purchase intention, all as strings, so a JSON number in any of these fields
 * arrives in its text form.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 潜在客户搜索
 */
public class GetSearchPotentialDataClass extends DataClass {
	public int TotalPage;
	public List<PotentialInfo> Potential;

	public static class PotentialInfo {
		public String GID;
		public String Pc_Name;
		public String Pc_Mobile;
		// "true"为男
		public String Pc_Sex;
		public String ShopName;
		public String Pc_ShopID;
		public String Pc_RecommendedName;
		public String Pc_RecommendedTel;
		public String Pc_Rank;
		public String Pc_PurchaseIntention;
	}
}
