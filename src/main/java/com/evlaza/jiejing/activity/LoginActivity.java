/*
 * Login screen where the user picks a company (shop), then a department, then an employee from
 * lists fetched from the server, enters a password and signs in. initControl restores the last
 * remembered selections from SPreferencesmyy and, when a customer code is stored, preloads the
 * shop list without showing it. Each name field's click either starts an AsyncTask behind a
 * progress dialog or reopens a popup over the already loaded list; the task's onPostExecute
 * refills the shared list and opens the popup only when a click asked for it. Choosing an item
 * sets the matching ID field and clears lower-level choices when the choice changed. Login posts
 * the customer code, user ID and password; on success it stores session values, stores or wipes
 * the remembered selections according to the checkbox, and replaces this screen with the home
 * page.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.dataclass.GetDepartmentInfoDataClass;
import com.evlaza.jiejing.dataclass.GetEmployeeInfoDataClass;
import com.evlaza.jiejing.dataclass.GetShopInfoDataClass;
import com.evlaza.jiejing.dataclass.GetUserLoginDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.AppUtil;
import com.evlaza.jiejing.util.SPreferencesmyy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginActivity extends IjActivity implements View.OnClickListener{
	/**
	 * Shop rows, each a map with GID, CityName and ShopName; GetShopInfoTask clears and refills
	 * this same instance and the shop adapter reads it, so notifyDataSetChanged is enough to
	 * refresh an already built popup.
	 */
	private List<Map<String, Object>> mListMapShop;
	/**
	 * Department rows, each with GID and Doc_Name, filled by GetDepartmentInfoTask.
	 */
	private List<Map<String, Object>> mListMapDepartment;
	/**
	 * Employee rows, each with GID and UserName, filled by GetEmployeeInfoTask.
	 */
	private List<Map<String, Object>> mListMapEmployee;
	@ID("tvcompanyname")
	private TextView mTvtvcompanyname;
	@ID("tvusernamename")
	private TextView mTvtvusernamename;
	@ID("tvDepartmentname")
	private TextView mTvtvDepartmentname;
	@ID("btlogin")
	private Button mBtbtlogin;
	/**
	 * Read once in initControl and sent with every request; when it is empty no shop list is
	 * preloaded at startup.
	 */
	private String customerCode;
	/**
	 * Set just before a click starts a fetch so that the task's onPostExecute opens the popup; the
	 * startup preload leaves it false, so that list loads silently.
	 */
	private boolean isClikShop=false;
	private boolean isClikDepartment=false;
	private boolean isClikEmployee=false;
	/**
	 * While true, every click on a name field fetches its list again instead of reusing the one
	 * already loaded.
	 */
	private boolean allRefresh=true;
	private CommonAdapter adapterShop;
	private CommonAdapter adapterDepartment;
	private CommonAdapter adapterEmployee;
	private PopupWindow popMenuShop;
	private PopupWindow popMenuDepartment;
	private PopupWindow popMenuEmployee;
	/**
	 * ShopID is required before departments can be requested, DepartmentID before employees, and
	 * User_ID is what the login request sends.
	 */
	private String ShopID;
	private String Shop_ID;
	private String DepartmentID;
	private String User_ID;
	@ID("cbRemUsername")
	private CheckBox mCbcbRemUsername;
	@ID("tvautoobtain")
	private TextView mTvtvautoobtain;
	/**
	 * Names restored from preferences; a popup selection is compared with them to decide whether
	 * the lower-level choices must be cleared.
	 */
	private String companyname;
	private String Departmentname;
	private String usernamename;
	@ID("etpasswordname")
	private EditText mEtetpasswordname;
	/**
	 * Values from the login response, held here only until they are written to preferences.
	 */
	private String genjinrenGID;
	private String genjinrenUserName;
	private String TimeNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initControl();
	}

	private void initControl() {
		mBtbtlogin.setOnClickListener(this);
		mTvtvautoobtain.setOnClickListener(this);
		mTvtvcompanyname.setOnClickListener(this);
		mTvtvDepartmentname.setOnClickListener(this);
		mTvtvusernamename.setOnClickListener(this);
		// getData returns an Object, hence toString; the "" default gives an empty string for any
		// key never saved, which the isEmpty checks below treat as nothing to show.
		companyname = SPreferencesmyy.getData(mContext , "companyname" , "").toString() ;//公司名称
		Departmentname = SPreferencesmyy.getData(mContext , "Departmentname" , "").toString() ;//部门名称
		usernamename = SPreferencesmyy.getData(mContext , "usernamename" , "").toString() ;//用户名称
		ShopID = SPreferencesmyy.getData(mContext , "ShopID" , "").toString() ;
		DepartmentID = SPreferencesmyy.getData(mContext , "DepartmentID" , "").toString() ;
		User_ID = SPreferencesmyy.getData(mContext , "User_ID" , "").toString() ;
		if(!TextUtils.isEmpty(companyname)){
			mTvtvcompanyname.setText(companyname);
		}
		if(!TextUtils.isEmpty(Departmentname)){
			mTvtvDepartmentname.setText(Departmentname);
		}
		if(!TextUtils.isEmpty(usernamename)){
			mTvtvusernamename.setText(usernamename);
		}
		// The lists must exist before the preload task starts, because its onPostExecute clears
		// and fills mListMapShop, and onClick reads their sizes.
		mListMapShop = new ArrayList<Map<String,Object>>();
		mListMapDepartment = new ArrayList<Map<String,Object>>();
		mListMapEmployee = new ArrayList<Map<String,Object>>();
		// Concatenating with "" turns the stored value into a String; a non-empty code triggers
		// the silent shop preload.
		customerCode = ""+ SPreferencesmyy.getData(mContext , "haveCustomerCode" , "");//客户编号
		if(!TextUtils.isEmpty(customerCode)){
			showProgressDialog();
			new GetShopInfoTask().execute();
		}
	}

	@Override
	public void onClick(View v) {
		// Each name field follows the same pattern: fetch if the list is empty or refresh is
		// forced, otherwise show the cached popup.
		switch (v.getId()) {
		case R.id.tvcompanyname://公司名称
			/**
			 * 公司名称是下拉菜单显示内容
			 */
			if (mListMapShop.size() == 0 || allRefresh) {
				// Marks that this fetch came from a click, so GetShopInfoTask shows the popup when
				// the data arrives.
				isClikShop=true;
				showProgressDialog();
				new GetShopInfoTask().execute();
			}else{
				// The adapter and popup are built once and reused; on later clicks only the data
				// change is announced.
				if (adapterShop == null || popMenuShop == null) {
					adapterShop = new CommonAdapter(this, mListMapShop, R.layout.item_text_popmenu, ViewHolder.class, mHandleCallBackBank);
					popMenuShop = AppUtil.getPopupWindow(mContext, adapterShop, "请选择公司名称", new AppUtil.HandlerItemCallBack() {
						@Override
						public void handle(AdapterView<?> parent, View view, final int position, long id) {
							mTvtvcompanyname.setText(mListMapShop.get(position).get("CityName").toString() + mListMapShop.get(position).get("ShopName").toString());
							ShopID=mListMapShop.get(position).get("GID").toString();
							// If the chosen shop's text (city name followed by shop name) differs
							// from the remembered company name, department and user text and IDs
							// are reset, so a department from another shop cannot be sent with the
							// new shop.
							if(companyname!=null){
								if(!companyname.equals(mListMapShop.get(position).get("CityName").toString() + mListMapShop.get(position).get("ShopName").toString())){
									mTvtvDepartmentname.setText("");
									mTvtvusernamename.setText("");
									DepartmentID="";
									User_ID="";
								}
							}
						}
					});
				}
				adapterShop.notifyDataSetChanged();
				popMenuShop.showAtLocation(mTvtvcompanyname, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.tvDepartmentname://部门名称
			// Both checks are needed: the company text can be filled while ShopID is still empty,
			// and the department request needs the ID.
			if(TextUtils.isEmpty(mTvtvcompanyname.getText().toString())){
				showToast("公司名不能为空！");
				break;
			}
			if(TextUtils.isEmpty(ShopID)){
				showToast("请选择公司名称");
				break;
			}
			// Fetching passes the current ShopID, which the task copies at construction, so
			// changing the shop later does not alter a request already running.
			if (mListMapDepartment.size() == 0 || allRefresh) {
				isClikDepartment=true;
				showProgressDialog();
				new GetDepartmentInfoTask(ShopID).execute();
			}else{
				if (adapterDepartment == null || popMenuDepartment == null) {
					adapterDepartment = new CommonAdapter(this, mListMapDepartment, R.layout.item_text_popmenu, ViewHolder.class, mHandleCallBackBank);
					popMenuDepartment = AppUtil.getPopupWindow(mContext, adapterDepartment, "请选择公司名称", new AppUtil.HandlerItemCallBack() {
						@Override
						public void handle(AdapterView<?> parent, View view, final int position, long id) {
							mTvtvDepartmentname.setText(mListMapDepartment.get(position).get("Doc_Name").toString());
							DepartmentID=mListMapDepartment.get(position).get("GID").toString();
							if(Departmentname!=null){
								// A different department invalidates only the chosen user; the
								// shop stays as it is.
								if(!Departmentname.equals(mListMapDepartment.get(position).get("Doc_Name").toString())){
									mTvtvusernamename.setText("");
									User_ID="";
								}
							}
						}
					});
				}
				adapterDepartment.notifyDataSetChanged();
				popMenuDepartment.showAtLocation(mTvtvDepartmentname, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.tvusernamename://用户名
			// Users can be listed only after a company and a department are shown and a department
			// ID is known.
			if(TextUtils.isEmpty(mTvtvcompanyname.getText().toString()) || TextUtils.isEmpty(mTvtvDepartmentname.getText().toString())){
				showToast("公司名或部门名不能为空！");
				break;
			}
			if(TextUtils.isEmpty(DepartmentID)){
				showToast("请选择部门名称");
				break;
			}
			if (mListMapEmployee.size() == 0 || allRefresh) {
				isClikEmployee=true;
				showProgressDialog();
				new GetEmployeeInfoTask(DepartmentID).execute();
			}else{
				if (adapterEmployee == null || popMenuEmployee == null) {
					adapterEmployee = new CommonAdapter(this, mListMapEmployee, R.layout.item_text_popmenu, ViewHolder.class, mHandleCallBackBankEmployee);
					popMenuEmployee = AppUtil.getPopupWindow(mContext, adapterEmployee, "请选择公司名称", new AppUtil.HandlerItemCallBack() {
						@Override
						public void handle(AdapterView<?> parent, View view, final int position, long id) {
							mTvtvusernamename.setText(mListMapEmployee.get(position).get("UserName").toString());
							User_ID=mListMapEmployee.get(position).get("User_ID").toString();
						}
					});
				}
				adapterEmployee.notifyDataSetChanged();
				popMenuEmployee.showAtLocation(mTvtvusernamename, Gravity.CENTER, 0, 0);
			}
			break;
		case R.id.tvautoobtain:
			// Opens the screen reached through the auto-obtain link; nothing on this screen waits
			// for a result.
			startActivity(new Intent(mContext, LoginLinkActivity.class));
			break;
		case R.id.btlogin://登录
			// All four inputs are required; if any is missing, one toast lists every missing item.
			if(TextUtils.isEmpty(mTvtvcompanyname.getText().toString()) || TextUtils.isEmpty(mTvtvDepartmentname.getText().toString())
					|| TextUtils.isEmpty(mTvtvusernamename.getText().toString())  || TextUtils.isEmpty(mEtetpasswordname.getText().toString())){
				String noteStr="请输入";
				if(TextUtils.isEmpty(mTvtvcompanyname.getText().toString())){
					noteStr+="公司名称，";
				}
				if(TextUtils.isEmpty(mTvtvDepartmentname.getText().toString())){
					noteStr+="部门名称，";
				}
				if(TextUtils.isEmpty(mTvtvusernamename.getText().toString())){
					noteStr+="用户名，";
				}
				if(TextUtils.isEmpty(mEtetpasswordname.getText().toString())){
					noteStr+="密码，";
				}
				// Each missing item adds a trailing full-width comma, so the last one is cut off;
				// with only the password missing, "请输入密码，" becomes "请输入密码".
				String endStr= noteStr.substring(noteStr.length()-1,noteStr.length());
				if("，".equals(endStr)){
					noteStr=noteStr.substring(0, noteStr.length()-1);
				}
				showToast(noteStr);
				break;
			}
			// Validation passed; the dialog stays up until GetUserLoginTask's onPostExecute closes
			// it.
			showProgressDialog();
			new GetUserLoginTask().execute();
		}
	}
	/**
	 * Loads the departments of one shop and, when the click flag is set, shows them in a popup.
	 */
	private class GetDepartmentInfoTask extends AsyncTask<Void, Void, String> {
		GetDepartmentInfoDataClass dc = new GetDepartmentInfoDataClass ();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		/**
		 * Shadows the activity's ShopID with the value captured when the task was created.
		 */
		private String ShopID;
		public GetDepartmentInfoTask(String ShopID){
			this.ShopID=ShopID;
		}
		@Override
		protected String doInBackground(Void... params) {
			// The path and the map parameters go to requestDataAndGetErrorMsg, which fills dc;
			// onPostExecute treats an empty return as success and shows any other string as a
			// toast.
			mObject.method = "BasicInfo/GetDepartmentInfo?";
			mObject.map.put("CustomerCode", customerCode);
			mObject.map.put("ShopID", ShopID);
			return requestDataAndGetErrorMsg(mObject, dc);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// Old rows are dropped first, so a null or empty Department list leaves the popup
				// with nothing to choose.
				mListMapDepartment.clear();
				if(dc.Department!=null && dc.Department.size()>0){
					for(int i=0;i<dc.Department.size();i++){
						Map<String, Object> map = new HashMap<String, Object>() ;
						map.put("GID", dc.Department.get(i).GID) ;
						map.put("Doc_Name", dc.Department.get(i).Doc_Name) ;
						mListMapDepartment.add(map);
					}
				}
				// The flag is reset before showing so that a later silent refresh does not open
				// the popup.
				if(isClikDepartment){
					isClikDepartment=false;
					if (adapterDepartment == null || popMenuDepartment == null) {
						// Unlike the cached branch in onClick, this adapter uses the department
						// row binder that shows Doc_Name.
						adapterDepartment = new CommonAdapter(LoginActivity.this, mListMapDepartment, R.layout.item_text_popmenu, ViewHolder.class, mHandleCallBackBankDepartment);
						popMenuDepartment =  AppUtil.getPopupWindow(mContext, adapterDepartment, "请选择部门名称", new AppUtil.HandlerItemCallBack() {
							@Override
							public void handle(AdapterView<?> parent, View view, final int position, long id) {
								mTvtvDepartmentname.setText(mListMapDepartment.get(position).get("Doc_Name").toString());
								DepartmentID=mListMapDepartment.get(position).get("GID").toString();
								if(Departmentname!=null){
									if(!Departmentname.equals(mListMapDepartment.get(position).get("Doc_Name").toString())){
										mTvtvusernamename.setText("");
										User_ID="";
									}
								}
							}
						}) ;
					}
					adapterDepartment.notifyDataSetChanged();
					popMenuDepartment.showAtLocation(mTvtvDepartmentname, Gravity.CENTER, 0, 0);
				}
			} else {
				showToast(result);
			}
		}
	}
	//获取员工信息
	private class GetEmployeeInfoTask extends AsyncTask<Void, Void, String> {
		/**
		 * Loads the employees of one department; dc receives the parsed response and mObject
		 * carries the path and query values.
		 */
		GetEmployeeInfoDataClass dc = new GetEmployeeInfoDataClass ();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		public String DepartmentID;
		
		public GetEmployeeInfoTask(String DepartmentID){
			// The department ID is captured at construction, so later selections do not change a
			// running request.
			this.DepartmentID=DepartmentID;
		}
		@Override
		protected String doInBackground(Void... params) {
			mObject.method = "BasicInfo/GetEmployeeInfo?";
			mObject.map.put("CustomerCode", customerCode);
			mObject.map.put("DepartmentID", DepartmentID);
			return requestDataAndGetErrorMsg(mObject, dc);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				mListMapEmployee.clear();
				// An empty or missing Employee list returns right after the clear, so no popup
				// opens and the click flag stays set.
				if(dc.Employee!=null && dc.Employee.size()>0){
					for(int i=0;i<dc.Employee.size();i++){
						Map<String, Object> map = new HashMap<String, Object>() ;
						map.put("GID", dc.Employee.get(i).GID) ;
						map.put("UserName", dc.Employee.get(i).UserName) ;
						mListMapEmployee.add(map);
					}
				}else{
					return;
				}
				if(isClikEmployee){
					if (adapterEmployee == null || popMenuEmployee == null) {
						adapterEmployee = new CommonAdapter(LoginActivity.this, mListMapEmployee, R.layout.item_text_popmenu, ViewHolder.class, mHandleCallBackBankEmployee);
						popMenuEmployee =  AppUtil.getPopupWindow(mContext, adapterEmployee, "请选择用户名", new AppUtil.HandlerItemCallBack() {
							@Override
							public void handle(AdapterView<?> parent, View view, final int position, long id) {
								mTvtvusernamename.setText(mListMapEmployee.get(position).get("UserName").toString());
								// The user ID sent at login comes from the employee row's GID.
								User_ID=mListMapEmployee.get(position).get("GID").toString();
							}
						}) ;
					}
					adapterEmployee.notifyDataSetChanged();
					popMenuEmployee.showAtLocation(mTvtvusernamename, Gravity.CENTER, 0, 0);
				}
			} else {
				showToast(result);
			}
		}
	}
	//获取公司信息
	private class GetShopInfoTask extends AsyncTask<Void, Void, String> {
		/**
		 * Loads every shop for the customer code; it runs both for the startup preload and for
		 * clicks on the company field.
		 */
		GetShopInfoDataClass dc = new GetShopInfoDataClass ();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		
		@Override
		protected String doInBackground(Void... params) {
			mObject.method = "BasicInfo/GetShopInfo?";
			mObject.map.put("CustomerCode", customerCode);
			return requestDataAndGetErrorMsg(mObject, dc);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				mListMapShop.clear();
				// Each shop becomes a row with GID, CityName and ShopName; the popup row and the
				// company field show CityName and ShopName joined with no separator.
				if(dc.Shop!=null && dc.Shop.size()>0){
					for(int i=0;i<dc.Shop.size();i++){
						Map<String, Object> map = new HashMap<String, Object>() ;
						map.put("GID", dc.Shop.get(i).GID) ;
						map.put("CityName", dc.Shop.get(i).CityName) ;
						map.put("ShopName", dc.Shop.get(i).ShopName) ;
						mListMapShop.add(map);
					}
				}
				// Only a click sets this flag; the startup preload fills the list without opening
				// a popup.
				if(isClikShop){
					isClikShop=false;
					if (adapterShop == null || popMenuShop == null) {
						adapterShop = new CommonAdapter(LoginActivity.this, mListMapShop, R.layout.item_text_popmenu, ViewHolder.class, mHandleCallBackBank);
						popMenuShop =  AppUtil.getPopupWindow(mContext, adapterShop, "请选择公司名称", new AppUtil.HandlerItemCallBack() {
							@Override
							public void handle(AdapterView<?> parent, View view, final int position, long id) {
								mTvtvcompanyname.setText(mListMapShop.get(position).get("CityName").toString() + mListMapShop.get(position).get("ShopName").toString());
								ShopID=mListMapShop.get(position).get("GID").toString();
								if(companyname!=null){
									if(!companyname.equals(mListMapShop.get(position).get("CityName").toString() + mListMapShop.get(position).get("ShopName").toString())){
										mTvtvDepartmentname.setText("");
										mTvtvusernamename.setText("");
										DepartmentID="";
										User_ID="";
									}
								}
							}
						}) ;
					}
					adapterShop.notifyDataSetChanged();
					popMenuShop.showAtLocation(mTvtvcompanyname, Gravity.CENTER, 0, 0);
				}
			} else {
				showToast(result);
			}
		}
	}
	/**
	 * Row binder for employee popups: writes the row's UserName into the holder's text view.
	 */
	private CommonAdapter.HandleCallBack mHandleCallBackBankEmployee = new CommonAdapter.HandleCallBack() {
		@Override
		public void handle(int position, View convertView, ViewGroup parent, Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			Map<String, Object> map = (Map<String, Object>) item;
			viewHolder.tvtypeName.setText(map.get("UserName").toString());
		}
	};
	/**
	 * Row binder for shop popups: shows CityName followed directly by ShopName, the same text
	 * placed in the company field and compared with companyname.
	 */
	private CommonAdapter.HandleCallBack mHandleCallBackBank = new CommonAdapter.HandleCallBack() {
		@Override
		public void handle(int position, View convertView, ViewGroup parent, Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			Map<String, Object> map = (Map<String, Object>) item;
			viewHolder.tvtypeName.setText(map.get("CityName").toString()+map.get("ShopName").toString());
		}
	};
	/**
	 * Row binder for department popups: shows Doc_Name.
	 */
	private CommonAdapter.HandleCallBack mHandleCallBackBankDepartment = new CommonAdapter.HandleCallBack() {
		@Override
		public void handle(int position, View convertView, ViewGroup parent, Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			Map<String, Object> map = (Map<String, Object>) item;
			viewHolder.tvtypeName.setText(map.get("Doc_Name").toString());
		}
	};
	/**
	 * Row holder passed by class to CommonAdapter; each binder casts the holder to this type and
	 * writes tvtypeName.
	 */
	public static class ViewHolder {
		TextView tvtypeName;
	}
	/**
	* 登录用户
	*/
	public class GetUserLoginTask extends AsyncTask<Void, Void, String> {
		/**
		 * Posts the login, then on success stores session data and opens the home page.
		 */
		GetUserLoginDataClass dc = new GetUserLoginDataClass ();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		
		@Override
		protected String doInBackground(Void... params) {
			// Unlike the list requests, this one is a POST with form fields: customer code, chosen
			// user ID and the typed password.
			mObject.method = "User/PostUserLogin";
			List<NameValuePair> paramspost = new ArrayList<NameValuePair>();
			paramspost.add(new BasicNameValuePair("CustomerCode", customerCode));
	        paramspost.add(new BasicNameValuePair("User_ID", User_ID));
	        paramspost.add(new BasicNameValuePair("Pwd", mEtetpasswordname.getText().toString()));
			return requestDataAndGetErrorMsgPost(mObject, dc, paramspost);
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// Each successful login resets the stored UserShopPerforman value to empty.
				SPreferencesmyy.setData(mContext, "UserShopPerforman" , "");
				genjinrenGID = dc.GID;
				genjinrenUserName = dc.UserName;
				TimeNow = dc.TimeNow;//从第0位截取10个字符,时钟信息丢弃
				// Only the first 10 characters of the server time are kept and the clock part is
				// dropped; a 19-character value is cut to 10, while an empty value or one of 10
				// characters or fewer is stored unchanged.
				if(!TextUtils.isEmpty(TimeNow)&&TimeNow.length()>10){
					TimeNow=TimeNow.substring(0,10);
				}
				SPreferencesmyy.setData(mContext, "TimeNow" , TimeNow);//网络时间
				// The logged-in user's GID, name and shop ID from the response are stored on every
				// success, whatever the checkbox says.
				SPreferencesmyy.setData(mContext, "genjinrenGID" , genjinrenGID);
				SPreferencesmyy.setData(mContext, "genjinrenUserName" , genjinrenUserName);
				SPreferencesmyy.setData(mContext, "Shop_ID" , dc.Shop_ID);
				// With the checkbox ticked, the shown names and chosen IDs are saved for
				// initControl to restore next time; otherwise they are all stored as empty, so the
				// next start shows empty fields.
				if(mCbcbRemUsername.isChecked()){//记住账户信息。
					SPreferencesmyy.setData(mContext, "companyname" , mTvtvcompanyname.getText().toString());
					SPreferencesmyy.setData(mContext, "Departmentname" , mTvtvDepartmentname.getText().toString());
					SPreferencesmyy.setData(mContext, "usernamename" , mTvtvusernamename.getText().toString());
					SPreferencesmyy.setData(mContext, "ShopID" , ShopID);
					SPreferencesmyy.setData(mContext, "DepartmentID" , DepartmentID);
					SPreferencesmyy.setData(mContext, "User_ID" , User_ID);
				}else{
					SPreferencesmyy.setData(mContext, "companyname" , "");
					SPreferencesmyy.setData(mContext, "Departmentname" , "");
					SPreferencesmyy.setData(mContext, "usernamename" , "");
					SPreferencesmyy.setData(mContext, "ShopID" , "");
					SPreferencesmyy.setData(mContext, "DepartmentID" , "");
					SPreferencesmyy.setData(mContext, "User_ID" , "");
				}
				// finish removes the login screen, so going back from the home page does not
				// return here.
				startActivity(new Intent(mContext, HomePageActivity.class));
				finish();
			} else {
				showToast(result);
			}
		}

	}
}
