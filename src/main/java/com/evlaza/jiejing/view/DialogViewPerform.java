/*
 * Shows a CalendarView in a dialog for picking one day. A tapped day is stored as a full
 * year-month-day string in PerformanBusinessReportActivity.SelectionTime. The EditText passed in
 * receives the padded month with 月, the day with 日 and the Chinese weekday after 星期, and then the
 * dialog closes. The constructor does all setup through initView, which loads the layout, hooks
 * the arrow buttons to onClick for paging, starts the calendar at January 1, 2010 and registers
 * the tap listener. The Calendar passed in is shared with the caller and is overwritten by each
 * pick.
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
import com.evlaza.jiejing.activity.PerformanBusinessReportActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogViewPerform extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText mEtetshowtimefollowupclient;
    private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;
    private SimpleDateFormat format;
    /**
     * Caller-owned Calendar that each single-date tap overwrites with the tapped date.
     */
    private Calendar calendarmyy;
    /**
     * Month (1 to 12) and day of the latest tap; unlike the month-only dialogs, no year is kept.
     */
    int mMonth;
    int mDay;

    /**
     * Builds the full view in the constructor, so the dialog can be shown at once.
     */
    public DialogViewPerform(Context context, EditText mEtetshowtimefollowupclient, Calendar calendar) {
        super(context, R.style.showtimedialog);
        mContext = context;
        this.mEtetshowtimefollowupclient = mEtetshowtimefollowupclient;
        this.calendarmyy = calendar;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_view);
        // Set before the tap listener is registered, so it is never null when a tap is handled.
        mSetDateSelector = new ClientManageActivity.setDateSelector() {
            @Override
            public void setDateTime(EditText mEtetshowtimefollowupclient, String showTime) {
                mEtetshowtimefollowupclient.setText(showTime);
            }
        };
        // Full-date pattern, used for the starting date, for the stored SelectionTime and for the
        // Toast text.
        format = new SimpleDateFormat("yyyy-MM-dd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false);
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        calendarLeft.setOnClickListener(this);
        calendarRight.setOnClickListener(this);
        try {
            Date curDate = format.parse("2010-01-01"); // 初始化日历显示

            // The starting date is fixed at January 1, 2010. On ParseException only the stack
            // trace is printed and this call is skipped.
            calendar.setCalendarData(curDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Year and month for the header come from the first two hyphen-separated parts. A string
        // without a hyphen would make yam[1] throw ArrayIndexOutOfBoundsException.
        String[] yam = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(yam[0] + "年" + "             " + yam[1] + "月");


        // 监听所选中的日期
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date selectedStartDate,
                                    Date selectedEndDate, Date downDate) {
                // Multi-select is off from initView, so the else branch handles taps. The range
                // branch only shows a Toast and keeps the dialog open.
                if (calendar.isSelectMore()) {
                    Toast.makeText(mContext,
                            format.format(selectedStartDate) + "到"
                                    + format.format(selectedEndDate),
                            Toast.LENGTH_SHORT).show();
                } else {
                    calendarmyy.setTime(downDate);

                    // Calendar.MONTH is zero-based, so 1 is added.
                    mMonth = calendarmyy.get(Calendar.MONTH) + 1;
                    mDay = calendarmyy.get(Calendar.DAY_OF_MONTH);
                    String mWay = String.valueOf(calendarmyy
                            .get(Calendar.DAY_OF_WEEK));
                    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and each value is
                    // swapped for its Chinese weekday character. For example, 1 gives 天 and 2
                    // gives 一.
                    if ("1".equals(mWay)) {
                        mWay = "天";
                    } else if ("2".equals(mWay)) {
                        mWay = "一";
                    } else if ("3".equals(mWay)) {
                        mWay = "二";
                    } else if ("4".equals(mWay)) {
                        mWay = "三";
                    } else if ("5".equals(mWay)) {
                        mWay = "四";
                    } else if ("6".equals(mWay)) {
                        mWay = "五";
                    } else if ("7".equals(mWay)) {
                        mWay = "六";
                    }


                    String tempMonth = String
                            .valueOf(mMonth);
                    // Single-digit months get a leading zero, so 3 becomes 03; 10 to 12 stay as
                    // they are.
                    if (tempMonth.length() != 2) {
                        tempMonth = "0" + mMonth;
                    } else {
                        tempMonth = String.valueOf(mMonth);
                    }
                    // Formatted straight from the tapped Date as yyyy-MM-dd, not built from the
                    // padded fields above.
                    PerformanBusinessReportActivity.SelectionTime =  format.format(downDate);
                    // The shown text has no year, and only the month is padded. For example, month
                    // 3, day 5 on a Monday gives 03月5日星期一.
                    mSetDateSelector.setDateTime(mEtetshowtimefollowupclient,tempMonth
                            + "月"
                            + mDay
                            + "日"
                            + "星期" + mWay);
                    // Dismisses only after SelectionTime and the EditText are both written.
                    dismiss();
                }
            }
        });
    }

    private ClientManageActivity.setDateSelector mSetDateSelector;
    @Override
    public void onClick(View v) {
        // Either arrow asks the calendar to move and rebuilds the header from the returned string,
        // split on hyphens as in initView.
        switch (v.getId()) {
            case R.id.calendarLeft:
                String[] yal = calendar.clickLeftMonth().split("-");
                calendarCenter.setText(yal[0] + "年" + "             " + yal[1] + "月");
                break;
            case R.id.calendarRight:
                String[] yar = calendar.clickRightMonth().split("-");
                calendarCenter.setText(yar[0] + "年" + "             " + yar[1] + "月");
                break;
        }
    }
}
