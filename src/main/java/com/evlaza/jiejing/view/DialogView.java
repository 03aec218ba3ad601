/*
 * A calendar dialog that opens at January 2010 and turns a tapped day into a Chinese
 * month/day/weekday label in the EditText it was given. It also stores the yyyy-MM-dd form in
 * ClientManageActivity.SelectionTime. The Calendar passed to the constructor is reused as scratch
 * space and ends up holding the last tapped day. initView runs from the constructor, and the arrow
 * buttons page by month and rewrite the header.
 */
package com.evlaza.jiejing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.activity.ClientManageActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogView extends Dialog implements View.OnClickListener {
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	private EditText mEtetshowtimefollowupclient;
	private Context mContext;
	private SimpleDateFormat format;
	private Calendar calendarmyy;
	//声明两个全局变量
	int mDay;
	int mMonth;

	
	public DialogView(Context context, EditText mEtetshowtimefollowupclient,Calendar calendarmyy) {
		super(context, R.style.showtimedialog);
		this.mContext = context;
		this.mEtetshowtimefollowupclient = mEtetshowtimefollowupclient;
		this.calendarmyy = calendarmyy;
		initView();
	}

	private void initView() {
		setContentView(R.layout.dialog_view);
		mSetDateSelector = new ClientManageActivity.setDateSelector() {
			@Override
			public void setDateTime(EditText mEtetshowtimefollowupclient,
					String showTime) {
				mEtetshowtimefollowupclient.setText(showTime);
			}
		};

		format = new SimpleDateFormat("yyyy-MM-dd"); 
		calendar = (CalendarView) findViewById(R.id.calendar); 
		calendar.setSelectMore(false);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		calendarLeft.setOnClickListener(this);
		calendarRight.setOnClickListener(this);
		Date date;
		try {
			date = format.parse("2010-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String ya[] = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0]+"年"+"             "+ya[1]+"月");
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,Date selectedEndDate, Date downDate) {
				// In range mode the dialog only toasts and stays open.
				if(calendar.isSelectMore()){
					Toast.makeText(mContext,format.format(selectedStartDate)+
							"到"+format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
				}else{
					// This overwrites the caller's Calendar, so later reads from it see the tapped
					// day.
					calendarmyy.setTime(downDate);
					// Calendar.MONTH counts from 0, so March reads 2 and becomes 3.
					mMonth = calendarmyy.get(Calendar.MONTH)+1;//获取月份
					mDay = calendarmyy.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
					String mWay = calendarmyy.get(Calendar.DAY_OF_WEEK)+"";
					// 数字转换成中文方便展示
					if("1".equals(mWay)){
						mWay ="天";
					}else if("2".equals(mWay)){
						mWay ="一";
					}else if("3".equals(mWay)){
						mWay ="二";
					}else if("4".equals(mWay)){
						mWay ="三";
					}else if("5".equals(mWay)){
						mWay ="四";
					}else if("6".equals(mWay)){
						mWay ="五";
					}else if("7".equals(mWay)){
						mWay ="六";
					}
					String tempMonth;
					// A one-digit month such as 3 becomes 03, while 10 to 12 are kept as they are.
					// The day is never padded.
					if((mMonth+"").length() !=2){//不够的补零
						tempMonth= "0" + mMonth;
					}else{
						tempMonth= mMonth+"";
					}
					// SelectionTime gets the machine form and the EditText gets the label, for
					// example 2010-03-05 and 03月5日星期五.
					ClientManageActivity.SelectionTime = format.format(downDate);
					mSetDateSelector.setDateTime(mEtetshowtimefollowupclient,tempMonth+"月"+mDay+"日"+"星期"+mWay);
					dismiss();
				}
			}     	 
		});
	}  

	private ClientManageActivity.setDateSelector mSetDateSelector;

	@Override
	public void onClick(View v) {
		// Arrow paging works as in the other calendar dialogs: the returned string is split on
		// dashes into year and month for the header.
		String date = "";
		switch (v.getId()) {
		case R.id.calendarLeft:
			date = calendar.clickLeftMonth();
			String yal[] = date.split("-");
			calendarCenter.setText(yal[0]+"年"+"             "+yal[1]+"月");
			break;
		case R.id.calendarRight:
			date = calendar.clickRightMonth();                 
			String yar[] = date.split("-");
			calendarCenter.setText(yar[0]+"年"+"             "+yar[1]+"月");
			break;
		}
	}
}
