/*
 * Tab page with a title and one row; tapping that row opens CustomerManageActivity. The view is
 * inflated once and then reused, so the row listener is registered only on first creation.
 */
package com.evlaza.jiejing.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.activity.CustomerManageActivity;

/**
 * 声明：职能管理
 */
public class Fragment1 extends BaseFragement implements View.OnClickListener{

	private View view; // fragment主界面
	private LinearLayout mLllgetsearhcustom;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){
			view = inflater.inflate(R.layout.fragment1, null);
			mLllgetsearhcustom = (LinearLayout) view.findViewById(R.id.llgetsearhcustom);
			initControl();
		}else{
			// The reused view is removed from its previous parent before it is returned again.
			ViewGroup group = (ViewGroup) view.getParent();
			if(group != null){
				group.removeView(view);
			}
		}
		return view;
	}
	private void initControl() {
		setTitleStr(view,"职能管理");
		mLllgetsearhcustom.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llgetsearhcustom:
			// mContext is set in onActivityCreated, which runs before any click can arrive.
			startActivity(new Intent(mContext, CustomerManageActivity.class));
			break;

		

		default:
			break;
		}
	}

}
