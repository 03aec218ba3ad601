/*
 * Shows one customer's details, passed in through the Intent, above a paged list of that
 * customer's follow-up records loaded from the server. initControl reads the extras, wires the
 * adapter and the pull-to-refresh and load-more callbacks, and starts the load of page 1. Each
 * GetFollowListTask requests one page, then replaces or appends to mListrecord and shows or hides
 * the footer based on TotalPage. The title button opens a popup whose two rows start the edit and
 * add-follow-up screens for a result. onActivityResult then reloads page 1 and, after an edit,
 * rewrites the header from the returned values.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.dataclass.GetFollowListDataClass;
import com.evlaza.jiejing.dataclass.GetFollowListDataClass.RecordInfo;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.XListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GetFollowListActivity extends IjActivity implements
		OnClickListener {
	@ID("lvgetfollowList")
	private XListView mXllvgetfollowList;
	/**
	 * Backing list shared with mCommonadapter; tasks clear and append to it in place, so the
	 * adapter sees changes after notifyDataSetChanged.
	 */
	private List<RecordInfo> mListrecord;
	private CommonAdapter mCommonadapter;
	/**
	 * Page last requested, starting at 1. onLoadMore increments it before the request is made, and
	 * a failed load-more rolls it back.
	 */
	private int PageIndex;

	@ID("ivcustomsex")
	private ImageView mIvivcustomsex;

	@ID("ivtuijianrensex")
	private ImageView mIvivtuijianrensex;

	@ID("ivgetfollowphone")
	private ImageView mIvivgetfollowphone;
	@ID("ivgetfollowziliao")
	private ImageView mIvivgetfollowziliao;
	private PopupWindow popupwindow; // 弹窗实例
	private LinearLayout mLllpopclientchange; // 编辑
	private LinearLayout llpopclientrecoverd; // 回访

	@ID("tvflowlistname")
	private TextView mTvtvflowlistname;
	@ID("tvflowlistnamephone")
	private TextView mTvtvflowlistnamephone;
	@ID("tvfollowmendian")
	private TextView mTvtvfollowmendian;
	@ID("tvRecommendedName")
	private TextView mTvtvRecommendedName;
	@ID("tvRecommendedTel")
	private TextView mTvtvRecommendedTel;

	private String Cus_Name;
	private String Cus_Sex;
	private String Cus_Mobile;
	private String RecommendedName;
	private String RecommendedTel;
	private String ShopName;

	private String CustomerType;
	private String customerCode;
	private String CustomerID;
	private String Potentiallabeling;
	private String GID;
	/**
	 * The Pc_* fields are written only in onActivityResult from an edit's result; the header and
	 * the Cus_* fields are then refreshed from them.
	 */
	private String Pc_Name;
	private String Pc_Sex;
	private String Pc_Mobile;
	private String Pc_ShopName;
	private String Pc_ShopID;
	private String Pc_RecommendedName;
	private String Pc_RecommendedTel;
	private String Pc_Rank;
	private String Pc_PurchaseIntention;

	/**
	 * Read from the Intent and handed unchanged to UpdatePotentialActivity.
	 */
	private String UpdatePotential;

	/**
	 * Request codes let onActivityResult tell an edit (1002) from an added follow-up (1003).
	 */
	private static final int REQUESTCODE = 1002;
	private static final int REQUESTCODEFOLLOW = 1003;// 添加回访
	private TextView mTvtopRight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_getfollowlist);
		initControl();
	}

	private void initControl() {

		mIvivtuijianrensex.setVisibility(View.GONE);
		GID = getIntent().getStringExtra("GID");
		mListrecord = new ArrayList<RecordInfo>();
		mTvtopRight = (TextView) findViewById(R.id.tv_title_right);
		mTvtopRight.setText("编辑");
		mTvtopRight.setOnClickListener(this);

		Pc_Rank = getIntent().getStringExtra("Pc_Rank");
		Pc_PurchaseIntention = getIntent().getStringExtra("Pc_PurchaseIntention");
		Pc_ShopID = getIntent().getStringExtra("Pc_ShopID");
		// Compared in doInBackground with the literal "POTENTIALLABLELING" to pick the server
		// endpoint.
		Potentiallabeling = getIntent().getStringExtra("POTENTIALLABLELING");
		Cus_Name = getIntent().getStringExtra("Cus_Name");
		Cus_Mobile = getIntent().getStringExtra("Cus_Mobile");
		Cus_Sex = getIntent().getStringExtra("Cus_Sex");
		ShopName = getIntent().getStringExtra("ShopName");
		RecommendedName = getIntent().getStringExtra("RecommendedName");
		RecommendedTel = getIntent().getStringExtra("RecommendedTel");
		UpdatePotential = getIntent().getStringExtra("UpdatePotential");
		// The recommender dial icon is shown only when a recommender phone was passed in;
		// INVISIBLE keeps its space in the layout.
		if (TextUtils.isEmpty(RecommendedTel)) {
			mIvivgetfollowziliao.setVisibility(View.INVISIBLE);
		} else {
			mIvivgetfollowziliao.setVisibility(View.VISIBLE);
		}

		CustomerType = getIntent().getStringExtra("CustomerType");
		CustomerID = getIntent().getStringExtra("CustomerID");
		// Concatenating with "" turns whatever getData returns into a String.
		customerCode = ""
				+ SPreferencesmyy.getData(mContext, "haveCustomerCode", "");

		// Rows are bound by handleCallBack, with the row layout's views held in ViewHolder.
		mCommonadapter = new CommonAdapter(mContext, mListrecord,
				R.layout.item_getfollowlist, ViewHolder.class, handleCallBack);

		mXllvgetfollowList.setAdapter(mCommonadapter);

		mXllvgetfollowList.setPullLoadEnable(true);
		mXllvgetfollowList.setPullRefreshEnable(true);
		// The footer stays hidden until a successful load reports more pages than the one just
		// loaded.
		mXllvgetfollowList.mFooterView.hide();

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The refresh time is stamped once, with the local time at setup.
		mXllvgetfollowList.setRefreshTime(sdf.format(new Date()));
		mXllvgetfollowList
				.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// A pull-to-refresh always restarts from page 1, and its task replaces the
						// list.
						PageIndex = 1;
						new GetFollowListTask(PageIndex, true).execute();
					}

					@Override
					public void onLoadMore() {
						// The page is advanced before the request. If the request fails,
						// onPostExecute rolls it back: from page 2, a load-more asks for 3, and on
						// error PageIndex returns to 2.
						PageIndex++;
						new GetFollowListTask(PageIndex, false).execute();
					}
				});

		// Only the exact string "true" selects the male icon; null, empty or any other value shows
		// the female icon.
		if (!TextUtils.isEmpty(Cus_Sex) && Cus_Sex.equals("true")) {
			mIvivcustomsex.setBackgroundResource(R.drawable.male_icon);
		} else {
			mIvivcustomsex.setBackgroundResource(R.drawable.female_icon);
		}
		mTvtvflowlistname.setText(Cus_Name);
		mTvtvflowlistnamephone.setText(Cus_Mobile);

		mTvtvfollowmendian.setText(ShopName);

		mTvtvRecommendedName.setText(RecommendedName);
		mTvtvRecommendedTel.setText(RecommendedTel);

		if (!TextUtils.isEmpty(Cus_Name))
			setTitleStr(Cus_Name + "的资料");

		mIvivgetfollowphone.setOnClickListener(this);
		mIvivgetfollowziliao.setOnClickListener(this);

		setLeftBtnClick();

		// Initial load: page 1, replacing the list, with a progress dialog that onPostExecute
		// closes.
		PageIndex = 1;
		showProgressDialog();
		new GetFollowListTask(PageIndex, true).execute();

	}

	/**
	 * Fetches one page off the main thread and merges it on the main thread. Each instance keeps
	 * its own page number and replace flag, so its PageIndex field hides the activity's field of
	 * the same name.
	 */
	private class GetFollowListTask extends AsyncTask<Void, Void, String> {

		GetFollowListDataClass dc = new GetFollowListDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		private int PageIndex;
		private boolean isCleanData;

		public GetFollowListTask(int PageIndex, boolean isCleanData) {
			this.PageIndex = PageIndex;
			this.isCleanData = isCleanData;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Potential customers use the potential-follow endpoint; otherwise the follow list is
			// asked for, with CustomerType as an extra parameter.
			if (Potentiallabeling != null
					&& Potentiallabeling.equals("POTENTIALLABLELING")) {
				mObject.method = "PotentialCustomer/GetPotentialFollow?";
			} else {
				mObject.method = "My/GetFollowList?";
				String CustomerTypeTemp = "";
				try {
					// Only CustomerType is URL-encoded in UTF-8 here; the other parameters go into
					// the map as they are.
					CustomerTypeTemp = URLEncoder.encode(CustomerType, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				mObject.map.put("CustomerType", CustomerTypeTemp);
			}
			mObject.map.put("CustomerCode", customerCode);
			mObject.map.put("CustomerID", CustomerID);
			// This is the task's own page, not the activity's field.
			mObject.map.put("PageIndex", PageIndex);
			// An empty or null return means success with dc filled; anything else is the error
			// message to show.
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// On success with a null Record, the list and footer are left untouched.
			if (TextUtils.isEmpty(result)) {
				if (dc.Record != null) {
					// Clearing only after a successful reply keeps the old rows visible during a
					// refresh and when it fails.
					if (isCleanData)
						mListrecord.clear();
					// For example, with TotalPage 3, loading page 2 shows the footer and loading
					// page 3 hides it.
					if (dc.TotalPage > PageIndex) {
						mXllvgetfollowList.mFooterView.show();
					} else {
						mXllvgetfollowList.mFooterView.hide();
					}
					mListrecord.addAll(dc.Record);
					mCommonadapter.notifyDataSetChanged();
				}
			} else {
				// 加载更多失败：页码退回，下次上拉仍取这一页
				if (!isCleanData) {
					// Only load-more failures roll back; a failed refresh leaves PageIndex at 1.
					GetFollowListActivity.this.PageIndex = PageIndex - 1;
				}
				showToast(result);
			}
			// Both stop calls run on every outcome, so whichever spinner started this task is
			// ended.
			mXllvgetfollowList.stopLoadMore();
			mXllvgetfollowList.stopRefresh();
		}

	}

	/**
	 * Holds the three text views of one row, which handleCallBack fills.
	 */
	public static class ViewHolder {
		TextView tvOperaterName;
		TextView tvCreateTime;
		TextView tvFollowUpResults;
	}

	/**
	 * Binds a record to its row and makes a tap open AddFollowActivity in view mode
	 * ("typeaddfollow") with that record's fields. The click listener is set again on each bind,
	 * so a recycled convertView always opens its current record.
	 */
	private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {

		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			final RecordInfo info = (RecordInfo) item;
			ViewHolder viewholder = (ViewHolder) holder;
			viewholder.tvOperaterName.setText(info.OperaterName);
			viewholder.tvCreateTime.setText(info.CreateTime);
			viewholder.tvFollowUpResults.setText(info.FollowUpResults);
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							AddFollowActivity.class);
					intent.putExtra("tvOperaterName",
							info.OperaterName);
					intent.putExtra("tvCreateTime", info.CreateTime);
					intent.putExtra("tvFollowUpResults",
							info.FollowUpResults);
					intent.putExtra("typeaddfollow",
							"typeaddfollow");
					intent.putExtra("NextFollowUp", info.NextFollowUp);
					intent.putExtra("PlanToBuy", info.PlanToBuy);
					intent.putExtra("ActualVisit", info.ActualVisit);
					intent.putExtra("PlannedVisit", info.PlannedVisit);
					startActivity(intent);
				}

			});

		}
	};

	/**
	 * Dispatches the two header dial icons, the title button and the two popup rows.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivgetfollowphone:
			// 拨打电话 跳转到拨号界面
			if (!TextUtils.isEmpty(mTvtvflowlistnamephone.getText().toString())) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + mTvtvflowlistnamephone.getText().toString()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				showToast("暂无电话");
			}

			break;
		case R.id.ivgetfollowziliao:
			// 拨打电话 跳转到拨号界面
			if (!TextUtils.isEmpty(mTvtvRecommendedTel.getText().toString())) {
				Intent intent8 = new Intent(Intent.ACTION_DIAL, Uri
						.parse("tel:" + mTvtvRecommendedTel.getText().toString()));
				intent8.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent8);
			} else {
				showToast("暂无电话");
			}

			break;
		case R.id.tv_title_right:

			// The title button toggles the popup: a second tap dismisses it, and otherwise a fresh
			// popup is built.
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				initmPopupWindowView();

				// The edit row is enabled only when CustomerType equals "潜在客户"; the follow-up row
				// stays enabled.
				if (!TextUtils.isEmpty(CustomerType)
						&& "潜在客户".equals(CustomerType)) {
					mLllpopclientchange.setEnabled(true);

				} else {
					mLllpopclientchange.setEnabled(false);
				}
				// Anchored under the title button, 22 px lower.
				popupwindow.showAsDropDown(v, 0, 22);
			}
			break;
		case R.id.llpopclientchange: // 修改

			// The window alpha is restored before dismissing (the popup's dismiss listener does the
			// same for every other way it closes).
			if (popupwindow != null && popupwindow.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindow.dismiss();
				// Cleared so the next title tap builds a new popup.
				popupwindow = null;
			}
			Intent intent = new Intent(mContext, UpdatePotentialActivity.class);
			intent.putExtra("Cus_Name", Cus_Name);
			// The "CustomerID" extra carries the stored User_ID, while this customer's CustomerID
			// goes under "UpdatePotentialaddr".
			String User_ID = SPreferencesmyy.getData(mContext, "User_ID", "")
					.toString();
			intent.putExtra("CustomerID", User_ID);
			intent.putExtra("UpdatePotentialaddr", CustomerID);
			intent.putExtra("Cus_Mobile", Cus_Mobile);
			intent.putExtra("Cus_Sex", Cus_Sex);

			intent.putExtra("Pc_ShopID", Pc_ShopID);
			intent.putExtra("ShopName", ShopName);
			intent.putExtra("RecommendedName", RecommendedName);
			intent.putExtra("RecommendedTel", RecommendedTel);
			intent.putExtra("UpdatePotential", UpdatePotential);
			intent.putExtra("Pc_Rank",Pc_Rank);
			intent.putExtra("Pc_PurchaseIntention",Pc_PurchaseIntention);
			startActivityForResult(intent, REQUESTCODE);

			break;
		case R.id.llpopclientrecoverd: // 回访

			if (popupwindow != null && popupwindow.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindow.dismiss();
				popupwindow = null;
			}
			Intent intent2 = new Intent(mContext, AddFollowActivity.class);
			intent2.putExtra("CustomerType", CustomerType);
			intent2.putExtra("CustomerID", CustomerID);
			// "typeaddfollowrecover" puts AddFollowActivity in add mode, unlike the row taps,
			// which use "typeaddfollow".
			intent2.putExtra("POTENTIALLABLELING", "POTENTIALLABLELING");
			intent2.putExtra("typeaddfollow", "typeaddfollowrecover");
			startActivityForResult(intent2, REQUESTCODEFOLLOW);

			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; a cancelled screen leaves the list and header as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE:
				// Static isfresh flags on the other screens ask them to reload their lists when
				// shown again.
				GetSearchPotentialActivity.isfresh = true;
				PageIndex = 1;
				new GetFollowListTask(PageIndex, true).execute();
				ClientManageActivity.isfresh = true; // 修改潜在客户后 下个界面列表刷新
				Pc_Name = data.getStringExtra("Pc_Name");
				Pc_Sex = data.getStringExtra("Pc_Sex");
				Pc_Mobile = data.getStringExtra("Pc_Mobile");
				Pc_ShopName = data.getStringExtra("Pc_ShopName");
				Pc_ShopID = data.getStringExtra("Pc_ShopID");
				Pc_RecommendedName = data.getStringExtra("Pc_RecommendedName");
				Pc_RecommendedTel = data.getStringExtra("Pc_RecommendedTel");
				Pc_Rank = data.getStringExtra("Pc_Rank");
				Pc_PurchaseIntention = data.getStringExtra("Pc_PurchaseIntention");

				mTvtvflowlistnamephone.setText(Pc_Mobile);
				mTvtvflowlistname.setText(Pc_Name);
				if (!TextUtils.isEmpty(Pc_Sex) && Pc_Sex.equals("true")) {
					mIvivcustomsex.setBackgroundResource(R.drawable.male_icon);
				} else {
					mIvivcustomsex
							.setBackgroundResource(R.drawable.female_icon);
				}
				mTvtvfollowmendian.setText(Pc_ShopName);
				// The recommender views change only when a non-empty value came back; otherwise
				// they keep their old text.
				if (!TextUtils.isEmpty(Pc_RecommendedName)) {
					mTvtvRecommendedName.setVisibility(View.VISIBLE);
					mTvtvRecommendedName.setText(Pc_RecommendedName);
				}
				if (!TextUtils.isEmpty(Pc_RecommendedTel)) {
					mTvtvRecommendedTel.setVisibility(View.VISIBLE);
					mTvtvRecommendedTel.setText(Pc_RecommendedTel);
				}

				// Copied into the Cus_* fields so the next edit launch sends the updated values.
				Cus_Name = Pc_Name;
				Cus_Mobile = Pc_Mobile;
				Cus_Sex = Pc_Sex;
				ShopName =Pc_ShopName;
				RecommendedName = Pc_RecommendedName;
				RecommendedTel =Pc_RecommendedTel;
				
				break;
			case REQUESTCODEFOLLOW: // 添加回访
				// After an added follow-up, page 1 is reloaded behind a progress dialog; the edit
				// branch reloads without one.
				showProgressDialog();
				PageIndex = 1;
				new GetFollowListTask(PageIndex, true).execute();
				break;
			}
		}
	}

	/**
	 * Builds the edit/follow-up popup and dims the window to 0.7. Its dismiss listener resets alpha
	 * to 1 however it closes (title button, outside touch, back).
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件的视图
		View customView = getLayoutInflater().inflate(R.layout.popview_item,
				null, false);
		// The popup rows are looked up anew on each build and route to onClick through their view
		// ids.
		mLllpopclientchange = (LinearLayout) customView
				.findViewById(R.id.llpopclientchange); // 修改 潜在客户
		llpopclientrecoverd = (LinearLayout) customView
				.findViewById(R.id.llpopclientrecoverd); // 回访
		mLllpopclientchange.setOnClickListener(this);
		llpopclientrecoverd.setOnClickListener(this);
		// 创建PopupWindow实例,宽度和高度
		popupwindow = new PopupWindow(customView,
				(int) mContext.getResources().getDimension(R.dimen.follow_pop_width),
				(int) mContext.getResources().getDimension(R.dimen.follow_pop_height));
		// 点击弹窗外部消失
		popupwindow.setOutsideTouchable(true);
		// Focusable lets the popup take key input, so back closes it, which then triggers the
		// dismiss listener.
		popupwindow.setFocusable(true);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// 设置半透明
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Dims the activity window while the popup is open.
		lp.alpha = 0.7f;
		getWindow().setAttributes(lp);

		// A touch that reaches the content view's own listener, and is not taken by a row,
		// dismisses the popup. Returning false leaves the event unconsumed.
		customView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				if (popupwindow != null && popupwindow.isShowing()) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					popupwindow.dismiss();
					popupwindow = null;
				}
				return false;
			}
		});
	}
}
