/*
 * Paged follow-up history of one customer: TotalPage gives the page count, and each RecordInfo is
 * one entry with its operator, time, result and next steps.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 客户的跟进记录
 */
public class GetFollowListDataClass extends DataClass {
	public int TotalPage;
	public List<RecordInfo> Record;

	public static class RecordInfo {
		public String OperaterName;
		public String CreateTime;
		public String FollowUpResults;
		public String NextFollowUp;
		public String PlanToBuy;
		public String ActualVisit;
		public String PlannedVisit;
	}
}
