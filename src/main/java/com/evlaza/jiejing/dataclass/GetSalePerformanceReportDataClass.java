/*
 * Performance table response nested three levels deep: departments hold employees, and each
 * employee holds one DataInfo per date with a float amount. DataClass fills every level by reading
 * the element class from each list's declared generic type.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 业绩一览表：每个部门每个员工每天的业绩
 */
public class GetSalePerformanceReportDataClass extends DataClass {
	public List<DocInfo> Doc;

	public static class DocInfo {
		public String Doc_Name;
		public List<EmployeInfo> Employee;
	}

	public static class EmployeInfo {
		public String Doc_Name;
		public String SaleName;
		public String JobName;
		public List<DataInfo> Data;
		// 所在部门的员工数
		public int ListNUumber;
	}

	public static class DataInfo {
		public String Date;
		public float Money;
	}
}
