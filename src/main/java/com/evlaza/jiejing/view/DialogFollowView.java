/*
 * A single-date calendar dialog that opens at January 2015, writes the tapped day as yyyy-MM-dd
 * into the TextView passed in, and closes. The constructor runs initView at once, so the layout,
 * the CalendarView and all listeners exist right after construction. The arrow buttons page the
 * calendar by month and rewrite the year/month header from the string the CalendarView returns.
 */
package com.evlaza.jiejing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.activity.AddFollowActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DialogFollowView extends Dialog implements View.OnClickListener {
	private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;
    private SimpleDateFormat format; 
    private Context mContext;
    private TextView mTvetshowtimefollowupclient;
	public DialogFollowView(Context context,TextView mTvetshowtimefollowupclient) {
		super(context, R.style.showtimedialog);
		this.mContext = context;
		this.mTvetshowtimefollowupclient = mTvetshowtimefollowupclient;
		initView();
	}
	private void initView(){  
        setContentView(R.layout.dialog_view);
        // A local implementation of the activity's callback; all it does is set the given
        // TextView's text.
        mSetDateSelectorFollow = new AddFollowActivity.setDateTimeFollow() {
			@Override
			public void setDateTimeFollow(TextView mTvetshowtimefollowupclient, String showTime) {
				mTvetshowtimefollowupclient.setText(showTime);
			}
		};
		 
        format = new SimpleDateFormat("yyyy-MM-dd"); 
        calendar = (CalendarView) findViewById(R.id.calendar); 
        // While select-more stays false, item clicks take the single-date branch below.
        calendar.setSelectMore(false);
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        calendarLeft.setOnClickListener(this);
        calendarRight.setOnClickListener(this);
        Date date;
		try {
			date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // getYearAndmonth must return a dash-separated string whose first two parts are year and
        // month. The header shows year, a run of spaces, then month.
        String ya[] = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(ya[0]+"年"+"             "+ya[1]+"月");
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,Date selectedEndDate, Date downDate) {
				// Range mode only toasts the two ends and closes. Single mode fills the TextView
				// with the tapped date, for example 2015-01-20, toasts it, and closes.
				if(calendar.isSelectMore()){
					Toast.makeText(mContext,format.format(selectedStartDate)+
							"到"+format.format(selectedEndDate), Toast.LENGTH_SHORT).show();
					dismiss();
				}else{
					mSetDateSelectorFollow.setDateTimeFollow(mTvetshowtimefollowupclient,format.format(downDate));  
					Toast.makeText(mContext, format.format(downDate), Toast.LENGTH_SHORT).show();
					dismiss();
				}
			}     	 
		});
	}  
	
	private AddFollowActivity.setDateTimeFollow mSetDateSelectorFollow;
	
	@Override
	public void onClick(View v) {
		 String date= "";
		  // Both arrows move the calendar one month and split its returned string the same way
		  // initView does to redraw the header.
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
