/*
 * Same picker as ViewLeft, using its own static lists and recording a shop pick in
 * BusinesscaseComparisonActivity.
 */
package com.evlaza.jiejing.view;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.util.SparseArray;
import android.widget.ArrayAdapter;

import com.evlaza.jiejing.activity.BusinesscaseComparisonActivity;

/**
 * 营业情况比较分析表的门店选择：同ViewLeft，列表是本页面自己的，选中下标记在BusinesscaseComparisonActivity
 */
public class ViewLeftcomparison extends ViewLeft {

	/**
	 * These hide ViewLeft's same-named statics; the comparison page must fill these lists for this
	 * picker to show anything.
	 */
	public static List<String> groups = new ArrayList<String>();
	public static SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	public static LinkedList<String> childrenItem = new LinkedList<String>();
	public static ArrayAdapter<String> earaListViewAdapter;
	public static ArrayAdapter<String> plateListViewAdapter;

	public ViewLeftcomparison(Context context, int cityIndex, int shopIndex) {
		// Passes this class's lists to the protected constructor and then stores the adapters it
		// built in this class's statics.
		super(context, cityIndex, shopIndex, groups, children, childrenItem);
		earaListViewAdapter = mCityAdapter;
		plateListViewAdapter = mShopAdapter;
	}

	@Override
	protected void setIndex(int city, int shop) {
		// Called on each shop tap, once the picker's own picked indexes are set.
		BusinesscaseComparisonActivity.cityIndex = city;
		BusinesscaseComparisonActivity.shopNameIndex = shop;
	}
}
