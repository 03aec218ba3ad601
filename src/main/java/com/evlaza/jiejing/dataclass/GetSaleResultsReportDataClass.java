/*
 * Sales ranking response: each department lists its salespeople with their maximum and monthly
 * results. DataCombinationInfo is not a field of the response, so DataClass never fills it; it
 * flattens one department and one salesperson into a single row.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 销售业绩榜：每个部门每个销售员的月业绩
 */
public class GetSaleResultsReportDataClass extends DataClass {
	public List<DocInfo> Doc;

	public static class DocInfo {
		public String Doc_ID;
		public String Doc_Name;
		public List<DataInfo> Data;
	}

	public static class DataInfo {
		public String SaleID;
		public String SaleName;
		public float MaxResults;
		public float MonthResults;
		public int Num;
	}

	/** 部门和销售员合成一行 */
	public static class DataCombinationInfo {
		public String Doc_ID;
		public String Doc_Name;
		public String SaleID;
		public String SaleName;
		public float MaxResults;
		public float MonthResults;
		public int Num;
		// 所在部门的行数
		public int Numindex;
	}
}
