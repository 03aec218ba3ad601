/*
 * Screen where the user enters a customer code and its password. When both are filled in, it shows
 * the loading dialog and runs CheckCustomerCodeTask, which posts both values to
 * "BasicInfo/PostCheckCustomerCode" through requestDataAndGetErrorMsgPost. On success it stores
 * the code, clears the stored company, department, user and shop values, opens LoginActivity and
 * finishes. Otherwise it shows the returned message. The return icon sets RESULT_OK and finishes.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.dataclass.CheckCustomerCodeDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * LoginLinkActivity  登录连接客户
 */
public class LoginLinkActivity extends IjActivity implements View.OnClickListener{
	@ID("etclientcodename")
	private EditText mEtetclientcodename;
	
	@ID("etcodepwdname")
	private EditText mEtetcodepwdname;
	
	@ID("btloginlink")
	private Button mBtbtloginlink;
	
	@ID("ivreturnlogin")
	private ImageView mIvivreturnlogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginlink);
		initControl();
	}
	
	private void initControl(){
		mBtbtloginlink.setOnClickListener(this);
		mIvivreturnlogin.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btloginlink:
			if(TextUtils.isEmpty(mEtetclientcodename.getText().toString())){
				showToast("请输入客户代码");
			}else if(TextUtils.isEmpty(mEtetcodepwdname.getText().toString())){
				showToast("请输入代码密码");
			}else {
				showProgressDialog();
				new CheckCustomerCodeTask().execute();
			}
			break;
		case R.id.ivreturnlogin:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			break;
		}
	}
	/**
	 * A new task, with a fresh request object and data class, is created on each valid click. It
	 * reads both text fields when doInBackground runs.
	 */
	public class CheckCustomerCodeTask extends AsyncTask<Void, Void, String>{
		RequestBuilder.RequestObject mObject=new RequestBuilder.RequestObject();
		CheckCustomerCodeDataClass dc = new CheckCustomerCodeDataClass();
		@Override
		protected String doInBackground(Void... arg0) {
			mObject.method = "BasicInfo/PostCheckCustomerCode";
			List<NameValuePair> paramspost = new ArrayList<NameValuePair>();
			paramspost.add(new BasicNameValuePair("CustomerCode", mEtetclientcodename.getText().toString()));//客户代码
			paramspost.add(new BasicNameValuePair("Pwd", mEtetcodepwdname.getText().toString()));//代码密码
			
			return requestDataAndGetErrorMsgPost(mObject,dc,paramspost);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result means the server code matched CommonData.RESULT_SUCCESS.
			// LoginActivity is started before the stored values are cleared, and this screen
			// finishes afterwards.
			if(TextUtils.isEmpty(result)){
				SPreferencesmyy.setData(mContext, "haveCustomerCode", mEtetclientcodename.getText().toString());//客户代码
				startActivity(new Intent(mContext, LoginActivity.class));
				SPreferencesmyy.setData(mContext, "companyname", "");
				SPreferencesmyy.setData(mContext, "Departmentname","");
				SPreferencesmyy.setData(mContext, "usernamename","");
				SPreferencesmyy.setData(mContext, "ShopID","");
				SPreferencesmyy.setData(mContext, "DepartmentID","");
				SPreferencesmyy.setData(mContext, "User_ID","");
				finish();
			}else {
				showToast(result);
			}
			// Runs on both branches, so the loading dialog closes whether the check passed or
			// failed.
			closeProgressDialog();
		}
	}
}
