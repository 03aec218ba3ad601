/*
 * Response listing one day's booked services. Each RecordInfoOrder holds one booking, with its
 * times, number of people and state kept as strings.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 某天的预约服务
 */
public class GetCustomerOrderDataClass extends DataClass {
	public List<RecordInfoOrder> Order;

	public static class RecordInfoOrder {
		public String GID;
		public String ProjectName;
		public String PeopleNum;
		public String ShopName;
		public String StartTime;
		public String EndTime;
		public String PictureUrl;
		// -1预约，0开始
		public String UseState;
	}
}
