/*
 * Response listing a department's employees, each with its GID and user name, filled field by
 * field by DataClass.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 部门的员工
 */
public class GetEmployeeInfoDataClass extends DataClass {
	public List<EmployeeInfo> Employee;

	public static class EmployeeInfo {
		public String GID;
		public String UserName;
	}
}
