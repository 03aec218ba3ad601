/*
 * Daily business report response filled by DataClass: one ReportInfo per venue, holding that day's
 * total as a float.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 营业日报：每个场馆当天的营业额
 */
public class GetBusinesDayReportDataClass extends DataClass {
	public List<ReportInfo> Report;

	public static class ReportInfo {
		public String SdadiumName;
		public float Total;
	}
}
