/*
 * Response listing a shop's departments, each with its GID and name, filled field by field by
 * DataClass.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 门店的部门
 */
public class GetDepartmentInfoDataClass extends DataClass {
	public List<DepartmentInfo> Department;

	public static class DepartmentInfo {
		public String GID;
		public String Doc_Name;
	}
}
