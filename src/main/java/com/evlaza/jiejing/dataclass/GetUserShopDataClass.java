/*
 * Shops the user may manage, grouped by city: City_Shop holds the groups, and each group lists
 * Shopinfo entries that repeat the city name.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 用户可管理的门店，按城市分组
 */
public class GetUserShopDataClass extends DataClass {
	public List<City_ShopInfo> City_Shop;

	public static class City_ShopInfo {
		public List<Shopinfo> Shop;
	}

	public static class Shopinfo {
		public String GID;
		public String CityName;
		public String ShopName;
	}
}
