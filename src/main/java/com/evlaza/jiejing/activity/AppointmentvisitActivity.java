/*
 * Shows a monthly report for one shop as a list: each row is one report type, with a value in each
 * of 31 day cells and a total for the month. The intent extra "typerepore" decides whether the
 * visit report or the follow-up report is requested, and which titles and popup labels are used.
 * On start, GetUserShopPerformanTask loads the city/shop tree, builds the shop selector and then
 * starts GetVisitReportTask. After that, a month change in the text field or a shop pick through
 * onRefresh requests a new report, and both use the shared GID and SelectionTime. The filter popup
 * narrows mTypeInfo to the checked types of mEmployeInfo, and handleCallBack fills each row and
 * links the rows' horizontal scroll views.
 */
package com.evlaza.jiejing.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetUserShopPerformanDataClass;
import com.evlaza.jiejing.dataclass.GetVisitReportDataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferencesmyy;
import com.evlaza.jiejing.view.DialogViewAppointmentvisit;
import com.evlaza.jiejing.view.ExpandTabView;
import com.evlaza.jiejing.view.HorizontalScrollViewMyy;
import com.evlaza.jiejing.view.ViewLeftAppointmentvisit;
import com.evlaza.jiejing.view.ViewMiddle;
import com.evlaza.jiejing.view.ViewRight;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class AppointmentvisitActivity extends IjActivity implements View.OnClickListener{

	/**
	 * Panels handed to the tab view, in tab order. getPositon finds a panel's tab index by its
	 * position here; initVaule adds only viewLeft, so it is tab 0.
	 */
	private ArrayList<View> mViewArray = new ArrayList<View>();
	private ExpandTabView expandTabViewAppointmentvisit;
	private ViewMiddle viewMiddle;
	private ViewLeftAppointmentvisit viewLeft;
	private ViewRight viewRight;
    private String firstShowName;//第一次进来需要将门店名称显示
	/**
	 * onRefresh reads these two indexes to take the GID from dcGid. The shop-list task sets them
	 * to the first indexes once the shop list is loaded.
	 */
	public static int cityIndex = 0,shopNameIndex = 0;//记录选择过的门店位置
	public static int firstcityIndex = 0, firstshopNameIndex = 0;//第一次进来加载出来的门店位置
	public static String firstcityIndexstr, firstshopNameIndexstr;//第一次进来加载出来的门店名称
	/**
	 * GID is the shop id sent as ShopID in report requests. It starts as the saved Shop_ID and is
	 * replaced in onRefresh.
	 */
	private String CustomerCode,TimeNow,User_ID,GID,Shop_ID; 
	/**
	 * Null until the filter button is first pressed. initmPopupWindowView builds a new popup each
	 * time the filter is opened, and the complete button and the root touch listener set this back
	 * to null.
	 */
	private PopupWindow popupwindow;
	private View viewzidonglaifang,viewzidongchengjiao,viewjinrichengjiao;
	/**
	 * Row layouts of the filter popup. Clicking a row flips its checkbox in onClick; they are
	 * found again each time the popup is built.
	 */
	private LinearLayout llyuyuelaifang,llshijilaifang,lllaifangchengjiaoyeji,llyuyuedaoweilv,
	llyuyuechengjiaolv,llyuyuerenjunyeji,lljihuachengjiao,llshijichengjiao,llzidonglaifang,
	llzidongchengjiao,lljinrichengjiao;
	/**
	 * Label views of the popup rows. Their text changes with typerepore, and the complete button
	 * matches that text against report TypeName values.
	 */
	private TextView tvyuyuelaifang,tvshijilaifang,tvlaifangchengjiaoyeji,tvyuyuedaoweilv,tvyuyuechengjiaolv,tvyuyuerenjunyeji
	,tvjihuachengjiao,tvshijichengjiao,tvchoiceitem,tvyuyueComplete;
	@ID("lvSaleslistAppointmentvisit")
	private ListView mlvlvSaleslistAppointmentvisit;
	@ID("etshowtimemonthAppointmentvisit")
	private EditText mEtetshowtimemonthAppointmentvisit;
	@ID("ivScreening")
	private ImageView mIvivScreening;
	@ID("tvforwoardmonthAppointmentvisit")
	private TextView mTtvforwoardmonthAppointmentvisit;
	@ID("tvaftermonthAppointmentvisit")
	private TextView mTtvaftermonthAppointmentvisit;
	@ID("ivdialogviewAppointmentvisit")
	private ImageView mIivdialogviewAppointmentvisit;
	@ID("btn_title_left")
	private Button mBtbtn_title_left;
	@ID("tv_title_left")
	private TextView mTbtn_title_left;
	/**
	 * Only the exact value "Appointmentvisit" picks the visit report, its title and its popup
	 * labels. Any other value, null included, picks the follow-up report.
	 */
	private String typerepore;
	/**
	 * mYear, mMonth and mDay are overwritten by each of the three date helpers. mMonth is 1-based.
	 */
	int mYear;
	int mMonth;
	int mDay;
	/**
	 * The one Calendar behind the shown month. getSubDate and getAddDate move it in place, and the
	 * date dialog receives this same instance.
	 */
	private Calendar calendar;
	/**
	 * Month sent with each report request, as year, a dash and a two-digit month. Only getDate,
	 * getSubDate and getAddDate set it, and always before the month field's text changes.
	 */
	public static String SelectionTime;
	/**
	 * Bound to mTypeInfo, so it must be notified after every change to that list.
	 */
	private CommonAdapter mAdapter;
	/**
	 * 销售数据显示
	 */
	private List<GetVisitReportDataClass.TypeInfo> mTypeInfo;
	/**
	 * Employee block from the last successful report. It stays null until the first report loads,
	 * which the complete button checks, and the adapter callback reads SaleName and Doc_Name from
	 * it.
	 */
	private GetVisitReportDataClass.EmployeInfo mEmployeInfo;
	/**
	 * Scroll views of bound rows, the title row included. Each bind adds to this list and links
	 * every entry to every other entry, so the rows scroll sideways together.
	 */
	private List<HorizontalScrollViewMyy> mListHorizontalScrollViewMyy;
	 /**
	  * City/shop tree. It starts empty, is replaced by the loaded tree when the shop-list task
	  * succeeds, and onRefresh indexes into it.
	  */
	 GetUserShopPerformanDataClass dcGid = new GetUserShopPerformanDataClass();	
	 /**
	  * Popup checkboxes, null until the popup is first built. The onClick cases that read them are
	  * reached only through views inside the popup.
	  */
	 private CheckBox cbyuyuelaifang,cbshijilaifang,cblaifangchengjiaoyeji,cbyuyuedaoweilv,cbyuyuechengjiaolv,cbyuyuerenjunyeji
	 ,cbjihuachengjiao,cbshijichengjiao,cbzidonglaifang,cbzidongchengjiao,cbjinrichengjiao;
	/**
	 * Sets the layout first, because initControl uses the activity's views right away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appointmentvisit);
		initControl();
	}
	/**
	 * Prepares the lists and listeners, reads saved shop, date, user and customer code, shows the
	 * month and starts the shop-list load. The text watcher is attached last, after the first
	 * setText.
	 */
	private void initControl() {
		mTypeInfo = new ArrayList<GetVisitReportDataClass.TypeInfo>();
		// Assigned here although declared at the end of the class. The complete button uses it as
		// a scratch list.
		mListChoiceType = new ArrayList<String>();
		typerepore = getIntent().getStringExtra("typerepore");
		mBtbtn_title_left.setOnClickListener(this);
		mListHorizontalScrollViewMyy = new ArrayList<HorizontalScrollViewMyy>();
		if ("Appointmentvisit".equals(typerepore)) {
			mTbtn_title_left.setText("预约·到访·成交·来访·业绩·预约率");
		} else {
			mTbtn_title_left.setText("客户·跟进·会员统计  一览表");
		}
		// Saved shop id, "" when none is stored. The shop-list task looks for a shop with this
		// GID, and the first report request sends it as ShopID.
		Shop_ID = SPreferencesmyy.getData(mContext,
				"Shop_ID", "").toString();
		GID = Shop_ID;
		// Each list row uses item_appointment with ViewHolder, and handleCallBack fills the row
		// from a TypeInfo in mTypeInfo.
		mAdapter = new CommonAdapter(mContext,
				mTypeInfo, R.layout.item_appointment,
				ViewHolder.class, handleCallBack);
		mlvlvSaleslistAppointmentvisit.setAdapter(mAdapter);
		mTtvforwoardmonthAppointmentvisit.setOnClickListener(this);
		mTtvaftermonthAppointmentvisit.setOnClickListener(this);
		mIivdialogviewAppointmentvisit.setOnClickListener(this);
		mIvivScreening.setOnClickListener(this);
		// 用本地保存的TimeNow初始化日历
		TimeNow = SPreferencesmyy.getData(mContext,
				"TimeNow", "").toString();
		calendar = Calendar.getInstance();
		// Only a value with exactly three dash-separated parts moves the calendar; otherwise it
		// stays on the current time. The middle part is reduced by 1 because Calendar months start
		// at 0, so "…-05-17" sets month index 4 and day 17. A part that is not a number makes
		// parseInt throw.
		String[] timeArray = TimeNow.split("-");
		if (timeArray.length == 3) {
			calendar.set(Integer.parseInt(timeArray[0]),
					Integer.parseInt(timeArray[1]) - 1,
					Integer.parseInt(timeArray[2]));
		}
		// 读取保存到本地已有的客户编号
		User_ID = SPreferencesmyy.getData(mContext,
				"User_ID", "").toString();
		// Concatenating with "" turns the stored value into a String.
		CustomerCode = ""
				+ SPreferencesmyy.getData(mContext,
						"haveCustomerCode", "");
		// getDate also sets SelectionTime, which the first report request chained from the
		// shop-list task sends.
		mEtetshowtimemonthAppointmentvisit.setText(getDate());
		// This dialog stays open through the shop-list load. GetVisitReportTask closes it on both
		// outcomes, and the shop-list task closes it itself only when it fails.
		showProgressDialog();
		new GetUserShopPerformanTask().execute();
		// The watcher is attached after the first setText above, so filling in the initial
		// month does not start a report request. The first report load is instead chained from
		// GetUserShopPerformanTask once the shop list is known.
		mEtetshowtimemonthAppointmentvisit
				.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						// Fires on every text change, whether from the month buttons or from the
						// date dialog, and requests a report with the current GID and
						// SelectionTime. It relies on SelectionTime already being updated, which
						// getSubDate and getAddDate do before their result is set as text.
						showProgressDialog();
						new GetVisitReportTask(GID, SelectionTime)
								.execute();
					}
				});
	}


	/**
	 * Handles both the activity's own buttons and the popup views that initmPopupWindowView
	 * registers with this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left:
			finish();
			break;
		case R.id.ivdialogviewAppointmentvisit:// 日历按钮
			// The dialog gets the month field and the shared calendar, so a choice made there
			// reaches the report request through the text watcher.
			DialogViewAppointmentvisit dialogView = new DialogViewAppointmentvisit(
					this, mEtetshowtimemonthAppointmentvisit, calendar);
			dialogView.setCanceledOnTouchOutside(true);
			dialogView.show();
			break;
		case R.id.tvforwoardmonthAppointmentvisit:// 时间向上减小一个月
			// getSubDate moves the calendar and SelectionTime back one month before setText, so
			// the watcher requests the new month.
			mEtetshowtimemonthAppointmentvisit.setText(getSubDate());
			break;
		case R.id.ivScreening:// 筛选开关按钮打开隐藏
			// 已显示时关闭
			if (popupwindow != null && popupwindow.isShowing()) {
				popupwindow.dismiss();
			} else {
				// 实例化popupwindow
				initmPopupWindowView();
				popupwindow.showAsDropDown(v, 0, 0);
			}
			break;
		case R.id.tvaftermonthAppointmentvisit:// 时间向上添加一个月
			mEtetshowtimemonthAppointmentvisit.setText(getAddDate());
			break;
		// setChecked does not go through the row click cases, so allChoice and the label are
		// updated here directly. The toggle flips all eleven boxes, hidden ones included.
		case R.id.tvchoiceitem:// 全选按钮
			if (allChoice) {
				allChoice = false;
				tvchoiceitem.setText("全选");
				cbyuyuelaifang.setChecked(false);
				cbshijilaifang.setChecked(false);
				cblaifangchengjiaoyeji.setChecked(false);
				cbyuyuedaoweilv.setChecked(false);
				cbyuyuechengjiaolv.setChecked(false);
				cbyuyuerenjunyeji.setChecked(false);
				cbjihuachengjiao.setChecked(false);
				cbshijichengjiao.setChecked(false);
				cbzidonglaifang.setChecked(false);
				cbzidongchengjiao.setChecked(false);
				cbjinrichengjiao.setChecked(false);
			} else {
				allChoice = true;
				tvchoiceitem.setText("取消全选");
				cbyuyuelaifang.setChecked(true);
				cbshijilaifang.setChecked(true);
				cblaifangchengjiaoyeji.setChecked(true);
				cbyuyuedaoweilv.setChecked(true);
				cbyuyuechengjiaolv.setChecked(true);
				cbyuyuerenjunyeji.setChecked(true);
				cbjihuachengjiao.setChecked(true);
				cbshijichengjiao.setChecked(true);
				cbzidonglaifang.setChecked(true);
				cbzidongchengjiao.setChecked(true);
				cbjinrichengjiao.setChecked(true);
			}
			break;
		case R.id.llyuyuelaifang:
			// Flips this row's box, then recounts. allChoice becomes true only when all eleven
			// boxes are checked. The three auto rows count even when they are hidden in follow-up
			// mode; they start checked and change only through select-all.
			if (cbyuyuelaifang.isChecked()) {
				cbyuyuelaifang.setChecked(false);
			} else {
				cbyuyuelaifang.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount as the first row, for the second row.
		case R.id.llshijilaifang:
			if (cbshijilaifang.isChecked()) {
				cbshijilaifang.setChecked(false);
			} else {
				cbshijilaifang.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the third row.
		case R.id.lllaifangchengjiaoyeji:
			if (cblaifangchengjiaoyeji.isChecked()) {
				cblaifangchengjiaoyeji.setChecked(false);
			} else {
				cblaifangchengjiaoyeji.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the fourth row.
		case R.id.llyuyuedaoweilv:
			if (cbyuyuedaoweilv.isChecked()) {
				cbyuyuedaoweilv.setChecked(false);
			} else {
				cbyuyuedaoweilv.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the fifth row.
		case R.id.llyuyuechengjiaolv:
			if (cbyuyuechengjiaolv.isChecked()) {
				cbyuyuechengjiaolv.setChecked(false);
			} else {
				cbyuyuechengjiaolv.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the sixth row.
		case R.id.llyuyuerenjunyeji:
			if (cbyuyuerenjunyeji.isChecked()) {
				cbyuyuerenjunyeji.setChecked(false);
			} else {
				cbyuyuerenjunyeji.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the seventh row.
		case R.id.lljihuachengjiao:
			if (cbjihuachengjiao.isChecked()) {
				cbjihuachengjiao.setChecked(false);
			} else {
				cbjihuachengjiao.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the eighth row.
		case R.id.llshijichengjiao:
			if (cbshijichengjiao.isChecked()) {
				cbshijichengjiao.setChecked(false);
			} else {
				cbshijichengjiao.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the auto-visit row, which is shown only in visit mode.
		case R.id.llzidonglaifang:
			if (cbzidonglaifang.isChecked()) {
				cbzidonglaifang.setChecked(false);
			} else {
				cbzidonglaifang.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the auto-deal row, which is shown only in visit mode.
		case R.id.llzidongchengjiao:
			if (cbzidongchengjiao.isChecked()) {
				cbzidongchengjiao.setChecked(false);
			} else {
				cbzidongchengjiao.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		// Same flip-and-recount, for the today-deal row, which is shown only in visit mode.
		case R.id.lljinrichengjiao:
			if (cbjinrichengjiao.isChecked()) {
				cbjinrichengjiao.setChecked(false);
			} else {
				cbjinrichengjiao.setChecked(true);
			}
			if (cbyuyuelaifang.isChecked() && cbshijilaifang.isChecked()
					&& cblaifangchengjiaoyeji.isChecked()
					&& cbyuyuedaoweilv.isChecked()
					&& cbyuyuechengjiaolv.isChecked()
					&& cbyuyuerenjunyeji.isChecked()
					&& cbjihuachengjiao.isChecked()
					&& cbshijichengjiao.isChecked()
					&& cbzidonglaifang.isChecked()
					&& cbzidongchengjiao.isChecked()
					&& cbjinrichengjiao.isChecked()) {
				tvchoiceitem.setText("取消全选");
				allChoice = true;
			} else {
				allChoice = false;
				tvchoiceitem.setText("全选");
			}
			break;
		case R.id.tvyuyueComplete:
			// Sets the window alpha back and closes the popup; the dismiss listener also sets
			// alpha to 1. The checkbox fields still point at the closed popup's views, so they can
			// be read below.
			if (popupwindow != null && popupwindow.isShowing()) {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
				popupwindow.dismiss();
				popupwindow = null;
			}
			// 报表还没载入成功时没有可筛选的类型
			if (mEmployeInfo == null) {
				break;
			}
			// Collects the label text of each checked row. The labels were set for the current
			// mode in initmPopupWindowView, so they have to match the server's TypeName exactly to
			// select anything.
			if (cbyuyuelaifang.isChecked()) {
				mListChoiceType.add(tvyuyuelaifang.getText().toString());
			}
			if (cbshijilaifang.isChecked()) {
				mListChoiceType.add(tvshijilaifang.getText().toString());
			}
			if (cblaifangchengjiaoyeji.isChecked()) {
				mListChoiceType.add(tvlaifangchengjiaoyeji.getText().toString());
			}
			if (cbyuyuedaoweilv.isChecked()) {
				mListChoiceType.add(tvyuyuedaoweilv.getText().toString());
			}
			if (cbyuyuechengjiaolv.isChecked()) {
				mListChoiceType.add(tvyuyuechengjiaolv.getText().toString());
			}
			if (cbyuyuerenjunyeji.isChecked()) {
				mListChoiceType.add(tvyuyuerenjunyeji.getText().toString());
			}
			if (cbjihuachengjiao.isChecked()) {
				mListChoiceType.add(tvjihuachengjiao.getText().toString());
			}
			if (cbshijichengjiao.isChecked()) {
				mListChoiceType.add(tvshijichengjiao.getText().toString());
			}
			// These three rows have no label TextView, so fixed names are used. Their rows are
			// hidden for the follow-up report, so they count only in the visit report.
			if ("Appointmentvisit".equals(typerepore) && cbzidonglaifang.isChecked()) {
				mListChoiceType.add("自动来访");
			}
			if ("Appointmentvisit".equals(typerepore) && cbzidongchengjiao.isChecked()) {
				mListChoiceType.add("自动成交");
			}
			if ("Appointmentvisit".equals(typerepore) && cbjinrichengjiao.isChecked()) {
				mListChoiceType.add("今日成交");
			}
			// The result list follows the checkbox order, not the server order. If several entries
			// share one TypeName, all of them are added.
			if (mListChoiceType != null && mListChoiceType.size() > 0) {
				mTypeInfo.clear();
				for (int i = 0; i < mListChoiceType.size(); i++) {
					for (int j = 0; j < mEmployeInfo.Type.size(); j++) {
						if (mListChoiceType.get(i).equals(
								mEmployeInfo.Type.get(j).TypeName)) {
							mTypeInfo.add(mEmployeInfo.Type.get(j));
						}
					}
				}
				// Emptied so that the next press of the complete button starts from no choices.
				mListChoiceType.clear();
				mAdapter.notifyDataSetChanged();
			} else {
				// 没有选择任何类型时显示全部
				mTypeInfo.clear();
				mTypeInfo.addAll(mEmployeInfo.Type);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	/**
	 * Makes viewLeft the single tab, with firstShowName as its first label. firstShowName stays
	 * null when the first city has no shops. Both branches of the shop-list task call this once,
	 * after initView.
	 */
	private void initVaule() {
		mViewArray.add(viewLeft);
		ArrayList<String> mTextArray = new ArrayList<String>();
		mTextArray.add(firstShowName);
		expandTabViewAppointmentvisit.setValue(mTextArray, mViewArray);
	}

	/**
	 * All three panels report picks to onRefresh. Only viewLeft is in mViewArray, so picks from
	 * viewMiddle or viewRight leave the tab title as it is but still reload the report.
	 */
	private void initListener(){
		
		viewMiddle.setOnSelectListener(new ViewMiddle.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewMiddle, showText);				
			}
		});
		viewLeft.setOnSelectListener(new ViewLeftAppointmentvisit.OnSelectListener() {
			
			@Override
			public void getValue(String showText) {
				onRefresh(viewLeft, showText);
			}
		});
		viewRight.setOnSelectListener(new ViewRight.OnSelectListener() {
			
			@Override
			public void getValue(String distance, String showText) {
				onRefresh(viewRight, showText);
			}
		});
		
	}

	private void onRefresh(View view, String showText) {
		// Closes the open drop-down panel, then renames the tab only when the picked text differs
		// from the current title.
		expandTabViewAppointmentvisit.onPressBack();
		int position = getPositon(view);
		if (position >= 0 && !expandTabViewAppointmentvisit.getTitle(position).equals(showText)) {
			expandTabViewAppointmentvisit.setTitle(showText, position);
		}
	// Reads the shop at the static cityIndex and shopNameIndex as they stand. An index outside
	// dcGid's lists throws here, for example when the shop list failed to load and dcGid is still
	// empty.
	GID = dcGid.City_Shop.get(cityIndex).Shop.get(shopNameIndex).GID;
		showProgressDialog();
		new GetVisitReportTask(GID, SelectionTime).execute();
	}
	
	/**
	 * Compares by reference, so only the same panel instance that was added in initVaule is found.
	 * Returns -1 when the panel is absent.
	 */
	private int getPositon(View tView) {
		for (int i = 0; i < mViewArray.size(); i++) {
			if (mViewArray.get(i) == tView) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * When onPressBack returns false the activity finishes; when it returns true the activity
	 * stays open.
	 */
	@Override
	public void onBackPressed() {
		if (!expandTabViewAppointmentvisit.onPressBack()) {
			finish();
		}

	}

	/**
	 * viewLeft is created with firstcityIndex and firstshopNameIndex, so this must run after the
	 * shop-list task has set them.
	 */
	private void initView() {
		expandTabViewAppointmentvisit = (ExpandTabView) findViewById(R.id.expandtab_viewAppointmentvisit);
		
		viewMiddle = new ViewMiddle(this);
		viewLeft = new ViewLeftAppointmentvisit(this,firstcityIndex, firstshopNameIndex);
		viewRight = new ViewRight(this);

		
	}

	// 根据日历生成年月显示文字，并更新SelectionTime
	private String getDate() {
		// The month is padded to two digits only in SelectionTime. For month index 2, mMonth is 3,
		// tempMonth is "03" and SelectionTime ends in "-03", while the returned text shows "3月".
		// Months 10 to 12 are left as they are.
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;// 0-11,所以加1
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String mWay = calendar.get(Calendar.DAY_OF_WEEK) + "";
		String tempWay = "";
		String tempYear;
		String tempMonth;
		String tempDay;
		if ("1".equals(mWay)) {
			tempWay = "日";
		} else if ("2".equals(mWay)) {
			tempWay = "一";
		} else if ("3".equals(mWay)) {
			tempWay = "二";
		} else if ("4".equals(mWay)) {
			tempWay = "三";
		} else if ("5".equals(mWay)) {
			tempWay = "四";
		} else if ("6".equals(mWay)) {
			tempWay = "五";
		} else if ("7".equals(mWay)) {
			tempWay = "六";
		}
		tempYear = mYear + "";
		if ((mMonth + "").length() != 2) {
			tempMonth = "0" + mMonth;
		} else {
			tempMonth = mMonth + "";
		}
		if ((mDay + "").length() != 2) {
			tempDay = "0" + mDay;
		} else {
			tempDay = mDay + "";
		}
		SelectionTime = tempYear + "-" + tempMonth;
		return mYear + "年" + mMonth + "月";
	}

	/**
	 * Calendar.add moves the year as needed, so January minus one month gives December of the year
	 * before. A day past the end of the target month is clamped, for example the 31st becomes the
	 * 30th. Output and SelectionTime are then built as in getDate.
	 */
	private String getSubDate() {
		calendar.add(Calendar.MONTH, -1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;// 0-11,所以加1
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String mWay = calendar.get(Calendar.DAY_OF_WEEK) + "";
		String tempWay = "";
		String tempYear;
		String tempMonth;
		String tempDay;
		if ("1".equals(mWay)) {
			tempWay = "日";
		} else if ("2".equals(mWay)) {
			tempWay = "一";
		} else if ("3".equals(mWay)) {
			tempWay = "二";
		} else if ("4".equals(mWay)) {
			tempWay = "三";
		} else if ("5".equals(mWay)) {
			tempWay = "四";
		} else if ("6".equals(mWay)) {
			tempWay = "五";
		} else if ("7".equals(mWay)) {
			tempWay = "六";
		}
		tempYear = mYear + "";
		if ((mMonth + "").length() != 2) {
			tempMonth = "0" + mMonth;
		} else {
			tempMonth = mMonth + "";
		}
		if ((mDay + "").length() != 2) {
			tempDay = "0" + mDay;
		} else {
			tempDay = mDay + "";
		}
		SelectionTime = tempYear + "-" + tempMonth;
		return mYear + "年" + mMonth + "月";
	}

	/**
	 * Adds one month the same way: December plus one gives January of the next year, and a day
	 * past the end of the month is clamped. Output and SelectionTime are then built as in getDate.
	 */
	private String getAddDate() {
		calendar.add(Calendar.MONTH, 1);
		mYear = calendar.get(Calendar.YEAR);
		mMonth = calendar.get(Calendar.MONTH) + 1;// 0-11,所以加1
		mDay = calendar.get(Calendar.DAY_OF_MONTH);
		String mWay = calendar.get(Calendar.DAY_OF_WEEK) + "";
		String tempWay = "";
		String tempYear;
		String tempMonth;
		String tempDay;
		if ("1".equals(mWay)) {
			tempWay = "日";
		} else if ("2".equals(mWay)) {
			tempWay = "一";
		} else if ("3".equals(mWay)) {
			tempWay = "二";
		} else if ("4".equals(mWay)) {
			tempWay = "三";
		} else if ("5".equals(mWay)) {
			tempWay = "四";
		} else if ("6".equals(mWay)) {
			tempWay = "五";
		} else if ("7".equals(mWay)) {
			tempWay = "六";
		}
		tempYear = mYear + "";
		if ((mMonth + "").length() != 2) {
			tempMonth = "0" + mMonth;
		} else {
			tempMonth = mMonth + "";
		}
		if ((mDay + "").length() != 2) {
			tempDay = "0" + mDay;
		} else {
			tempDay = mDay + "";
		}
		SelectionTime = tempYear + "-" + tempMonth;
		return mYear + "年" + mMonth + "月";
	}

	/**
	 * Inflates a new popup view on every call, binds its views to the shared fields, registers
	 * this activity for clicks, checks all boxes and sets the labels for the current mode. It then
	 * creates the PopupWindow and dims the activity window. The caller shows the popup afterwards.
	 */
	public void initmPopupWindowView() {
		// 获取自定义布局文件pop.xml的视图
		View customView = getLayoutInflater().inflate(
				R.layout.popview_item_appointment, null, false);
		cbyuyuelaifang = (CheckBox) customView
				.findViewById(R.id.cbyuyuelaifang);// 预约来访checkbox
		cbshijilaifang = (CheckBox) customView
				.findViewById(R.id.cbshijilaifang);// 实际来访checkbox
		cblaifangchengjiaoyeji = (CheckBox) customView
				.findViewById(R.id.cblaifangchengjiaoyeji);// 来访成交业绩checkbox
		cbyuyuedaoweilv = (CheckBox) customView
				.findViewById(R.id.cbyuyuedaoweilv);// 预约到位率checkbox
		cbyuyuechengjiaolv = (CheckBox) customView
				.findViewById(R.id.cbyuyuechengjiaolv);// 预约成交率checkbox
		cbyuyuerenjunyeji = (CheckBox) customView
				.findViewById(R.id.cbyuyuerenjunyeji);// 预约人均业绩checkbox
		cbjihuachengjiao = (CheckBox) customView
				.findViewById(R.id.cbjihuachengjiao);// 计划成交checkbox
		cbshijichengjiao = (CheckBox) customView
				.findViewById(R.id.cbshijichengjiao);// 实际成交checkbox
		cbzidonglaifang = (CheckBox) customView
				.findViewById(R.id.cbzidonglaifang);// 自动来访checkbox
		cbzidongchengjiao = (CheckBox) customView
				.findViewById(R.id.cbzidongchengjiao);// 自动成交checkbox
		cbjinrichengjiao = (CheckBox) customView
				.findViewById(R.id.cbjinrichengjiao);// 今日成交checkbox
		tvchoiceitem = (TextView) customView.findViewById(R.id.tvchoiceitem);// 全选
		tvyuyueComplete = (TextView) customView
				.findViewById(R.id.tvyuyueComplete);// 完成预约按钮
		llyuyuelaifang = (LinearLayout) customView
				.findViewById(R.id.llyuyuelaifang);// 预约来访
		llshijilaifang = (LinearLayout) customView
				.findViewById(R.id.llshijilaifang);// 实际来访
		lllaifangchengjiaoyeji = (LinearLayout) customView
				.findViewById(R.id.lllaifangchengjiaoyeji);// 来访成交业绩
		llyuyuedaoweilv = (LinearLayout) customView
				.findViewById(R.id.llyuyuedaoweilv);// 预约到位率
		llyuyuechengjiaolv = (LinearLayout) customView
				.findViewById(R.id.llyuyuechengjiaolv);// 预约成交率
		llyuyuerenjunyeji = (LinearLayout) customView
				.findViewById(R.id.llyuyuerenjunyeji);// 预约人均业绩
		lljihuachengjiao = (LinearLayout) customView
				.findViewById(R.id.lljihuachengjiao);// 计划成交
		llshijichengjiao = (LinearLayout) customView
				.findViewById(R.id.llshijichengjiao);// 实际成交
		llzidonglaifang = (LinearLayout) customView
				.findViewById(R.id.llzidonglaifang);// 自动来访
		llzidongchengjiao = (LinearLayout) customView
				.findViewById(R.id.llzidongchengjiao);// 自动成交
		lljinrichengjiao = (LinearLayout) customView
				.findViewById(R.id.lljinrichengjiao);// 今日成交
		viewzidonglaifang= customView
				.findViewById(R.id.viewzidonglaifang);// 自动来访
		viewzidongchengjiao = customView
				.findViewById(R.id.viewzidongchengjiao);// 自动成交
		viewjinrichengjiao = customView
				.findViewById(R.id.viewjinrichengjiao);// 今日成交
		tvyuyuelaifang = (TextView) customView
				.findViewById(R.id.tvyuyuelaifang);// 预约来访
		tvshijilaifang = (TextView) customView
				.findViewById(R.id.tvshijilaifang);// 实际来访
		tvlaifangchengjiaoyeji = (TextView) customView
				.findViewById(R.id.tvlaifangchengjiaoyeji);// 来访成交业绩
		tvyuyuedaoweilv = (TextView) customView
				.findViewById(R.id.tvyuyuedaoweilv);// 预约到位率
		tvyuyuechengjiaolv = (TextView) customView
				.findViewById(R.id.tvyuyuechengjiaolv);// 预约成交率
		tvyuyuerenjunyeji = (TextView) customView
				.findViewById(R.id.tvyuyuerenjunyeji);// 预约人均业绩
		tvjihuachengjiao = (TextView) customView
				.findViewById(R.id.tvjihuachengjiao);// 计划成交
		tvshijichengjiao = (TextView) customView
				.findViewById(R.id.tvshijichengjiao);// 实际成交
		llyuyuelaifang.setOnClickListener(this);
		llshijilaifang.setOnClickListener(this);
		lllaifangchengjiaoyeji.setOnClickListener(this);
		llyuyuedaoweilv.setOnClickListener(this);
		llyuyuechengjiaolv.setOnClickListener(this);
		llyuyuerenjunyeji.setOnClickListener(this);
		lljihuachengjiao.setOnClickListener(this);
		llshijichengjiao.setOnClickListener(this);
		llzidonglaifang.setOnClickListener(this);
		llzidongchengjiao.setOnClickListener(this);
		lljinrichengjiao.setOnClickListener(this);
		// 进来先设置全部选中
		cbyuyuelaifang.setChecked(true);
		cbshijilaifang.setChecked(true);
		cblaifangchengjiaoyeji.setChecked(true);
		cbyuyuedaoweilv.setChecked(true);
		cbyuyuechengjiaolv.setChecked(true);
		cbyuyuerenjunyeji.setChecked(true);
		cbjihuachengjiao.setChecked(true);
		cbshijichengjiao.setChecked(true);
		cbzidonglaifang.setChecked(true);
		cbzidongchengjiao.setChecked(true);
		cbjinrichengjiao.setChecked(true);
		// Visit mode shows the three auto rows and their dividers and uses the taller height
		// dimension. Follow-up mode hides them and uses the _a height. The labels set here are the
		// texts the complete button matches against TypeName.
		if ("Appointmentvisit".equals(typerepore)) {
			popupwindow = new PopupWindow(customView, (int) mContext.getResources()
					.getDimension(R.dimen.appointmentvisit_pop_width),
					(int) mContext.getResources()
							.getDimension(R.dimen.appointmentvisit_pop_height));
			llzidonglaifang.setVisibility(View.VISIBLE);
			llzidongchengjiao.setVisibility(View.VISIBLE);
			lljinrichengjiao.setVisibility(View.VISIBLE);
			viewzidonglaifang.setVisibility(View.VISIBLE);
			viewzidongchengjiao.setVisibility(View.VISIBLE);
			viewjinrichengjiao.setVisibility(View.VISIBLE);
			tvyuyuelaifang.setText("预约来访");
			tvshijilaifang.setText("实际来访");
			tvlaifangchengjiaoyeji.setText("来访成交业绩");
			tvyuyuedaoweilv.setText("预约到位率");
			tvyuyuechengjiaolv.setText("预约成交率");
			tvyuyuerenjunyeji.setText("预约人均业绩");
			tvjihuachengjiao.setText("计划成交");
			tvshijichengjiao.setText("实际成交");
		} else {
			popupwindow = new PopupWindow(customView, (int) mContext.getResources()
					.getDimension(R.dimen.appointmentvisit_pop_width),
					(int) mContext.getResources().getDimension(
							R.dimen.appointmentvisit_pop_height_a));
			llzidonglaifang.setVisibility(View.GONE);
			llzidongchengjiao.setVisibility(View.GONE);
			lljinrichengjiao.setVisibility(View.GONE);
			viewzidonglaifang.setVisibility(View.GONE);
			viewzidongchengjiao.setVisibility(View.GONE);
			viewjinrichengjiao.setVisibility(View.GONE);
			tvyuyuelaifang.setText("新建潜在客户数");
			tvshijilaifang.setText("预约跟进客户数");
			tvlaifangchengjiaoyeji.setText("跟进潜在客户数");
			tvyuyuedaoweilv.setText("新增预约来访数");
			tvyuyuechengjiaolv.setText("新增计划成交数");
			tvyuyuerenjunyeji.setText("跟进会员数");
			tvjihuachengjiao.setText("新增会员数");
			tvshijichengjiao.setText("潜在客户数");
		}
		tvchoiceitem.setOnClickListener(this);
		tvyuyueComplete.setOnClickListener(this);
		// 当点击popupwindow以外时,使这消失
		popupwindow.setOutsideTouchable(true);
		popupwindow.setFocusable(true);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The activity window is dimmed while the popup is up. The dismiss listener below sets it
		// back to 1 however the popup closes (filter button, outside tap, back key, complete).
		lp.alpha = 0.7f;// 设置透明度
		getWindow().setAttributes(lp);
		popupwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1f;
				getWindow().setAttributes(lp);
			}
		});
		// A touch that reaches the popup's root view itself closes the popup and clears the
		// reference. Returning false leaves the event unconsumed.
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

	/**
	 * Declared by the superclass; this screen ignores flings and returns false.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * 联网获取数据
	 */
	private class GetUserShopPerformanTask extends
			AsyncTask<Void, Void, String> {
		/**
		 * Filled in doInBackground and read in onPostExecute. The task returns an empty string on
		 * success and an error message otherwise.
		 */
		GetUserShopPerformanDataClass dc = new GetUserShopPerformanDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		/**
		 * Uses the saved response when one exists and requests the shop list only when none is
		 * saved.
		 */
		@Override
		protected String doInBackground(Void... arg0) {
			String failStr = "";
			// When saved data is present no network request is made, so the shop list is refreshed
			// only after this key is cleared.
			String dcTemp = SPreferencesmyy.getData(mContext,
					"UserShopPerforman", "").toString();
			if (!TextUtils.isEmpty(dcTemp)) {
				dc.getDataClassFromStr(dcTemp);
				try {
					dc.getDataClassFromStr(dcTemp);
					// A null code means the text could not be parsed into a result and gives the
					// generic load error. Any code other than success shows the server's msg.
					if (dc.code == null) {
						failStr = getResources().getString(
								R.string.loaddata_exception);
					} else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
						failStr = dc.msg;
					}
				} catch (Exception e) {
					failStr = getResources().getString(
							R.string.loaddata_exception);
					e.printStackTrace();
				}
			} else {
				// 本地没有保存的数据则从网上获取
				mObject.method = "User/GetUserShop?";
				mObject.map.put("CustomerCode", CustomerCode);
				mObject.map.put("User_ID", User_ID);
				String requestUrl = RequestBuilder.build(mObject);
				try {
					String xmlStr = IjConnect.getRequestResult(requestUrl);
					dc.getDataClassFromStr(xmlStr);
					if (dc.code == null) {
						failStr = getResources().getString(
								R.string.loaddata_exception);
					} else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
						failStr = dc.msg;
					} else {
						// 成功的才保存到本地方便下次优先使用；失败的不存，下次重新获取
						SPreferencesmyy.setData(mContext, "UserShopPerforman", "");
						SPreferencesmyy.setData(mContext, "UserShopPerforman",
								xmlStr);
					}
				} catch (Exception e) {
					failStr = getResources().getString(
							R.string.loaddata_exception);
					e.printStackTrace();
				}
			}
			return failStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty result means success; any other text is an error message shown in the else
			// branch.
			if (TextUtils.isEmpty(result)) {
			    // 表里没有城市、或第一个城市下没有门店时，没有默认的门店名
			    if (dc.City_Shop != null && dc.City_Shop.size() > 0 && dc.City_Shop.get(0).Shop != null
			    		&& dc.City_Shop.get(0).Shop.size() > 0) {
			    	firstShowName= dc.City_Shop.get(0).Shop.get(0).ShopName;
			    }
				// dcGid is replaced before the panels are built, because onRefresh indexes into
				// it.
				dcGid = dc;
				// Reset before the search, so a shop id that matches nothing falls back to the
				// first shop of the first city.
				firstcityIndex = 0;
				firstshopNameIndex = 0;
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					for (int i = 0; i < dc.City_Shop.size(); i++) {
						if (dc.City_Shop.get(i).Shop != null
								&& dc.City_Shop.get(i).Shop.size() > 0) {
							for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
								// This looks for the shop whose GID equals the saved Shop_ID. The
								// break leaves only the inner loop, so a later match in another
								// city would overwrite the indexes. With no match, the first
								// indexes stay 0.
								if (dc.City_Shop.get(i).Shop.get(j).GID.equals(GID)) {
									firstcityIndexstr = dc.City_Shop.get(i).City;
									firstshopNameIndexstr = dc.City_Shop.get(i).Shop
											.get(j).ShopName;
									firstcityIndex = i;
									firstshopNameIndex = j;
									break;
								}
							}
						}
					}
				}
				// Order matters: initView needs the first indexes, initVaule needs viewLeft and
				// firstShowName, and initListener needs all three panels.
				initView();
				initVaule();
				initListener();
				// 起始位置上没有门店时（同上）标题不变
				if (dcGid.City_Shop != null && firstcityIndex < dcGid.City_Shop.size()
						&& dcGid.City_Shop.get(firstcityIndex).Shop != null
						&& firstshopNameIndex < dcGid.City_Shop.get(firstcityIndex).Shop.size()) {
					expandTabViewAppointmentvisit.setTitle(dcGid.City_Shop
							.get(firstcityIndex).Shop.get(firstshopNameIndex).ShopName, 0);
				}
				if (dc.City_Shop != null && dc.City_Shop.size() > 0) {
					// Refills the left panel's static lists. groups gets every city, and children
					// maps a city index to its shop names only for cities that have shops. For
					// cities A with two shops and B with none, groups is [A, B] and children holds
					// only key 0.
					ViewLeftAppointmentvisit.groups.clear();
					ViewLeftAppointmentvisit.children.clear();
					for (int i = 0; i < dc.City_Shop.size(); i++) {
						ViewLeftAppointmentvisit.groups.add(dc.City_Shop.get(i).City);
						LinkedList<String> tItem = new LinkedList<String>();
						if (dc.City_Shop.get(i).Shop != null
								&& dc.City_Shop.get(i).Shop.size() > 0) {

							for (int j = 0; j < dc.City_Shop.get(i).Shop.size(); j++) {
								tItem.add(dc.City_Shop.get(i).Shop.get(j).ShopName);
							}
							ViewLeftAppointmentvisit.children.put(i, tItem);
						}
						ViewLeftAppointmentvisit.earaListViewAdapter.notifyDataSetChanged();
						// Loads the matched city's shops into the second list and sets the
						// selected indexes, so onRefresh uses the saved shop until the user picks
						// another.
						if (i == firstcityIndex && ViewLeftAppointmentvisit.children.get(i) != null) {
							cityIndex = firstcityIndex;
							shopNameIndex = firstshopNameIndex;
							ViewLeftAppointmentvisit.childrenItem.clear();
							ViewLeftAppointmentvisit.childrenItem.addAll(ViewLeftAppointmentvisit.children.get(firstcityIndex));
							ViewLeftAppointmentvisit.plateListViewAdapter.notifyDataSetChanged();
						}
					}
				}
				// Chained here so the first report is requested only after the shop list exists.
				// GID is still the saved Shop_ID at this point, and the dialog from initControl
				// stays open until this task ends.
				new GetVisitReportTask(GID, SelectionTime).execute();
			} else {
				// On failure the panels are still built so the tab view has content, the dialog is
				// closed and no report is requested.
				initView();
				initVaule();
				initListener();
				closeProgressDialog();
				showToast(result);
			}
		}
	}

	/**
	 * 联网获取数据
	 */
	private class GetVisitReportTask extends AsyncTask<Void, Void, String> {
		/**
		 * Filled by the request in doInBackground and read in onPostExecute.
		 */
		GetVisitReportDataClass dc = new GetVisitReportDataClass();
		RequestBuilder.RequestObject mObject = new RequestBuilder.RequestObject();
		private String ShopID;
		private String Month;

		/**
		 * Copies the shop and month when the task is created, so later changes to GID or
		 * SelectionTime do not affect a request already running.
		 */
		public GetVisitReportTask(String ShopID, String Month) {
			this.ShopID = ShopID;
			this.Month = Month;
		}

		@Override
		protected String doInBackground(Void... arg0) {
			// Only the method path depends on the report type; both reports send the same four
			// parameters.
			if ("Appointmentvisit".equals(typerepore)) {
				mObject.method = "BehaviorReport/GetVisitReport?";
			} else {
				mObject.method = "BehaviorReport/GetFollowUpReport?";
			}
			mObject.map.put("CustomerCode", CustomerCode);
			mObject.map.put("UserID", User_ID);
			mObject.map.put("ShopID", ShopID);
			mObject.map.put("Month", Month);
			// As onPostExecute's check shows, the returned text is empty on success and holds an
			// error message otherwise.
			return requestDataAndGetErrorMsg(mObject, dc);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 关闭返回数据是否成功的进度提示框
			closeProgressDialog();
			if (TextUtils.isEmpty(result)) {
				// A successful load shows every type again, so any earlier popup filter is
				// dropped. mEmployeInfo is replaced as well, which both the filter and the row
				// binding read.
				mTypeInfo.clear();
				mTypeInfo.addAll(dc.Employe.Type);
				mEmployeInfo = dc.Employe;
				mAdapter.notifyDataSetChanged();
			} else {
				// On failure the previous rows and mEmployeInfo are kept.
				showToast(result);
			}
		}
	}

	/**
	 * Row views for item_appointment. tvMoneyper1 to tvMoneyper31 are the day cells and
	 * tvMoneyper32 holds the month total. The clearing loop casts every child of tvMoneyper1's
	 * parent to TextView, so that parent may hold only TextViews.
	 */
	public static class ViewHolder {
		TextView tvJobName;
		TextView tvSaleName;
		TableRow trsaleslistcontextsaleper;
		HorizontalScrollViewMyy hsdatamessagecontextsaleper;
		TextView tvMoneyper1;
		TextView tvMoneyper2;
		TextView tvMoneyper3;
		TextView tvMoneyper4;
		TextView tvMoneyper5;
		TextView tvMoneyper6;
		TextView tvMoneyper7;
		TextView tvMoneyper8;
		TextView tvMoneyper9;
		TextView tvMoneyper10;
		TextView tvMoneyper11;
		TextView tvMoneyper12;
		TextView tvMoneyper13;
		TextView tvMoneyper14;
		TextView tvMoneyper15;
		TextView tvMoneyper16;
		TextView tvMoneyper17;
		TextView tvMoneyper18;
		TextView tvMoneyper19;
		TextView tvMoneyper20;
		TextView tvMoneyper21;
		TextView tvMoneyper22;
		TextView tvMoneyper23;
		TextView tvMoneyper24;
		TextView tvMoneyper25;
		TextView tvMoneyper26;
		TextView tvMoneyper27;
		TextView tvMoneyper28;
		TextView tvMoneyper29;
		TextView tvMoneyper30;
		TextView tvMoneyper31;
		TextView tvMoneyper32;
		TextView tvDoc_Name;
		// 储存门店销售业绩标题对应项
		TableRow trsaleslisttitlesaleperform;
		/**
		 * Scroll view of the title row. Only row 0 adds it to the linked list.
		 */
		HorizontalScrollViewMyy hsdatamessage;
		/**
		 * Divider under the title row, shown only on row 0.
		 */
		View viewtitle;
	}

	/**
	 * 类型选择是 判断是否全部选中，或者都没选
	 */
	private boolean allChoice = true;
	/**
	 * 适配器的数据绑定处理
	 */
	private CommonAdapter.HandleCallBack handleCallBack = new CommonAdapter.HandleCallBack() {
		// Binds one report type to a row. It clears the day cells, writes each value into the cell
		// for its day, adds up the total, shows or hides the title row and links this row's scroll
		// view with the others.
		@Override
		public void handle(int position, View convertView, ViewGroup parent,
				Object holder, Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			GetVisitReportDataClass.TypeInfo info = (GetVisitReportDataClass.TypeInfo) item;
			// Every row shows the same employee name and Doc_Name, taken from mEmployeInfo rather
			// than from the row's item.
			viewHolder.tvSaleName.setText(mEmployeInfo.SaleName);
			viewHolder.tvDoc_Name.setText(mEmployeInfo.Doc_Name);
			// 拿到月份
			float allmonth = 0;
			boolean isHavePer = false;
			// 类型名包含“率”时按百分比显示
			if (!TextUtils.isEmpty(info.TypeName) && info.TypeName.indexOf("率") != -1) {
				isHavePer = true;
			}
			// 先清空每天的格子：天数少的月份不留上个月29-31日的数
			ViewGroup days = (ViewGroup) viewHolder.tvMoneyper1.getParent();
			for (int d = 0; d < days.getChildCount(); d++) {
				((TextView) days.getChildAt(d)).setText("");
			}
			for (int i = 0; i < info.Info.size(); i++) {
				// The day number comes from the third dash-separated part of Date. A longer value
				// is first cut to its first 10 characters, so "…-03-07T00:00:00" becomes "…-03-07"
				// and day 7 goes to tvMoneyper7. A date without three parts, or with a non-numeric
				// day, makes the index or parse throw.
				String DataTime = info.Info.get(i).Date;
				viewHolder.tvJobName.setText(info.TypeName);
				int ChoiceTime = 0;
				if (!TextUtils.isEmpty(DataTime)
						&& DataTime.length() > 10) {
					DataTime = DataTime.substring(0, 10);
					String[] timeArray = DataTime.split("-");
					ChoiceTime = Integer.parseInt(timeArray[2]);
				} else {
					String[] timeArray = DataTime.split("-");
					ChoiceTime = Integer.parseInt(timeArray[2]);
				}
				// 拿到合计总数
				allmonth = allmonth + info.Info.get(i).data;
				// Day 0 and days above 31 fill no cell but still count toward the total.
				switch (ChoiceTime) {
				case 0:
					break;
				case 1:
					if (isHavePer) {
						viewHolder.tvMoneyper1.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper1.setText(info.Info.get(i).data + "");
					}  
					break;
				case 2:
					if (isHavePer) {
						viewHolder.tvMoneyper2.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper2.setText(info.Info.get(i).data + "");
					} 
					break;
				case 3:
					if (isHavePer) {
						viewHolder.tvMoneyper3.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper3.setText(info.Info.get(i).data + "");
					} 
					break;
				case 4:
					if (isHavePer) {
						viewHolder.tvMoneyper4.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper4.setText(info.Info.get(i).data + "");
					} 
					break;
				case 5:
					if (isHavePer) {
						viewHolder.tvMoneyper5.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper5.setText(info.Info.get(i).data + "");
					} 
					break;
				case 6:
					if (isHavePer) {
						viewHolder.tvMoneyper6.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper6.setText(info.Info.get(i).data + "");
					} 
					break;
				case 7:
					if (isHavePer) {
						viewHolder.tvMoneyper7.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper7.setText(info.Info.get(i).data + "");
					} 
					break;
				case 8:
					if (isHavePer) {
						viewHolder.tvMoneyper8.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper8.setText(info.Info.get(i).data + "");
					} 
					break;
				case 9:
					if (isHavePer) {
						viewHolder.tvMoneyper9.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper9.setText(info.Info.get(i).data + "");
					} 
					break;
				case 10:
					if (isHavePer) {
						viewHolder.tvMoneyper10.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper10.setText(info.Info.get(i).data + "");
					} 
					break;
				case 11:
					if (isHavePer) {
						viewHolder.tvMoneyper11.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper11.setText(info.Info.get(i).data + "");
					} 
					break;
				case 12:
					if (isHavePer) {
						viewHolder.tvMoneyper12.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper12.setText(info.Info.get(i).data + "");
					} 
					break;
				case 13:
					if (isHavePer) {
						viewHolder.tvMoneyper13.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper13.setText(info.Info.get(i).data + "");
					} 
					break;
				case 14:
					if (isHavePer) {
						viewHolder.tvMoneyper14.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper14.setText(info.Info.get(i).data + "");
					} 
					break;
				case 15:
					if (isHavePer) {
						viewHolder.tvMoneyper15.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper15.setText(info.Info.get(i).data + "");
					} 
					break;
				case 16:
					if (isHavePer) {
						viewHolder.tvMoneyper16.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper16.setText(info.Info.get(i).data + "");
					} 
					break;
				case 17:
					if (isHavePer) {
						viewHolder.tvMoneyper17.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper17.setText(info.Info.get(i).data + "");
					} 
					break;
				case 18:
					if (isHavePer) {
						viewHolder.tvMoneyper18.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper18.setText(info.Info.get(i).data + "");
					} 
					break;
				case 19:
					if (isHavePer) {
						viewHolder.tvMoneyper19.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper19.setText(info.Info.get(i).data + "");
					} 
					break;
				case 20:
					if (isHavePer) {
						viewHolder.tvMoneyper20.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper20.setText(info.Info.get(i).data + "");
					} 
					break;
				case 21:
					if (isHavePer) {
						viewHolder.tvMoneyper21.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper21.setText(info.Info.get(i).data + "");
					} 
					break;
				case 22:
					if (isHavePer) {
						viewHolder.tvMoneyper22.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper22.setText(info.Info.get(i).data + "");
					} 
					break;
				case 23:
					if (isHavePer) {
						viewHolder.tvMoneyper23.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper23.setText(info.Info.get(i).data + "");
					} 
					break;
				case 24:
					if (isHavePer) {
						viewHolder.tvMoneyper24.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper24.setText(info.Info.get(i).data + "");
					} 
					break;
				case 25:
					if (isHavePer) {
						viewHolder.tvMoneyper25.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper25.setText(info.Info.get(i).data + "");
					} 
					break;
				case 26:
					if (isHavePer) {
						viewHolder.tvMoneyper26.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper26.setText(info.Info.get(i).data + "");
					} 
					break;
				case 27:
					if (isHavePer) {
						viewHolder.tvMoneyper27.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper27.setText(info.Info.get(i).data + "");
					} 
					break;
				case 28:
					if (isHavePer) {
						viewHolder.tvMoneyper28.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper28.setText(info.Info.get(i).data + "");
					} 
					break;
				case 29:
					if (isHavePer) {
						viewHolder.tvMoneyper29.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper29.setText(info.Info.get(i).data + "");
					} 
					break;
				case 30:
					if (isHavePer) {
						viewHolder.tvMoneyper30.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper30.setText(info.Info.get(i).data + "");
					} 
					break;
				case 31:
					if (isHavePer) {
						viewHolder.tvMoneyper31.setText(info.Info.get(i).data + "%");
					} else {
						viewHolder.tvMoneyper31.setText(info.Info.get(i).data + "");
					} 
					break;
				default:
					break;
				}
			}
				// Row 0 also shows the column titles, and its title scroll view joins the linked
				// list.
				if (position == 0) {
					// 第一行显示标题并加入联动滚动
					viewHolder.trsaleslisttitlesaleperform
							.setVisibility(View.VISIBLE);
					mListHorizontalScrollViewMyy.add(viewHolder.hsdatamessage);
					viewHolder.viewtitle.setVisibility(View.VISIBLE);
				} else {
					viewHolder.trsaleslisttitlesaleperform.setVisibility(View.GONE);
					viewHolder.viewtitle.setVisibility(View.GONE);
				}
				if (isHavePer) {
					viewHolder.tvMoneyper32.setText(allmonth + "%");
				} else {
					viewHolder.tvMoneyper32.setText(allmonth + "");
				} 
				// Each bind adds this row's scroll view and then links every pair of entries, each
				// entry with itself included. With 3 entries that is 9 setScrollView calls, so the
				// work grows with the square of the list size.
				mListHorizontalScrollViewMyy
						.add(viewHolder.hsdatamessagecontextsaleper);
				for (int ii = 0; ii < mListHorizontalScrollViewMyy.size(); ii++) {
					for (int j = 0; j < mListHorizontalScrollViewMyy.size(); j++) {
						mListHorizontalScrollViewMyy.get(ii)
								.setScrollView(mListHorizontalScrollViewMyy.get(j));
					}
				}
		}
	};
	/**
	 * Scratch list of checked labels used by the complete button. It is assigned in initControl
	 * and emptied after each filter.
	 */
	private List<String> mListChoiceType;
}
