/*
 * Response with today's customer count per type, all nested in a single TypeCount object whose
 * counts arrive as strings.
 */
package com.evlaza.jiejing.dataclass;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 我的：今天各类客户的数量
 */
public class GetMyCountDataClass extends DataClass {
	public TypeCountInfo TypeCount;

	public static class TypeCountInfo {
		public String NextCount;
		public String VisitCount;
		public String BuyCount;
		public String OrderCount;
	}
}
