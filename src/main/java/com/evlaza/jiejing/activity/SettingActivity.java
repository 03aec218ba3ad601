/*
 * Settings page with a single logout button that returns the user to the login screen. Pressing it
 * starts the login activity, finishes the home page if its static instance is set, and then
 * finishes this page.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.evlaza.jiejing.R;

/**
 * 设置：退出登录
 */
public class SettingActivity extends IjActivity implements View.OnClickListener {

	@ID("btloginout")
	private Button mBtbtloginout; // 退出登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		setLeftBtnClick();
		setTitleStr("设置");
		mBtbtloginout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btloginout:
			// 回到登录页，关掉首页和本页
			startActivity(new Intent(mContext, LoginActivity.class));
			// If the home page is not finished, pressing back from the login screen would return
			// to it.
			if (HomePageActivity.instance != null) {
				HomePageActivity.instance.finish();
			}
			finish();
			break;
		}
	}
}
