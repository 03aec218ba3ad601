/*
 * Shows a paged, searchable list of potential customers and lets the user open a follow-up page
 * for one, dial their number, or add a new one. Each load runs a GetSearchPotentialTask built with
 * a page number and a flag telling whether to replace the list. Its onPostExecute clears or
 * appends to the shared mListPotentialInfo and notifies mCommonAdapter, whose rows are filled by
 * handleCallBack. The activity's PageIndex is the shared paging state: a refresh, a search tap, an
 * add result or a resume with isfresh set resets it to 1, and load-more advances it. CustomerCode
 * and User_ID come from SPreferencesmyy in initControl and go out with every request.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.dataclass.GetSearchPotentialDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 潜在客户搜索页面
 *
 */
public class GetSearchPotentialActivity extends IjActivity implements
		View.OnClickListener {
	@ID("rlsearchinputeditPotential")
	private RelativeLayout mRlrlsearchinputeditPotential;
	@ID("tvcancelinputPotential")
	private TextView mTvtvcancelinputPotential;
	@ID("ivImageviewexitPotential")
	private ImageView mIvivImageviewexitPotential;
	@ID("etinputcontentPotential")
	private EditText mEtetinputcontentPotential;
	@ID("rlLsearchinputPotentialshow")
	private RelativeLayout mRlrlLsearchinputPotentialshow;
	@ID("tv_title_right")
	private  TextView mTvtv_title_right;
	@ID("lvhavecustomqianzaiPotential")
	private XListView mXllvhavecustomqianzaiPotential;
	/**
	 * Backing list shared with mCommonAdapter; only onPostExecute changes it, and it notifies the
	 * adapter after each change.
	 */
	private List<GetSearchPotentialDataClass.PotentialInfo> mListPotentialInfo;
	private String CustomerCode;
	private String User_ID;
	private CommonAdapter mCommonAdapter;
	/**
	 * Last page asked for; each task copies it when made, and a failed load-more writes it back
	 * one lower.
	 */
	private int PageIndex;
	/**
	 * Request code for the add screen; only a RESULT_OK reply with this code reloads the list.
	 */
	private final  static  int  ADD_POTENTIAL=1000;
	/**
	 * Checked and reset on each onResume: when true, the list reloads from page 1 behind a
	 * progress dialog. It is public and static, so any code can set it before this screen comes
	 * back.
	 */
	public static boolean isfresh = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getsearchpotential);
		initControl();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(isfresh){
			isfresh = false;
			showProgressDialog();
			PageIndex= 1;
			  new GetSearchPotentialTask(PageIndex,true).execute();
		}
	}
	
	/**
	 * Uses the bound views, so it must run after setContentView. No request is sent here, so the
	 * list stays empty until a refresh, a search tap, an add result or a resume with isfresh set.
	 */
	private void initControl() {
		setTitleStr("潜在客户");
		setLeftBtnClick();
		mTvtv_title_right.setText("添加");
		CustomerCode ="" + SPreferencesmyy.getData(mContext, "haveCustomerCode", "");
		User_ID = SPreferencesmyy.getData(mContext, "User_ID", "").toString();
		mListPotentialInfo = new ArrayList<GetSearchPotentialDataClass.PotentialInfo>();
		mRlrlsearchinputeditPotential.setOnClickListener(this);
		mTvtvcancelinputPotential.setOnClickListener(this);
		mIvivImageviewexitPotential.setOnClickListener(this);
		mEtetinputcontentPotential.setOnClickListener(this);
		mRlrlLsearchinputPotentialshow.setOnClickListener(this);
		mTvtv_title_right.setOnClickListener(this);
		
		// Starts with the collapsed search bar shown and the edit box hidden; tapping the bar
		// swaps them in onClick.
		mRlrlLsearchinputPotentialshow.setVisibility(View.VISIBLE);
		mRlrlsearchinputeditPotential.setVisibility(View.GONE);
		mCommonAdapter = new CommonAdapter(mContext, mListPotentialInfo, R.layout.item_potential, ViewHolder.class, handleCallBack);
		mXllvhavecustomqianzaiPotential.setAdapter(mCommonAdapter);
		mXllvhavecustomqianzaiPotential.setPullLoadEnable(true);
		mXllvhavecustomqianzaiPotential.setPullRefreshEnable(true);
		// The load-more footer stays hidden until a response reports more pages than the one
		// loaded.
		mXllvhavecustomqianzaiPotential.mFooterView.hide();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		mXllvhavecustomqianzaiPotential.setRefreshTime(sdf.format(new Date()));
		mXllvhavecustomqianzaiPotential.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh starts over at page 1 and replaces the list; unlike the search
				// tap, it shows no progress dialog.
				PageIndex = 1;
				new GetSearchPotentialTask(PageIndex, true).execute();
			}
			
			@Override
			public void onLoadMore() {
				// PageIndex is advanced before the request and rolled back if it fails (see the
				// task), so the next pull asks for that page again.
				PageIndex++;
				new GetSearchPotentialTask(PageIndex, false).execute();
				
			}
		});

		// Shows the clear icon only while the box holds text; tapping the icon empties the box,
		// which hides it again.
		mEtetinputcontentPotential.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(mEtetinputcontentPotential.getText()
						.toString())) {
					mIvivImageviewexitPotential.setVisibility(View.VISIBLE);
				} else {
					mIvivImageviewexitPotential.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivImageviewexitPotential:
			mEtetinputcontentPotential.setText("");
			break;
		// Tapping this view runs the search: page 1 with the current box text, replacing the list.
		case R.id.tvcancelinputPotential:
			PageIndex =1;
			showProgressDialog();
			new GetSearchPotentialTask(PageIndex, true).execute();
			break;
		case R.id.rlLsearchinputPotentialshow:
			mRlrlLsearchinputPotentialshow.setVisibility(View.GONE);
			mRlrlsearchinputeditPotential.setVisibility(View.VISIBLE);
			break;
			
		case R.id.tv_title_right:
			// Opens the add screen with the addPotential marker and the stored User_ID as
			// CustomerID, falling back to the field read in initControl; the list reloads only
			// when that screen returns RESULT_OK.
			Intent intent=new Intent(mContext, UpdatePotentialActivity.class);
			intent.putExtra("addPotential", "addPotential");
			String gid = SPreferencesmyy.getData(mContext, "User_ID", User_ID).toString();
			intent.putExtra("CustomerID", gid);
			startActivityForResult(intent, ADD_POTENTIAL);
			break;
		}
	}
	
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode== RESULT_OK) {
				switch (requestCode) {
				case ADD_POTENTIAL:
					PageIndex =1;
					showProgressDialog();
					new GetSearchPotentialTask(PageIndex, true).execute();
					
					break;

				default:
					break;
				}
				
			}
			
			
		}

	/**
	 * One request per instance, since an AsyncTask runs once. Its PageIndex shadows the
	 * activity's, so the page sent and checked is fixed at creation even if the user pulls again
	 * meanwhile.
	 */
	private class GetSearchPotentialTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Filled by requestDataAndGetErrorMsg on the background thread and read in onPostExecute
		 * on the UI thread.
		 */
		GetSearchPotentialDataClass dc = new GetSearchPotentialDataClass();
		private int PageIndex;
		private boolean isCleanData;

		/** The search text, read on the UI thread when the task is made */
		private String strWhere = mEtetinputcontentPotential.getText().toString();

		public GetSearchPotentialTask(int PageIndex, boolean isCleanData) {
			this.PageIndex = PageIndex;
			this.isCleanData = isCleanData;
		}

		/**
		 * Field initialisers run in source order before the constructor body, so dc, strWhere and
		 * mObject are all set when the task is made.
		 */
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			mObject.method = "PotentialCustomer/GetSearchPotential?";
			mObject.map.put("CustomerCode",CustomerCode );
			mObject.map.put("User_ID", User_ID);
			mObject.map.put("PageIndex", PageIndex);
			try {
				// The search text, as typed when the task was made, is URL-encoded here.
				mObject.map
						.put("strWhere",
								URLEncoder.encode(strWhere, "utf-8"));
			} catch (UnsupportedEncodingException e) {
				// If encoding throws, strWhere is left out of the map and the request still goes
				// out.
				e.printStackTrace();
			}
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// An empty result string means the request succeeded; a non-empty one is an error
			// message, shown as a toast.
			if (TextUtils.isEmpty(result)) {
				// A success with no Potential list leaves the list, adapter and footer as they
				// were.
				if (null != dc.Potential) {
					if (isCleanData) {
						mListPotentialInfo.clear();
					}
					// The footer shows while pages remain: with TotalPage 3, page 2 shows it and
					// page 3 hides it.
					if (dc.TotalPage > PageIndex) {
						mXllvhavecustomqianzaiPotential.mFooterView.show();
					} else {
						mXllvhavecustomqianzaiPotential.mFooterView.hide();
					}
				    // Appends after the optional clear, so a refresh replaces rows and a load-more
				    // adds the next page below them.
				    mListPotentialInfo.addAll(dc.Potential);
				    mCommonAdapter.notifyDataSetChanged();
				}
			} else {
				// 加载更多失败：页码退回，下次上拉仍取这一页
				if (!isCleanData) {
					// Qualified to reach the activity's field past the shadowing one: a failed
					// load of page 3 sets it back to 2.
					GetSearchPotentialActivity.this.PageIndex = PageIndex - 1;
				}
				showToast(result);
			}
			// Both stop calls run on success and on failure, so the list's header and footer
			// always leave their loading state.
			mXllvhavecustomqianzaiPotential.stopLoadMore();
			mXllvhavecustomqianzaiPotential.stopRefresh();
		}

	}

	/**
	 * Row views of item_potential filled by handleCallBack; it is handed to CommonAdapter by
	 * class, and handle receives an instance as holder.
	 */
	public static class ViewHolder {
		TextView tvfollwupnameclientPotential;
		ImageView ivfollwupnameclientsexPotential;
		TextView tvfollwupnameclientphonePotential;
		LinearLayout llclientmanagePotential;
		ImageView ivfollowphonePotential;

	}

	/**
	 * Binds one row: name, phone (made INVISIBLE when empty, so its space is kept), sex icon, and
	 * two click listeners that capture this row's info.
	 */
	private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {

		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			final GetSearchPotentialDataClass.PotentialInfo info=(GetSearchPotentialDataClass.PotentialInfo)item;
			viewHolder.tvfollwupnameclientPotential.setText(info.Pc_Name);
			if (!TextUtils.isEmpty(info.Pc_Mobile)) {
				viewHolder.tvfollwupnameclientphonePotential
						.setVisibility(View.VISIBLE);
				viewHolder.tvfollwupnameclientphonePotential
						.setText(info.Pc_Mobile);
			} else {
				viewHolder.tvfollwupnameclientphonePotential
						.setVisibility(View.INVISIBLE);

			}
			// Only the exact string "true" gives the male icon; any other or empty value gives the
			// female icon.
			if (!TextUtils.isEmpty(info.Pc_Sex)) {
				if (info.Pc_Sex.equals("true")) {
					viewHolder.ivfollwupnameclientsexPotential
							.setBackgroundResource(R.drawable.male_icon);
				} else {
					viewHolder.ivfollwupnameclientsexPotential
							.setBackgroundResource(R.drawable.female_icon);
				}
			} else {
				viewHolder.ivfollwupnameclientsexPotential
						.setBackgroundResource(R.drawable.female_icon);
			}
			viewHolder.llclientmanagePotential
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Hands the row's fields to the follow-up list; GID goes out as both
							// CustomerID and UpdatePotential, with fixed markers for the customer
							// type and POTENTIALLABLELING.
							Intent intent = new Intent(mContext,
									GetFollowListActivity.class);
							intent.putExtra("Cus_Name", info.Pc_Name);
							intent.putExtra("Cus_Mobile", info.Pc_Mobile);
							intent.putExtra("Cus_Sex", info.Pc_Sex);
							intent.putExtra("ShopName", info.ShopName);
							intent.putExtra("Pc_ShopID", info.Pc_ShopID);
							intent.putExtra("RecommendedName", info.Pc_RecommendedName);
							intent.putExtra("RecommendedTel", info.Pc_RecommendedTel);
							intent.putExtra("CustomerType","潜在客户");
							intent.putExtra("CustomerID",info.GID);
							intent.putExtra("UpdatePotential",  info.GID);
							intent.putExtra("Pc_Rank",info.Pc_Rank);
							intent.putExtra("Pc_PurchaseIntention",info.Pc_PurchaseIntention);
							intent.putExtra("POTENTIALLABLELING", "POTENTIALLABLELING");

							startActivity(intent);

						}
					});
			viewHolder.ivfollowphonePotential
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							closeProgressDialog();
							if (!TextUtils.isEmpty(info.Pc_Mobile)) {
								// ACTION_DIAL opens the dialer with the number filled in and
								// places no call itself.
								Intent intent = new Intent(Intent.ACTION_DIAL,
										Uri.parse("tel:"
												+ info.Pc_Mobile));
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(intent);
							} else {
								showToast("暂无电话");
							}
						}
					});

		}
	};
}
