/*
 * Reusable list adapter: every row is inflated from one layout, and a holder of the given class is
 * created by reflection and bound to that row's views. The caller's HandleCallBack then fills the
 * row. A new holder is made only when the list passes no convertView; otherwise the holder stored
 * in the view's tag is reused. The caller's list is read in place rather than copied.
 */
package com.evlaza.jiejing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evlaza.jiejing.activity.IjActivity;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * 通用适配器：按布局生成每一行，ViewHolder的View字段按字段名（或@ID）绑定，
 * 内容由HandleCallBack填写
 */
public class CommonAdapter extends BaseAdapter {

	public interface HandleCallBack {
		void handle(int position, View convertView, ViewGroup parent, Object holder, Object item);
	}

	private Context mContext;
	private List<?> mData;
	private int mLayoutRes;
	private Class<?> mHolderClass;
	private HandleCallBack mCallBack;

	/**
	 * holderClass needs a no-argument constructor, which may be private because setAccessible is
	 * applied before it is called.
	 */
	public CommonAdapter(Context context, List<?> data, int layoutRes, Class<?> holderClass,
			HandleCallBack callBack) {
		mContext = context;
		mData = data;
		mLayoutRes = layoutRes;
		mHolderClass = holderClass;
		mCallBack = callBack;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so no row is requested from it.
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(mLayoutRes, parent, false);
			try {
				Constructor<?> constructor = mHolderClass.getDeclaredConstructor();
				constructor.setAccessible(true);
				holder = constructor.newInstance();
			} catch (Exception e) {
				// Any failure to build the holder, such as a missing no-argument constructor,
				// stops with an IllegalStateException naming the class.
				throw new IllegalStateException("无法创建ViewHolder: " + mHolderClass, e);
			}
			IjActivity.initComponents(mContext, convertView, holder);
			// The holder is kept in the tag so that a recycled row skips both inflation and
			// reflection.
			convertView.setTag(holder);
		} else {
			holder = convertView.getTag();
		}
		// The callback runs for new and recycled rows alike, so it must set every view it uses;
		// otherwise a recycled row keeps the previous item's values.
		mCallBack.handle(position, convertView, parent, holder, mData.get(position));
		return convertView;
	}
}
