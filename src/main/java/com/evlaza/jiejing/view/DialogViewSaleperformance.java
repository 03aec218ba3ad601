/*
 * Shows a CalendarView in a dialog to pick a month for SalePerformanceReportActivity. Any tapped
 * day is reduced to its year and two-digit month. That value is stored as year-month in the
 * activity's static SelectionTime and shown in the given EditText as year 年 month 月, and then the
 * dialog closes. The constructor runs initView, which loads the layout, binds the arrow buttons to
 * onClick, starts the calendar at January 2010 and installs the tap listener. The Calendar passed
 * in is overwritten by each pick, so the caller sees the change.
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
import com.evlaza.jiejing.activity.SalePerformanceReportActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DialogViewSaleperformance extends Dialog implements View.OnClickListener {

    private Context mContext;
    private EditText mEtetshowtimefollowupclient;
    private CalendarView calendar;
    private ImageButton calendarLeft;
    private TextView calendarCenter;
    private ImageButton calendarRight;
    private SimpleDateFormat format;
    /**
     * Shared with the caller; each single-date tap sets it to the tapped date.
     */
    private Calendar calendarmyy;
    /**
     * Year, month (1 to 12) and day of the latest tap.
     */
    int mYear;
    int mMonth;
    int mDay;

    /**
     * All view setup happens here, so the dialog is ready to show once constructed.
     */
    public DialogViewSaleperformance(Context context, EditText mEtetshowtimefollowupclient, Calendar calendar) {
        super(context, R.style.showtimedialog);
        mContext = context;
        this.mEtetshowtimefollowupclient = mEtetshowtimefollowupclient;
        this.calendarmyy = calendar;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_view);

        mSetDateSelector = new ClientManageActivity.setDateSelector() {
            @Override
            public void setDateTime(EditText mEtetshowtimefollowupclient, String showTime) {
                mEtetshowtimefollowupclient.setText(showTime);
            }
        };
        // Year-month pattern; parse stops after the month, so the trailing -01 in the starting
        // string below is ignored without error.
        format = new SimpleDateFormat("yyyy-MM");
        calendar = (CalendarView) findViewById(R.id.calendar);
        calendar.setSelectMore(false);
        calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        calendarRight = (ImageButton) findViewById(R.id.calendarRight);
        calendarLeft.setOnClickListener(this);
        calendarRight.setOnClickListener(this);
        try {
            Date curDate = format.parse("2010-01-01"); // 初始化日历显示

            // The starting date is January 1, 2010, not today. A ParseException only prints its
            // trace and skips this call.
            calendar.setCalendarData(curDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The header uses the first two hyphen-separated parts. Without a hyphen, yam[1] would
        // throw ArrayIndexOutOfBoundsException.
        String[] yam = calendar.getYearAndmonth().split("-");
        calendarCenter.setText(yam[0] + "年" + "             " + yam[1] + "月");

        // 监听所选中的日期
        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date selectedStartDate,
                                    Date selectedEndDate, Date downDate) {
                // Multi-select was turned off above, so taps reach the else branch. The range
                // branch only shows a Toast.
                if (calendar.isSelectMore()) {
                    Toast.makeText(mContext,
                            format.format(selectedStartDate) + "到"
                                    + format.format(selectedEndDate),
                            Toast.LENGTH_SHORT).show();
                } else {
                    calendarmyy.setTime(downDate);

                    mYear = calendarmyy.get(Calendar.YEAR); // 获取Calendar中的年，月，日
                    // Calendar.MONTH starts at 0, hence the +1.
                    mMonth = calendarmyy.get(Calendar.MONTH) + 1;
                    mDay = calendarmyy.get(Calendar.DAY_OF_MONTH);


                    String tempMonth = String
                            .valueOf(mMonth);
                    // Months 1 to 9 are padded with a zero, so 3 becomes 03, which keeps the
                    // stored value at two month digits.
                    if (tempMonth.length() != 2) {
                        tempMonth = "0" + mMonth;
                    } else {
                        tempMonth = String.valueOf(mMonth);
                    }
                    // Static value read elsewhere: the year, a hyphen, then the padded month.
                    SalePerformanceReportActivity.SelectionTime =  String.valueOf(mYear) + "-" + tempMonth;
                    // The EditText gets the same year and month joined by 年 and ended by 月.
                    mSetDateSelector.setDateTime(mEtetshowtimefollowupclient,String.valueOf(mYear)
                            + "年"
                            + tempMonth
                            + "月");
                    // The dialog closes only after both outputs are written.
                    dismiss();
                }
            }
        });
    }

    private ClientManageActivity.setDateSelector mSetDateSelector;

    @Override
    public void onClick(View v) {
        // Arrow taps ask the calendar to move and relabel the header from the hyphen-split string
        // it returns.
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
