/*
 * Shows a customer-management menu of four tappable rows, and each row opens its own screen.
 * onCreate sets the layout and then calls initControl, which sets the title and the back button
 * and makes this activity the click listener for all four rows. onClick picks the target screen
 * from the tapped view's id.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.evlaza.jiejing.R;

public class CustomerManageActivity extends IjActivity implements View.OnClickListener{

	@ID("rlhavecustom")
	private RelativeLayout mRlrlhavecustom;
	
	@ID("rlqianzaicustom")
	private RelativeLayout mRlrlqianzaicustom;

	@ID("rlorderserver")
	private RelativeLayout mRlrlorderserver;
	
	@ID("rlcustombaobiao")
	private RelativeLayout mRlrlcustombaobiao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customermanage);
		// Runs after setContentView, because it works on the four row fields and on the title,
		// which belong to this layout.
		initControl();
	}
	
	private void initControl(){
		setLeftBtnClick();
		setTitleStr("客户管理");
		mRlrlhavecustom.setOnClickListener(this);
		mRlrlqianzaicustom.setOnClickListener(this);
		mRlrlorderserver.setOnClickListener(this);
		mRlrlcustombaobiao.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// A view whose id matches none of the four cases does nothing.
		switch(v.getId()){
		case R.id.rlhavecustom:
			startActivity(new Intent(mContext, HavecustomOrQianzaiActivity.class));
			break;
		case R.id.rlqianzaicustom:
			startActivity(new Intent(mContext, GetSearchPotentialActivity.class));
			break;
		case R.id.rlorderserver:
			// The fixed string extras are read by ClientManageActivity. This screen passes no
			// customer data of its own.
			Intent intent = new Intent(mContext, ClientManageActivity.class);
			intent.putExtra("clientType", "no");
			intent.putExtra("myclientallnumber", "");
			intent.putExtra("TITLESHOW", "TITLESHOW");
			startActivity(intent);
			break;
		case R.id.rlcustombaobiao:
			startActivity(new Intent(mContext, ServiceReportingActivity.class));
			break;
		}
	}
	
}
