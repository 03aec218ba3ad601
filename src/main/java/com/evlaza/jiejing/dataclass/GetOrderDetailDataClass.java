/*
 * Response listing the people booked for one service. Each DetailInfo holds one person's name, sex
 * flag, card, state, phone and picture URL.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 预约服务的预约人员
 */
public class GetOrderDetailDataClass extends DataClass {
	public List<DetailInfo> Detail;

	public static class DetailInfo {
		public String Cus_Name;
		// "true"为男
		public String Cus_Sex;
		public String Pcn_Name;
		public String Mem_State;
		public String Cus_Mobile;
		public String PictureUrl;
	}
}
