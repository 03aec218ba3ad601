/*
 * Same picker as ViewLeft, with its own static lists, recording a shop pick in SaleslistActivity.
 */
package com.evlaza.jiejing.view;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ArrayAdapter;

import com.evlaza.jiejing.activity.SaleslistActivity;

/**
 * 销售业绩榜的门店选择：同ViewLeft，列表是本页面自己的，选中下标记在SaleslistActivity
 */
public class ViewLeftSaleslist extends ViewLeft {

	/**
	 * These statics hide ViewLeft's of the same names, so this picker reads only the lists filled
	 * here.
	 */
	public static List<String> groups = new ArrayList<String>();
	public static SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	public static LinkedList<String> childrenItem = new LinkedList<String>();
	public static ArrayAdapter<String> earaListViewAdapter;
	public static ArrayAdapter<String> plateListViewAdapter;

	public ViewLeftSaleslist(Context context, int cityIndex, int shopIndex) {
		// Builds from this class's lists, then publishes the resulting adapters in this class's
		// statics.
		super(context, cityIndex, shopIndex, groups, children, childrenItem);
		earaListViewAdapter = mCityAdapter;
		plateListViewAdapter = mShopAdapter;
	}

	@Override
	protected void setIndex(int city, int shop) {
		// Runs on each shop tap, after the picker's own indexes change.
		SaleslistActivity.cityIndex = city;
		SaleslistActivity.shopNameIndex = shop;
	}
}
