/*
 * The month-picking variant of the calendar dialog: a tap on any day records only its year and
 * month, then closes. It stores the result as yyyy-MM in AppointmentvisitActivity.SelectionTime
 * and as a Chinese year/month label in the given EditText. It reuses ClientManageActivity's
 * setDateSelector callback and the same dialog_view layout as the day pickers. The constructor
 * runs initView, so everything is wired on creation, and the arrow buttons page by month and
 * redraw the header.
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
import com.evlaza.jiejing.activity.AppointmentvisitActivity;
import com.evlaza.jiejing.activity.ClientManageActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogViewAppointmentvisit extends Dialog implements View.OnClickListener {
	private CalendarView calendar;
	private ImageButton calendarLeft;
	private TextView calendarCenter;
	private ImageButton calendarRight;
	private EditText mEtetshowtimefollowupclient;
	private Context mContext;
	private SimpleDateFormat format;
	/**
	 * The caller-supplied Calendar, overwritten with each tapped day.
	 */
	private Calendar calendarmyy;
	int mDay;
	int mMonth;
	int mYear;

	public DialogViewAppointmentvisit(Context context, EditText mEtetshowtimefollowupclient,Calendar calendarmyy) {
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
			public void setDateTime(EditText mEtetshowtimefollowupclient,String showTime) {
				mEtetshowtimefollowupclient.setText(showTime);
			}
		};

		// The yyyy-MM pattern shapes both the range toast and the parse of the starting date
		// below.
		format = new SimpleDateFormat("yyyy-MM"); 
		calendar = (CalendarView) findViewById(R.id.calendar); 
		calendar.setSelectMore(false);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		calendarLeft.setOnClickListener(this);
		calendarRight.setOnClickListener(this);
		Date date;
		try {
			// DateFormat.parse stops once the pattern is matched and ignores the trailing -01, so
			// the calendar opens at January 2010.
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
				// Range mode toasts both ends as yyyy-MM and leaves the dialog open.
				if(calendar.isSelectMore()){
					Toast.makeText(mContext,format.format(selectedStartDate)+"到"+format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
				}else{
					// Only YEAR and MONTH feed the output. The day is read, but nothing below
					// uses it.
					calendarmyy.setTime(downDate);
					mYear = calendarmyy.get(Calendar.YEAR);//获得年
					mMonth = calendarmyy.get(Calendar.MONTH)+1;//获取月份
					mDay = calendarmyy.get(Calendar.DAY_OF_MONTH);//获取当前月份的日期号码
					String tempMonth;
					// Month 7 becomes 07, and 12 stays 12.
					if((mMonth+"").length() !=2){//不够的补零
						tempMonth= "0" + mMonth;
					}else{
						tempMonth= mMonth+"";
					}
					// A tap on any day in July 2010 gives 2010-07 here and 2010年07月 in the
					// EditText.
					AppointmentvisitActivity.SelectionTime = mYear +"-"+tempMonth;
					mSetDateSelector.setDateTime(mEtetshowtimefollowupclient,mYear+"年"+tempMonth+"月");
					dismiss();
				}
			}     	 
		});
	}  

	private ClientManageActivity.setDateSelector mSetDateSelector;

	@Override
	public void onClick(View v) {
		String date = "";
		// Each arrow moves the calendar one month and rebuilds the header from the first two
		// dash-separated parts of the returned string.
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
