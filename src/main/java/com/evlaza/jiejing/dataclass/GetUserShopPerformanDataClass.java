/*
 * Shop list used by the reports, grouped by city: each CityShopInfo names its city once and lists
 * that city's shops by GID and name.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 报表用的门店列表，按城市分组
 */
public class GetUserShopPerformanDataClass extends DataClass {
	public List<CityShopInfo> City_Shop;

	public static class CityShopInfo {
		public String City;
		public List<ShopInfo> Shop;
	}

	public static class ShopInfo {
		public String GID;
		public String ShopName;
	}
}
