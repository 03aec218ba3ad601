/*
 * Shows a two-column year picker for a start and an end year and hands the chosen years to a
 * DateDialogListener. When a ContentResolver is given, each constructor saves the system
 * date-format setting and forces it to yyyy-MM-dd, and dismiss writes the saved value back. Every
 * close path (back, cancel, a valid confirm) goes through dismiss. onCreate builds the view, hides
 * all but the first column of both pickers via hideMonth, seeds them from the given years, and
 * checks the order of the years on confirm.
 */
package com.evlaza.jiejing.view;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaza.jiejing.R;

public class DateDialog extends Dialog {

	protected Context mContext;
	protected DateDialogListener dateDialogListener;
	private ContentResolver resolver;
	/**
	 * Holds the system date format read in a constructor; the literal survives only when no
	 * resolver is passed, and then dismiss never writes it.
	 */
	private String defaultFormat = "yyyy-MM-dd";
	private String fromDate;
	private String toDate;

	public DateDialog(Context context, DateDialogListener dateDialogListener,ContentResolver resolver) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.dateDialogListener = dateDialogListener;
		this.resolver = resolver;
		// Reading before writing matters: if the two calls were swapped, the saved value would be
		// yyyy-MM-dd and dismiss could not restore the previous setting.
		if(resolver !=null){
			defaultFormat = Settings.System.getString(resolver, Settings.System.DATE_FORMAT);
			Settings.System.putString(resolver, Settings.System.DATE_FORMAT, "yyyy-MM-dd");
		}
	}

	public DateDialog(Context context, String fromDate, String toDate, DateDialogListener dateDialogListener,ContentResolver resolver) {
		super(context, R.style.dialog);
		this.mContext = context;
		this.dateDialogListener = dateDialogListener;
		this.fromDate = fromDate;
		this.toDate = toDate;
		this.resolver = resolver;
		if(resolver !=null){
			defaultFormat = Settings.System.getString(resolver, Settings.System.DATE_FORMAT);
			Settings.System.putString(resolver, Settings.System.DATE_FORMAT, "yyyy-MM-dd");
		}

	}

	@Override
	public void dismiss() {
		// Restores the value saved in a constructor before the dialog closes.
		if(resolver!=null){
			Settings.System.putString(resolver, Settings.System.DATE_FORMAT,defaultFormat);
		}
		super.dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datedialog);
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle_titlelayout);
		tvTitle.setText("就读时间");
		ImageButton btnLeft = (ImageButton) findViewById(R.id.btnLeft_titlelayout);
		btnLeft.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dismiss();
			}
		});
		View btnRight = findViewById(R.id.btnRight_titlelayout);
		btnRight.setVisibility(View.INVISIBLE);

		final DatePicker fromDatePicker = (DatePicker) findViewById(R.id.dpfrom_datedialog);
		final DatePicker toDatePicker = (DatePicker) findViewById(R.id.dpto_datedialog);
		hideMonth(fromDatePicker);
		hideMonth(toDatePicker);
		// from date
		if (fromDate != null && !"".equals(fromDate) && !"0".equals(fromDate)) {
			fromDatePicker.updateDate(Integer.valueOf(fromDate), 1, 1);
		} else {// 默认显示3年前的时间
			// The picker still shows its initial date here, so its year Y becomes Y - 3.
			fromDatePicker.updateDate(fromDatePicker.getYear() - 3, 1, 1);
		}
		// to date
		if (toDate != null && !"".equals(toDate) && !"0".equals(toDate)) {
			toDatePicker.updateDate(Integer.valueOf(toDate), 1, 1);
		}

		View confirm = findViewById(R.id.btnconfirm_datedialog);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check
				if (fromDatePicker.getYear() > toDatePicker.getYear()) {
					Toast.makeText(mContext, "入学时间不能大于毕业时间", Toast.LENGTH_SHORT).show();
				} else {
					// Both years go out as plain strings, for example "2012" and "2016", and then
					// the dialog closes.
					dateDialogListener.onConfirm(String.valueOf(fromDatePicker.getYear()), String.valueOf(toDatePicker.getYear()));
					dismiss();
				}

			}
		});
		View cancel = findViewById(R.id.btncancel_datedialog);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Receives the confirmed start and end years as strings.
	 */
	public interface DateDialogListener {
		public abstract void onConfirm(String fromDate, String toDate);
	}

	
	 /**
	  * Relies on the picker's internal layout. On API 15 and later the column container sits one
	  * level deeper, at child 0 of child 0; before that it is child 0. Children 1 and 2 are set
	  * GONE, leaving child 0 visible. A null picker is ignored.
	  */
	 public  void hideMonth(DatePicker mDatePicker) {    
		 if(mDatePicker!=null){
			 int sdkVersion =Integer.parseInt(Build.VERSION.SDK);
			 // 隐藏第2、3个子控件
			 if (sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {    
				 	ViewGroup mLayout = (ViewGroup)((ViewGroup)mDatePicker.getChildAt(0)).getChildAt(0);
				 	mLayout.getChildAt(1).setVisibility(View.GONE);
				 	mLayout.getChildAt(2).setVisibility(View.GONE);
			 } else {
				 ViewGroup mLayout = (ViewGroup)mDatePicker.getChildAt(0);
				 mLayout.getChildAt(1).setVisibility(View.GONE);
				 mLayout.getChildAt(2).setVisibility(View.GONE);
			 }
		 }		       
	 }
}
