/*
 * Date-picking dialog that opens a CalendarView on the date held in the passed Calendar. The arrow
 * buttons page the month and refresh the header text. Tapping a day stores that day back into the
 * Calendar, writes it formatted into the target TextView through a setDateSelector made here that
 * only sets the text, and closes the dialog.
 */
package com.evlaza.jiejing.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.activity.BusinesscaseComparisonActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 营业情况比较分析表的日期选择：点一天，把日期按页面的格式（如2024-3-07）写进目标文字框，然后关闭
 */
public class DialogViewcomparison extends Dialog implements View.OnClickListener {

    private TextView mTvtarget;
    private CalendarView calendar;
    private TextView calendarCenter;
    private SimpleDateFormat format;
    private Calendar calendarmyy;
    private BusinesscaseComparisonActivity.setDateSelector mSetDateSelector;

    /**
     * 点选的日期也写进传入的Calendar，页面下次打开时从这一天开始
     */
    public DialogViewcomparison(Context context, TextView target, Calendar calendar) {
        super(context, R.style.showtimedialog);
        this.mTvtarget = target;
        this.calendarmyy = calendar;
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_view);
        mSetDateSelector = new BusinesscaseComparisonActivity.setDateSelector() {
            @Override
            public void setDateTime(TextView tvDateTime, String dateTimeString) {
                tvDateTime.setText(dateTimeString);
            }
        };
        // 与页面getDate相同：月不补零，日补零
        format = new SimpleDateFormat("yyyy-M-dd");
        calendar = (CalendarView) findViewById(R.id.calendar);
        // Passing false keeps the calendar out of its select-more mode, and the click handler uses
        // only downDate.
        calendar.setSelectMore(false);
        calendarCenter = (TextView) findViewById(R.id.calendarCenter);
        ((ImageButton) findViewById(R.id.calendarLeft)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.calendarRight)).setOnClickListener(this);
        // Order matters: the header is read from the calendar only after the calendar is set to
        // the stored date.
        calendar.setCalendarData(calendarmyy.getTime());
        showMonth(calendar.getYearAndmonth());

        calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
            public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
                // selectedStartDate and selectedEndDate are ignored; only the tapped day is used.
                calendarmyy.setTime(downDate);
                mSetDateSelector.setDateTime(mTvtarget, format.format(downDate));
                dismiss();
            }
        });
    }

    // 标题显示"yyyy年     M月"
    private void showMonth(String yearAndMonth) {
        // Expects year and month joined by "-". For example, "2024-3" shows "2024年", the spaces,
        // then "3月". A string with no "-" has no yam[1].
        String[] yam = yearAndMonth.split("-");
        calendarCenter.setText(yam[0] + "年" + "             " + yam[1] + "月");
    }

    @Override
    public void onClick(View v) {
        // Each arrow pages the calendar by one month and shows the month it returns. Clicks from
        // other ids are ignored.
        switch (v.getId()) {
            case R.id.calendarLeft:
                showMonth(calendar.clickLeftMonth());
                break;
            case R.id.calendarRight:
                showMonth(calendar.clickRightMonth());
                break;
        }
    }
}
