/*
 * Lets a user add a new potential customer or edit an existing one, then posts the form to the
 * server. On creation it reads the intent extras and saved preferences to pick the mode and fill
 * the form, then loads the user's shops in the background. Four popups (sex, shop, customer level
 * and purchase intention) are rebuilt on each opening and write the chosen value into a field or
 * label. Saving checks three required fields, then posts. An add opens the follow-up list for the
 * new record, while an edit returns the changed values to the calling activity.
 */
package com.evlaza.jiejing.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.adapter.CommonAdapter.HandleCallBack;
import com.evlaza.jiejing.dataclass.GetUserShopDataClass;
import com.evlaza.jiejing.dataclass.UpdatePotentialDataClass;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The activity is its own click listener: onClick routes every form view and popup row by view id,
 * so a new clickable view needs both a listener set and a case there.
 */
public class UpdatePotentialActivity extends IjActivity implements
		OnClickListener {
	@ID("rlupdatepotentialshopname") private RelativeLayout mRlrlupdatepotentialshopname;
	
	@ID("llupdatepotentialsex") private LinearLayout mLllupdatepotentialsex;
	@ID("tvtitlesex") private TextView mTtvtitlesex;
	@ID("ivupdatepotentialsex") private ImageView mIvivupdatepotentialsex;
	@ID("etupdatepotentialname") private EditText mEtetupdatepotentialname;
	@ID("etupdatepotentialphone") private EditText mEtetupdatepotentialphone;
	@ID("tvupdatepotentialshopname") private TextView mTvetupdatepotentialshopname;
	@ID("etupdatepotentialRecommendedNametel") private EditText mEtetupdatepotentialRecommendedNametel;
	@ID("etupdatepotentialRecommendedName") private EditText mEtetupdatepotentialRecommendedName;
	@ID("updatepotentialsave") private Button mBtupdatepotentialsave;
	@ID("tvCustomerlevelpop") private TextView mTvtvCustomerlevelpop;
	@ID("rlCustomerlevelpop") private RelativeLayout mRlrlCustomerlevelpop;
	
	@ID("tvPurchaseintentionpop") private TextView mTvtvPurchaseintentionpop;
	@ID("rlPurchaseintentionpop") private RelativeLayout mRlrlPurchaseintentionpop;
	
	/**
	 * Male and female rows of the sex popup; they are reassigned each time initmPopupWindowViewSex
	 * inflates a new popup view.
	 */
	private LinearLayout mLlllpopsexmale, mLlllpopsexfemale;
	
	@ID("tvshownametilte") private TextView mTtvshownametilte;
	
	/**
	 * Shop list inside the shop popup; it is recreated with each popup but always shares
	 * mCommonadapter, so rows loaded once stay available.
	 */
	private ListView mLvlvshopnamelist;
	
	/**
	 * Binds each shop row to "CityName + ShopName". Tapping a row dismisses the shop popup, copies
	 * the same text into the shop label and stores the shop's GID as the Pc_ShopID to post.
	 */
	private HandleCallBack handleCallBack = new HandleCallBack() {

		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			// The holder and item come from CommonAdapter for the row at position; item is one
			// flattened Shopinfo from mListShopinfoData.
			ViewHolder vh = (ViewHolder) holder;
			final GetUserShopDataClass.Shopinfo shopinf = (GetUserShopDataClass.Shopinfo) item;
			vh.tvshownameitem.setText(shopinf.CityName + shopinf.ShopName);
			vh.tvshownameitem.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup reference is cleared after dismissal, so the next tap on the shop
					// label builds a fresh popup.
					if (popupwindowname != null && popupwindowname.isShowing()) {
						WindowManager.LayoutParams lp = getWindow()
								.getAttributes();
						lp.alpha = 1f;
						getWindow().setAttributes(lp);
						popupwindowname.dismiss();
						popupwindowname = null;
					}
					mTvetupdatepotentialshopname.setText(shopinf.CityName
							+ shopinf.ShopName);
					// Both ids are set so the post uses the picked shop in either mode: add mode
					// sends Shop_ID and edit mode sends Pc_ShopID.
					Shop_ID = Pc_ShopID = shopinf.GID;
				}
			});
		}
	};
	private CommonAdapter mCommonadapter;
	public static class ViewHolder {
		TextView tvshownameitem;
	}

	/**
	 * City groups as returned by the shop request; only its size is read later, to choose the shop
	 * popup height.
	 */
	private List<GetUserShopDataClass.City_ShopInfo> mListShopinfo;
	/**
	 * Flat list of every shop across all city groups; it is the same list instance the adapter
	 * shows, so rows appear after it is filled and notifyDataSetChanged runs.
	 */
	private List<GetUserShopDataClass.Shopinfo> mListShopinfoData;
	
	private LinearLayout llpopmustbuy,llpophavethink,llpopdonot,llpopnobuy;// 购买意向
	
	private LinearLayout llpopa,llpopb,llpopc,llpopd;// 客户级别 A B C D
	
	// 获取弹出popwindow宽度
	private int long_shownametilte;
	/**
	 * Width of the sex title, read when the sex popup is built and used to narrow that popup.
	 */
	private int long_titlesex;
	private int long_screen;
	
	/**
	 * Values received through the intent in edit mode and copied into the form; addPotential holds
	 * the mode flag.
	 */
	private String ShopName,Cus_Name,Cus_Sex,Cus_Mobile,addPotential,RecommendedTel,RecommendedName;
	
	// 性别 "true"/"false"；添加时没选为空
	private String clientsex = "";
	private String GID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updatepotential);
		initControl();
	}

	/**
	 * Rank and intention passed in by the caller; they only prefill the two labels, and the post
	 * later reads the label text instead.
	 */
	private String Pc_Rank, Pc_PurchaseIntention;
	private PopupWindow popupwindowPurchaseintentionpop; //意向度
	private PopupWindow popupwindowCustomerlevel;// 客户级别
	private PopupWindow popupwindowname;
	private PopupWindow popupwindowsex;
	/**
	 * Shop_ID is the shop posted on add, Pc_ShopID the shop posted on edit, UpdatePotentialid the
	 * GID of the record being edited, and CustomerCode is sent with both requests.
	 */
	private String Shop_ID, UpdatePotential, Pc_ShopID, UpdatePotentialid,
			CustomerCode;

	/**
	 * Wires the form and sets the mode. Extras and preferences are read before the shop task
	 * starts, because that task reads CustomerCode, CustomerID and addPotential.
	 */
	private void initControl() {
		long_screen = ScreenUtils.getScreenWidth(mContext);

		mListShopinfo = new ArrayList<GetUserShopDataClass.City_ShopInfo>();

		mListShopinfoData = new ArrayList<GetUserShopDataClass.Shopinfo>();
		addPotential = getIntent().getStringExtra("addPotential");
		
		// The adapter is created over the still empty mListShopinfoData; GetUserShopTask fills
		// that list later.
		mCommonadapter = new CommonAdapter(mContext, mListShopinfoData,
				R.layout.item_shopname, ViewHolder.class, handleCallBack);
		
		mLllupdatepotentialsex.setOnClickListener(this);
		mTvetupdatepotentialshopname.setOnClickListener(this);
		mBtupdatepotentialsave.setOnClickListener(this);
		mTvtvCustomerlevelpop.setOnClickListener(this);
		mRlrlCustomerlevelpop.setOnClickListener(this);
		mTvtvPurchaseintentionpop.setOnClickListener(this);
		mRlrlupdatepotentialshopname.setOnClickListener(this);
		mRlrlPurchaseintentionpop.setOnClickListener(this);
		Pc_Rank = getIntent().getStringExtra("Pc_Rank");
		Pc_PurchaseIntention = getIntent().getStringExtra(
				"Pc_PurchaseIntention");
		
		// An empty or missing extra leaves the label's layout text in place.
		if (!TextUtils.isEmpty(Pc_Rank)) {
			// 级别
			mTvtvCustomerlevelpop.setText(Pc_Rank);
		}
		
		if (!TextUtils.isEmpty(Pc_PurchaseIntention)) {
			// 购买意向
			mTvtvPurchaseintentionpop.setText(Pc_PurchaseIntention);
		}
		
		// The sales person's id and name, read from preferences, are posted as Pc_SalesID and
		// Pc_SalesName.
		genjinrenGID = SPreferencesmyy.getData(mContext, "genjinrenGID", "")
				.toString();
		genjinrenUserName = SPreferencesmyy.getData(mContext,
				"genjinrenUserName", "").toString();
		// Concatenating with "" makes the preference value a String.
		CustomerCode = "" + SPreferencesmyy.getData(mContext,
				"haveCustomerCode", "");
		// CustomerID is sent as User_ID in the shop request.
		CustomerID = getIntent().getStringExtra("CustomerID");

		/**
		 * addPotential 为 "addPotential" 时添加潜在客户，否则修改已有客户
		 * */
		if (!TextUtils.isEmpty(addPotential)
				&& addPotential.equals("addPotential")) {

			setTitleStr("添加潜在客户");
			CustomerID = getIntent().getStringExtra("CustomerID");
			// Add mode starts with the shop stored in preferences; GetUserShopTask later shows its
			// name if that id is among the loaded shops.
			Shop_ID = SPreferencesmyy.getData(mContext,
					"Shop_ID", "").toString();
			
			mEtetupdatepotentialname.setText("");
			mEtetupdatepotentialphone.setText("");
			mEtetupdatepotentialRecommendedNametel.setText("");
			mEtetupdatepotentialRecommendedName.setText("");
			
		} else {

			// Edit mode: every form field is filled from extras, and the customer name also
			// becomes the title.
			Cus_Name = getIntent().getStringExtra("Cus_Name");

			if (!TextUtils.isEmpty(Cus_Name)) {
				//客户名称
				setTitleStr(Cus_Name);
			} else {
				setTitleStr("");
			}

			// The edit post sends this shop id unless the user picks another shop from the popup.
			Pc_ShopID = getIntent().getStringExtra("Pc_ShopID");
			// The id of the record being edited comes from the extra named "UpdatePotentialaddr"
			// and is posted as GID.
			UpdatePotentialid = getIntent().getStringExtra(
					"UpdatePotentialaddr");
			Cus_Mobile = getIntent().getStringExtra("Cus_Mobile");
			
			Cus_Sex = getIntent().getStringExtra("Cus_Sex");
			ShopName = getIntent().getStringExtra("ShopName");
			RecommendedName = getIntent().getStringExtra("RecommendedName");
			RecommendedTel = getIntent().getStringExtra("RecommendedTel");
			mEtetupdatepotentialname.setText(Cus_Name);
			
			// Only the exact text "true" counts as male; a missing or other value shows the female
			// icon and posts "false". In add mode clientsex stays "" until a sex is picked.
			if (!TextUtils.isEmpty(Cus_Sex) && Cus_Sex.equals("true")) {
				mIvivupdatepotentialsex.setBackgroundResource(R.drawable.male_icon);
				clientsex = "true";
			} else {
				mIvivupdatepotentialsex.setBackgroundResource(R.drawable.female_icon);
				clientsex = "false";
			}
			
			UpdatePotential = getIntent().getStringExtra("UpdatePotential");
			mEtetupdatepotentialphone.setText(Cus_Mobile);
			mTvetupdatepotentialshopname.setText(ShopName);
			mEtetupdatepotentialRecommendedNametel.setText(RecommendedTel);
			mEtetupdatepotentialRecommendedName.setText(RecommendedName);
		}

		setLeftBtnClick();
		// The dialog stays up until GetUserShopTask.onPostExecute closes it.
		showProgressDialog();
		new GetUserShopTask().execute();
	}

	/**
	 * Builds a new sex popup each time it is opened. Its width comes from the screen and the sex
	 * title width, and its height from a dimension resource.
	 */
	public void initmPopupWindowViewSex() {
		View customView = getLayoutInflater().inflate(
				R.layout.popview_sex_item, null, false);
		
		mLlllpopsexmale = (LinearLayout) customView
				.findViewById(R.id.llpopsexmale);
		mLlllpopsexfemale = (LinearLayout) customView
				.findViewById(R.id.llpopsexfemale);
		
		mLlllpopsexmale.setOnClickListener(this);
		mLlllpopsexfemale.setOnClickListener(this);
		
		// The width is read at click time, after layout, so it reflects the drawn title.
		long_titlesex = mTtvtitlesex.getWidth();
		
		// For example, a 1080 px screen and a 200 px title give 1080 - 200 - 100 = 780 px.
		int tempwidth = long_screen - long_titlesex - 100;
		popupwindowsex = new PopupWindow(customView,
				tempwidth,(int)mContext.getResources().getDimension(R.dimen.updatepotentialsex_pop_height_a));

		popupwindowsex.setOutsideTouchable(true);
		popupwindowsex.setFocusable(true);
		// Sets the activity window alpha back to fully opaque, as the dismiss paths below also do.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		// A touch that reaches the popup's root view dismisses the popup and clears the field;
		// returning false does not consume the touch.
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindowsex != null && popupwindowsex.isShowing()) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					popupwindowsex.dismiss();
					popupwindowsex = null;
				}
				return false;
			}
		});
	}

	/**
	 * Builds a new shop popup around the shared adapter. It is called by both shop click cases
	 * before showing.
	 */
	public void initmPopupWindowViewName() {
		View customView = getLayoutInflater().inflate(
				R.layout.popview_showname_item, null, false);
		mLvlvshopnamelist = (ListView) customView
				.findViewById(R.id.lvshopnamelist);
		mLvlvshopnamelist.setAdapter(mCommonadapter);
		
		long_shownametilte = mTtvshownametilte.getWidth();
		// With a 1080 px screen and a 180 px title, the popup is 1080 - 180 - 80 = 820 px wide.
		int tempwidth = long_screen - long_shownametilte - 80;

		// The height choice counts city groups, not shops: 13 groups give 520 > 500 and the taller
		// dimension, while 12 groups give 480 and the normal one.
		if (mListShopinfo.size() > 0 && mListShopinfo.size() * 40 > 500) {
			popupwindowname = new PopupWindow(customView, tempwidth,(int)mContext.getResources().getDimension(R.dimen.updatepotential_popnameb_size));

		} else {
			popupwindowname = new PopupWindow(
					customView,
					tempwidth,
					(int)mContext.getResources().getDimension(R.dimen.updatepotential_popname_size));
		}

		popupwindowname.setOutsideTouchable(true);
		popupwindowname.setFocusable(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		customView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindowname != null && popupwindowname.isShowing()) {
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.alpha = 1f;
					getWindow().setAttributes(lp);
					popupwindowname.dismiss();
					popupwindowname = null;
				}
				return false;
			}
		});
	}
	
	
	/**
	 * Builds a new customer level popup with rows A to D, each handled in onClick.
	 */
	public void initmPopupWindowViewNamelevel() {
		View customView = getLayoutInflater().inflate(R.layout.popview_level_item, null,
		false);
		llpopa = (LinearLayout) customView.findViewById(R.id.llpopa);
		llpopb = (LinearLayout) customView.findViewById(R.id.llpopb);
		llpopc = (LinearLayout) customView.findViewById(R.id.llpopc);
		llpopd = (LinearLayout) customView.findViewById(R.id.llpopd);
		
		llpopa.setOnClickListener(this);
		llpopb.setOnClickListener(this);
		llpopc.setOnClickListener(this);
		llpopd.setOnClickListener(this);
		
		// long_shownametilte is shared by three builders, and each one overwrites it just before
		// use.
		long_shownametilte = mTvtvCustomerlevelpop.getWidth();
		// With a 1080 px screen and a 300 px level label: 1080 - 300 / 2 - 30 = 900 px; integer
		// division drops odd halves.
		int tempwidth = long_screen - long_shownametilte/2 -30;
		popupwindowCustomerlevel = new PopupWindow(customView, tempwidth,(int)mContext.getResources().getDimension(R.dimen.updatepotential_pop_size));
		popupwindowCustomerlevel.setOutsideTouchable(true);
		popupwindowCustomerlevel.setFocusable(true);
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		customView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindowCustomerlevel != null
					&& popupwindowCustomerlevel.isShowing()) {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowCustomerlevel.dismiss();
				popupwindowCustomerlevel = null;
					}
				return false;
			}
		});
	}
	
	/**
	 * Builds a new purchase intention popup with four choice rows, each handled in onClick. Its
	 * sizing rule matches the level popup.
	 */
	public void initmPopupWindowViewintention() {
		View customView = getLayoutInflater().inflate(R.layout.popview_intention_item, null,
		false);
		llpopmustbuy = (LinearLayout) customView.findViewById(R.id.llpopmustbuy);
		llpophavethink = (LinearLayout) customView.findViewById(R.id.llpophavethink);
		llpopdonot = (LinearLayout) customView.findViewById(R.id.llpopdonot);
		llpopnobuy = (LinearLayout) customView.findViewById(R.id.llpopnobuy);
		
		llpopmustbuy.setOnClickListener(this);
		llpophavethink.setOnClickListener(this);
		llpopdonot.setOnClickListener(this);
		llpopnobuy.setOnClickListener(this);
		
		long_shownametilte = mTvtvPurchaseintentionpop.getWidth();
		int tempwidth = long_screen - long_shownametilte/2 -30;
		popupwindowPurchaseintentionpop = new PopupWindow(customView, tempwidth,(int)mContext.getResources().getDimension(R.dimen.updatepotential_pop_size));
		popupwindowPurchaseintentionpop.setOutsideTouchable(true);
		popupwindowPurchaseintentionpop.setFocusable(true);
		WindowManager.LayoutParams lp =getWindow().getAttributes();
		lp.alpha = 1f;
		getWindow().setAttributes(lp);
		customView.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (popupwindowPurchaseintentionpop != null
					&& popupwindowPurchaseintentionpop.isShowing()) {
				WindowManager.LayoutParams lp = getWindow()
						.getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowPurchaseintentionpop.dismiss();
				popupwindowPurchaseintentionpop = null;
					}
				return false;
			}
		});
	}
	
	/**
	 * Follow-up sales person id and name, and the customer id, all set in initControl.
	 */
	private String genjinrenGID;
	private String genjinrenUserName;
	private String CustomerID;

	/**
	 * For each popup, its label or row toggles it: if it is showing it is dismissed, otherwise it
	 * is rebuilt and dropped below the anchor. Choice rows write their value and close the popup.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The sex row toggles its own popup and anchors it under itself.
		case R.id.llupdatepotentialsex:
			//性别
			if (popupwindowsex != null && popupwindowsex.isShowing()) {
				popupwindowsex.dismiss();
			} else {
				initmPopupWindowViewSex();
				popupwindowsex.showAsDropDown(v, 0,(int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
			}
			break;
		// The keyboard is hidden before the shop popup opens.
		case R.id.tvupdatepotentialshopname:// 门店名称
			
			// 隐藏键盘
			InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			// The keyboard is hidden first so that the drop-down is not covered by it.
			im.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (popupwindowname != null && popupwindowname.isShowing()) {
				popupwindowname.dismiss();
			} else {
				initmPopupWindowViewName();
				// The popup is shown without the input method, so the keyboard does not reappear
				// above the list.
				popupwindowname.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				popupwindowname.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				popupwindowname.showAsDropDown(v, 0,(int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
			} 
			break;
		// The row around the shop label does the same as the label but anchors the popup under the
		// label, so both entry points open it in the same place.
		case R.id.rlupdatepotentialshopname:// 门店名称
			
			// 隐藏键盘
				InputMethodManager imrls = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imrls.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				if (popupwindowname != null && popupwindowname.isShowing()) {
					popupwindowname.dismiss();
				} else {
					initmPopupWindowViewName();
					popupwindowname.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
					popupwindowname.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
					popupwindowname.showAsDropDown(mTvetupdatepotentialshopname, 0, (int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
				}
			break;
		// The level label and its row share this logic; the row case anchors to the label.
		case R.id.tvCustomerlevelpop:// 客户级别
			
			// 隐藏键盘
			InputMethodManager imlevel = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imlevel.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (popupwindowCustomerlevel != null && popupwindowCustomerlevel.isShowing()) {
				popupwindowCustomerlevel.dismiss();
			} else {
				initmPopupWindowViewNamelevel();
				popupwindowCustomerlevel.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				popupwindowCustomerlevel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				popupwindowCustomerlevel.showAsDropDown(v, 0, (int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
			} 
			break;
		case R.id.rlCustomerlevelpop:// 客户级别
			// 隐藏键盘
			InputMethodManager imlevelrllp = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imlevelrllp.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (popupwindowCustomerlevel != null && popupwindowCustomerlevel.isShowing()) {
				popupwindowCustomerlevel.dismiss();
			} else {
				initmPopupWindowViewNamelevel();
				popupwindowCustomerlevel.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				popupwindowCustomerlevel.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				popupwindowCustomerlevel.showAsDropDown(mTvtvCustomerlevelpop, 0, (int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
				
			} 
			break;
			
		// The intention label and its row share this logic; the row case anchors to the label.
		case R.id.tvPurchaseintentionpop:// 购买意向
			
			// 隐藏键盘
			InputMethodManager imintention = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imintention.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (popupwindowPurchaseintentionpop != null && popupwindowPurchaseintentionpop.isShowing()) {
				popupwindowPurchaseintentionpop.dismiss();
			} else {
				initmPopupWindowViewintention();
				popupwindowPurchaseintentionpop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				popupwindowPurchaseintentionpop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				popupwindowPurchaseintentionpop.showAsDropDown(v, 0, (int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
			} 
			
			break;
		case R.id.rlPurchaseintentionpop:// 购买意向
			
			// 隐藏键盘
			InputMethodManager imintentionrlip = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imintentionrlip.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			
			if (popupwindowPurchaseintentionpop != null && popupwindowPurchaseintentionpop.isShowing()) {
				popupwindowPurchaseintentionpop.dismiss();
			} else {
				initmPopupWindowViewintention();
				popupwindowPurchaseintentionpop.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
				popupwindowPurchaseintentionpop.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
				popupwindowPurchaseintentionpop.showAsDropDown(mTvtvPurchaseintentionpop, 0, (int)mContext.getResources().getDimension(R.dimen.updatepotential_popnheights_size));
			} 
			
			break;
		// Fields are checked in order: name, shop label, then phone, and the first empty one shows
		// a toast and stops the save. Text made only of spaces passes. Rank and intention are not
		// checked.
		case R.id.updatepotentialsave:// 保存
			
			if (TextUtils.isEmpty(mEtetupdatepotentialname.getText().toString())) {
				showToast("姓名不能为空");
				break;
			}
			
			if (TextUtils.isEmpty(mTvetupdatepotentialshopname.getText().toString())) {
				showToast("门店不能为空");
				break;
			}
			
			if (TextUtils.isEmpty(mEtetupdatepotentialphone.getText().toString())) {
				showToast("电话不能为空");
				break;
			}
			
			// The dialog is closed in UpdatePotentialTask.onPostExecute.
			showProgressDialog();
			new UpdatePotentialTask().execute();
			break;
		// The chosen label text itself is what gets posted as Pc_PurchaseIntention.
		case R.id.llpopmustbuy:
			//肯定买
			mTvtvPurchaseintentionpop.setText("肯定买");
			
			if (popupwindowPurchaseintentionpop != null && popupwindowPurchaseintentionpop.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowPurchaseintentionpop.dismiss();
				popupwindowPurchaseintentionpop = null;
				}
			break;
		case R.id.llpophavethink:
			//有点想买
			mTvtvPurchaseintentionpop.setText("有点想");
			
			if (popupwindowPurchaseintentionpop != null && popupwindowPurchaseintentionpop.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowPurchaseintentionpop.dismiss();
				popupwindowPurchaseintentionpop = null;
				}
			break;
		case R.id.llpopdonot://不清楚
			
			mTvtvPurchaseintentionpop.setText("不清楚");
			if (popupwindowPurchaseintentionpop != null && popupwindowPurchaseintentionpop.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowPurchaseintentionpop.dismiss();
				popupwindowPurchaseintentionpop = null;
				}
			break;
		case R.id.llpopnobuy:
			//确实不买
			mTvtvPurchaseintentionpop.setText("确实不买");
			if (popupwindowPurchaseintentionpop != null && popupwindowPurchaseintentionpop.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowPurchaseintentionpop.dismiss();
				popupwindowPurchaseintentionpop = null;
				}
			
			break;
			
		// The level letter written to the label is what gets posted as Pc_Rank.
		case R.id.llpopa:
			mTvtvCustomerlevelpop.setText("A");
			if (popupwindowCustomerlevel != null && popupwindowCustomerlevel.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowCustomerlevel.dismiss();
				popupwindowCustomerlevel = null;
				}
			
			break;
		case R.id.llpopb:
			mTvtvCustomerlevelpop.setText("B");
			
			if (popupwindowCustomerlevel != null && popupwindowCustomerlevel.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowCustomerlevel.dismiss();
				popupwindowCustomerlevel = null;
				}
			break;
		case R.id.llpopc:
			mTvtvCustomerlevelpop.setText("C");
			if (popupwindowCustomerlevel != null && popupwindowCustomerlevel.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowCustomerlevel.dismiss();
				popupwindowCustomerlevel = null;
				}
			break;
		case R.id.llpopd:
			mTvtvCustomerlevelpop.setText("D");
			if (popupwindowCustomerlevel != null && popupwindowCustomerlevel.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowCustomerlevel.dismiss();
				popupwindowCustomerlevel = null;
				}
			break;
			
		// Picking a sex closes its popup and sets clientsex, which is posted as Pc_Sex.
		case R.id.llpopsexmale:
			// 男
			if (popupwindowsex != null && popupwindowsex.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowsex.dismiss();
				popupwindowsex = null;
				}
			// "true" is male and "false" is female, the same encoding initControl reads from
			// Cus_Sex.
			clientsex = "true";
			mIvivupdatepotentialsex.setBackgroundResource(R.drawable.male_icon);
			break;
			
		case R.id.llpopsexfemale:
			// 女
			if (popupwindowsex != null && popupwindowsex.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindowsex.dismiss();
				popupwindowsex = null;
				}
			
			clientsex = "false";
			mIvivupdatepotentialsex.setBackgroundResource(R.drawable.female_icon);
			break;
			
		default:
			break;
		}

	}

	/**
	 * Loads the user's shops grouped by city and flattens them into the adapter's list.
	 */
	private class GetUserShopTask extends AsyncTask<Void, Void, String> {
		GetUserShopDataClass dc = new GetUserShopDataClass();
		RequestObject mObject = new RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			// 门店
			mObject.method = "User/GetUserShop?";
			// The request carries CustomerCode and, as User_ID, the CustomerID from the intent.
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("User_ID", CustomerID);
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// An empty result means success; any other text is shown as a toast.
			if (TextUtils.isEmpty(result)) {
				// This local shadows the Shop_ID field; it holds the stored shop id used to find
				// its display name.
				String Shop_ID = SPreferencesmyy.getData(mContext,
						"Shop_ID", "").toString();

				// mListShopinfo starts empty here, so index i in it matches index i in
				// dc.City_Shop.
				mListShopinfo.addAll(dc.City_Shop);
				if (mListShopinfo != null && mListShopinfo.size() > 0) {
					for (int i = 0; i < mListShopinfo.size(); i++) {
						for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
							// Only in add mode, a shop whose GID equals the stored id has its
							// "CityName + ShopName" written to the shop label. If several match,
							// the last one wins.
							if (!TextUtils.isEmpty(addPotential)
									&& addPotential.equals("addPotential")
									&& !TextUtils.isEmpty(Shop_ID)
									&& Shop_ID
											.equals(dc.City_Shop.get(i).Shop
													.get(j).GID)) {
								mTvetupdatepotentialshopname
										.setText(dc.City_Shop.get(i).Shop
												.get(j).CityName
												+ dc.City_Shop.get(i).Shop
														.get(j).ShopName);
							}

							// Each shop is appended whether or not it matched, so the popup lists
							// all shops in server order.
							mListShopinfoData
									.add(dc.City_Shop.get(i).Shop.get(j));
						}
					}
				}
				// The adapter shares mListShopinfoData, so this shows the new rows in any open or
				// later shop popup.
				mCommonadapter.notifyDataSetChanged();
			} else {
				showToast(result);
			}
		}
	}

	/**
	 * Posts the form to the add or update endpoint depending on the mode, then leaves the activity
	 * on success.
	 */
	public class UpdatePotentialTask extends AsyncTask<Void, Void, String> {

		UpdatePotentialDataClass dc = new UpdatePotentialDataClass();
		RequestObject mObject = new RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			// Form fields are sent as name and value pairs, in the order they are added below.
			List<NameValuePair> paramspost = new ArrayList<NameValuePair>();
			// Pc_ShopID is the shop picked in the popup, else the Shop_ID read from preferences
			// (add) or the Pc_ShopID passed in (edit). Edit mode also sends the record's GID,
			// taken from the intent extra "UpdatePotentialaddr".
			if (!TextUtils.isEmpty(addPotential)
					&& addPotential.equals("addPotential")) {
				mObject.method = "PotentialCustomer/PostAddPotential";
				paramspost.add(new BasicNameValuePair("Pc_ShopID", Shop_ID));
			} else {
				mObject.method = "PotentialCustomer/PostUpdatePotential";
				paramspost.add(new BasicNameValuePair("GID", UpdatePotentialid));
				paramspost.add(new BasicNameValuePair("Pc_ShopID", Pc_ShopID));
			}
			
			// The sales person fields and CustomerCode come from initControl, not from the form.
			paramspost.add(new BasicNameValuePair("Pc_SalesID", genjinrenGID));
			// Every field is sent as it is; IjConnect URL-encodes the form as UTF-8.
			paramspost.add(new BasicNameValuePair("Pc_SalesName", genjinrenUserName));
			paramspost.add(new BasicNameValuePair("CustomerCode", CustomerCode));
			paramspost.add(new BasicNameValuePair("Pc_Name",
					mEtetupdatepotentialname.getText().toString()));
			// clientsex is "" in add mode when no sex was chosen.
			paramspost.add(new BasicNameValuePair("Pc_Sex", clientsex));
			paramspost.add(new BasicNameValuePair("Pc_Mobile",
					mEtetupdatepotentialphone.getText().toString()));
			
			// Rank and intention are read from the labels, so they hold a prefilled extra, a popup
			// choice, or the layout's own text.
			paramspost.add(new BasicNameValuePair("Pc_PurchaseIntention",
					mTvtvPurchaseintentionpop.getText().toString()));
			// Rank
			paramspost.add(new BasicNameValuePair("Pc_Rank", mTvtvCustomerlevelpop.getText().toString()));

			paramspost.add(new BasicNameValuePair("Pc_RecommendedName",
					mEtetupdatepotentialRecommendedName.getText().toString()));
			// RecommendedTel
			paramspost.add(new BasicNameValuePair("Pc_RecommendedTel",
					mEtetupdatepotentialRecommendedNametel.getText().toString()));
			// As with the shop request, an empty return means success.
			return requestDataAndGetErrorMsgPost(mObject, dc, paramspost);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// On success dc.msg is toasted; on failure the returned text is toasted and the
			// activity stays open for another try.
			if (TextUtils.isEmpty(result)) {
				showToast(dc.msg);
				if (!TextUtils.isEmpty(addPotential)
						&& addPotential.equals("addPotential")) {
					// After an add, the form values go to GetFollowListActivity, and this activity
					// finishes so Back does not return to the filled form.
					Intent intent = new Intent(mContext,
							GetFollowListActivity.class);
					intent.putExtra("Cus_Name", mEtetupdatepotentialname
							.getText().toString());
					intent.putExtra("Cus_Sex", clientsex);
					intent.putExtra("Cus_Mobile", mEtetupdatepotentialphone
							.getText().toString());
					intent.putExtra("ShopName", mTvetupdatepotentialshopname
							.getText().toString());
					// 推荐人姓名
					intent.putExtra("RecommendedName",
							mEtetupdatepotentialRecommendedName.getText()
									.toString());
					// 推荐人电话
					intent.putExtra("RecommendedTel",
							mEtetupdatepotentialRecommendedNametel.getText()
									.toString());
					// 潜在客户
					intent.putExtra("POTENTIALLABLELING", "POTENTIALLABLELING");// 客户标签
					intent.putExtra("CustomerType", "潜在客户");// 客户类型
					
					intent.putExtra("Pc_Rank", mTvtvCustomerlevelpop.getText().toString());
					intent.putExtra("Pc_PurchaseIntention", mTvtvPurchaseintentionpop.getText().toString());
					
					// Shop_ID is the stored shop or the one picked in the popup.
					intent.putExtra("Pc_ShopID", Shop_ID);
					// dc.GID is the id the server returned for the new record, passed on as
					// CustomerID.
					intent.putExtra("CustomerID", dc.GID);// 潜在客户的id号
					startActivity(intent);
					finish();
				} else {
					// After an edit, the new values are returned with Pc_ prefixed keys, for the
					// caller to read in its result handler.
					Intent intent = new Intent();
					intent.putExtra("Pc_Name", mEtetupdatepotentialname
							.getText().toString());
					intent.putExtra("Pc_Sex", clientsex);
					intent.putExtra("Pc_Mobile", mEtetupdatepotentialphone
							.getText().toString());
					intent.putExtra("Pc_ShopName", mTvetupdatepotentialshopname
							.getText().toString());
					// 推荐人姓名
					intent.putExtra("Pc_RecommendedName",
							mEtetupdatepotentialRecommendedName.getText()
									.toString());
					// 推荐人电话
					intent.putExtra("Pc_RecommendedTel",
							mEtetupdatepotentialRecommendedNametel.getText()
									.toString());
					
					intent.putExtra("Pc_Rank", mTvtvCustomerlevelpop.getText().toString());
					intent.putExtra("Pc_PurchaseIntention", mTvtvPurchaseintentionpop.getText().toString());
					intent.putExtra("Pc_ShopID", Pc_ShopID);
					
					// RESULT_OK is set only on a successful update; a failed post keeps the
					// activity open.
					setResult(RESULT_OK, intent);
					finish();
				}

			} else {
				showToast(result);
			}
		}
	}
}
