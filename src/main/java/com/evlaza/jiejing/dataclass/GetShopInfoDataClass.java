/*
 * Response listing the shops under a customer code, each with its GID, city name and shop name.
 */
package com.evlaza.jiejing.dataclass;

import java.util.List;

import com.evlaza.jiejing.parser.DataClass;

/**
 * 客户代码下的门店
 */
public class GetShopInfoDataClass extends DataClass {
	public List<ShopInfo> Shop;

	public static class ShopInfo {
		public String GID;
		public String CityName;
		public String ShopName;
	}
}
