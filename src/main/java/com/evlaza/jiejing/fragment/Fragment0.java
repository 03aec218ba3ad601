/*
 * First tab page. It inflates fragment0 once, sets the title through setTitleStr, and returns that
 * same view on later onCreateView calls.
 */
package com.evlaza.jiejing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlaza.jiejing.R;

/**
 * 声明：文档
 */
public class Fragment0 extends BaseFragement {

	private View view; // fragment主界面
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.fragment0, null);
			initControl();
		}else{
			// A cached view may still sit in its old container; it is detached because a view can
			// have only one parent.
			ViewGroup group = (ViewGroup) view.getParent();
			if(group != null){
				group.removeView(view);
			}
		}
		return view;
	}
	private void initControl() {
		setTitleStr(view,"文档");
	}
}
