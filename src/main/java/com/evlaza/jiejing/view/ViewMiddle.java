/*
 * Single-column distance picker. Each row shows an entry of ITEMS, and a tap passes the matching
 * VALUES entry and its label to the listener.
 */
package com.evlaza.jiejing.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.evlaza.jiejing.R;

/**
 * 距离选择：一列选项，点一项回调它的值和文字
 */
public class ViewMiddle extends LinearLayout {

	/**
	 * ITEMS and VALUES are parallel arrays, so both must keep the same length and order. For
	 * example, position 2 gives "3000" with "3000米".
	 */
	private static final String[] ITEMS = { "不限", "1000米", "3000米", "5000米" };
	/**
	 * The value "0" pairs with 不限, the no-limit choice.
	 */
	private static final String[] VALUES = { "0", "1000", "3000", "5000" };

	public interface OnSelectListener {
		void getValue(String distance, String showText);
	}

	private OnSelectListener mOnSelectListener;

	public ViewMiddle(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.view_distance, this, true);
		ListView list = (ListView) findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<String>(context, R.layout.choose_item, ITEMS));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With no listener, a tap does nothing.
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(VALUES[position], ITEMS[position]);
				}
			}
		});
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
}
