/*
 * Two-column picker. Tapping a city in the left list fills the shown list with that city's shops,
 * and tapping a shop records the city and shop indexes through setIndex and passes the shop text
 * to the listener. The lists are static collections filled by the owning page, and the constructor
 * publishes its adapters in static fields so the page can refresh them. Subclasses pass their own
 * static lists and override setIndex to write to their page. mCity, mPickCity and mPickShop decide
 * which rows the adapters draw as picked.
 */
package com.evlaza.jiejing.view;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.activity.PerformanBusinessReportActivity;

/**
 * 营业报表的门店选择：左列城市，右列该城市的门店。
 * 其他报表的门店选择继承本类，各自有自己的静态列表和所属页面的选中下标。
 */
public class ViewLeft extends LinearLayout {

	// 页面填写的城市、各城市的门店、当前城市显示的门店
	public static List<String> groups = new ArrayList<String>();
	/**
	 * Keyed by city index into groups; a missing key means the city has no shops.
	 */
	public static SparseArray<LinkedList<String>> children = new SparseArray<LinkedList<String>>();
	/**
	 * Shared list the shop adapter shows. City clicks rewrite its contents in place so the adapter
	 * sees the change.
	 */
	public static LinkedList<String> childrenItem = new LinkedList<String>();
	/**
	 * Holds the adapters of the latest ViewLeft built through the public constructor.
	 */
	public static ArrayAdapter<String> earaListViewAdapter;
	public static ArrayAdapter<String> plateListViewAdapter;

	public interface OnSelectListener {
		void getValue(String showText);
	}

	protected ArrayAdapter<String> mCityAdapter;
	protected ArrayAdapter<String> mShopAdapter;
	private OnSelectListener mOnSelectListener;
	/**
	 * mCity can differ from mPickCity while the user browses another city without picking a shop.
	 */
	private int mCity; // 右列显示的城市
	private int mPickCity; // 选中门店所在的城市
	private int mPickShop;

	public ViewLeft(Context context, int cityIndex, int shopIndex) {
		// The protected constructor builds the adapters; the static fields get them afterwards.
		this(context, cityIndex, shopIndex, groups, children, childrenItem);
		earaListViewAdapter = mCityAdapter;
		plateListViewAdapter = mShopAdapter;
	}

	protected ViewLeft(Context context, int cityIndex, int shopIndex, List<String> cities,
			final SparseArray<LinkedList<String>> shops, final LinkedList<String> shown) {
		super(context);
		// Both start at the page's current city, so the picked shop is highlighted on open. The
		// shown list is not refilled here and keeps whatever the page put in it.
		mCity = mPickCity = cityIndex;
		mPickShop = shopIndex;
		LayoutInflater.from(context).inflate(R.layout.view_region, this, true);
		mCityAdapter = adapter(cities, false);
		mShopAdapter = adapter(shown, true);
		ListView cityList = (ListView) findViewById(R.id.listView);
		ListView shopList = (ListView) findViewById(R.id.listView2);
		cityList.setAdapter(mCityAdapter);
		shopList.setAdapter(mShopAdapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mCity = position;
				// Clears and copies rather than replacing the list, because the shop adapter holds
				// this same list object.
				shown.clear();
				if (shops.get(position) != null) {
					shown.addAll(shops.get(position));
				}
				// The city adapter is redrawn so the highlight moves to the tapped row.
				mCityAdapter.notifyDataSetChanged();
				mShopAdapter.notifyDataSetChanged();
			}
		});
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking a shop makes the browsed city the picked one.
				mPickCity = mCity;
				mPickShop = position;
				mShopAdapter.notifyDataSetChanged();
				setIndex(mPickCity, mPickShop);
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(shown.get(position));
				}
			}
		});
	}

	/**
	 * 记下所属页面选中的城市和门店下标（页面按它们取门店GID）
	 */
	protected void setIndex(int city, int shop) {
		PerformanBusinessReportActivity.cityIndex = city;
		PerformanBusinessReportActivity.shopNameIndex = shop;
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}

	// 每行一个文字，选中的城市和门店高亮
	private ArrayAdapter<String> adapter(List<String> list, final boolean shop) {
		return new ArrayAdapter<String>(getContext(), R.layout.choose_item, list) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View v = super.getView(position, convertView, parent);
				// Shop rows count as picked only in the picked city. With mPickCity 2 and
				// mPickShop 0, browsing city 1 highlights no shop, and returning to city 2
				// highlights row 0.
				boolean picked = shop ? mCity == mPickCity && position == mPickShop
						: position == mCity;
				// Picked rows get opaque white; other shop rows and other city rows each have
				// their own background colour.
				v.setBackgroundColor(picked ? 0xFFFFFFFF : shop ? 0xFFF4F4F4 : 0xFFE0E0E0);
				return v;
			}
		};
	}
}
