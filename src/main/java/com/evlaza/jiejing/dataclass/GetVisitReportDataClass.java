/*
 * Behaviour statistics for one employee: Employe is a single object, not a list, holding types,
 * and each type lists one InfoData per date with a float value.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 行为统计：预约到访或跟进，每种类型每天的数值
 */
public class GetVisitReportDataClass extends DataClass {
	public EmployeInfo Employe;

	public static class EmployeInfo {
		public String SaleName;
		public String Doc_Name;
		public List<TypeInfo> Type;
	}

	public static class TypeInfo {
		public String TypeName;
		public List<InfoData> Info;
	}

	public static class InfoData {
		public String Date;
		public float data;
	}
}
