/*
 * Business comparison report response. DataClass fills each ReportInfo by matching JSON keys to
 * exact field names, so these short names must match the server's keys; every value is stored as
 * text.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 营业情况比较分析表
 */
public class GetComparisonReportDataClass extends DataClass {
	public List<ReportInfo> Report;

	public static class ReportInfo {
		public String Sdaduim;
		public String ZDS;
		public String Shop;
		public String XJYYE;
		public String HKJE;
		public String HKRS;
		public String HKJES;
		public String XFZRS;
		public String SKS;
		public String KSS;
		public String XQZKH;
		public String ZHYS;
		public String ZQZKHS;
		public String ZKZS;
		public String ZXMS;
		public String ZYGS;
	}
}
