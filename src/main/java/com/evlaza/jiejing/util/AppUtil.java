/*
 * Builds a titled list popup: the given adapter fills the list in the popmenu_bank layout, and
 * tapping a row runs the caller's callback and then dismisses the popup. The window is four fifths
 * of the screen width, e.g. 864 px on a 1080 px screen, and as tall as its content.
 */
package com.evlaza.jiejing.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlaza.jiejing.R;

/**
 * 弹出选择列表
 */
public class AppUtil {

	public interface HandlerItemCallBack {
		void handle(AdapterView<?> parent, View view, int position, long id);
	}

	/** 带标题的列表弹窗，点击一项后回调并关闭 */
	public static PopupWindow getPopupWindow(Context context, BaseAdapter adapter, String title,
			final HandlerItemCallBack callBack) {
		View view = LayoutInflater.from(context).inflate(R.layout.popmenu_bank, null);
		((TextView) view.findViewById(R.id.tvTitlePopmenu)).setText(title);
		ListView listView = (ListView) view.findViewById(R.id.lvPopMenu);
		listView.setAdapter(adapter);
		final PopupWindow popupWindow = new PopupWindow(view,
				ScreenUtils.getScreenWidth(context) * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background is set together with outside touch, so a touch outside the popup closes it.
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setOutsideTouchable(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The callback runs before dismiss, so a row tap both reports the choice and
				// closes the window.
				callBack.handle(parent, view, position, id);
				popupWindow.dismiss();
			}
		});
		return popupWindow;
	}
}
