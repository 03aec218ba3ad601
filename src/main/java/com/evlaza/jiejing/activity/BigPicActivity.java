/*
 * Full-screen picture viewer that pages through the URL list passed in the intent, starting at a
 * given position. getIntentParams must run before initControls, which builds one page per URL and
 * loads each image through PicLoad. The page listener keeps the title showing the current position
 * and the total.
 */
package com.evlaza.jiejing.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.ViewPagerAdapter;
import com.evlaza.jiejing.util.MyViewPager;
import com.evlaza.jiejing.util.PicLoad;

import java.util.ArrayList;
import java.util.List;

public class BigPicActivity extends IjActivity{
	private MyViewPager mVpBigPic;
	private ViewPagerAdapter mBigPicAdpter;
	private List<View> mAdvPics = new ArrayList<View>();
	private List<String> mPicUrls = new ArrayList<String>();
	private TextView mTvTitle ;
	private int mIndexStart = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_pic);
		getIntentParams();
		initControls();
	}
	
	protected void getIntentParams() {
		// The position is zero-based but the title adds one. When the index extra is absent it
		// defaults to 1, so the second picture is selected and the title reads 2 over the count.
		mIndexStart = getIntent().getIntExtra("index", 1);
		mPicUrls = getIntent().getStringArrayListExtra("picUrls");
		mTvTitle = (TextView) findViewById(R.id.tvTitle_titlelayout);
		if (mPicUrls != null) {
			mTvTitle.setText(mIndexStart +1 + "/" + mPicUrls.size());
		}
	}
	
	private void initControls() {
		findViewById(R.id.btnLeft_titlelayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mVpBigPic = (MyViewPager) findViewById(R.id.viewpagerCompanyIntroduce);
		// A page is added even for an empty URL, so page positions match list positions; that page
		// just shows no image.
		for(int i = 0;i < mPicUrls.size();i ++) {
			View rv = View.inflate(this, R.layout.big_pic_loading, null);
			
			ImageView ivCompanyPic = (ImageView) rv.findViewById(R.id.iv_big_pic_loading);
			ProgressBar pb = (ProgressBar) rv.findViewById(R.id.probar_big_pic_loading);
			// The progress bar starts hidden and is handed to PicLoad together with the ImageView.
			pb.setVisibility(View.GONE);
			mAdvPics.add(rv);
			 
			String picUrl = mPicUrls.get(i);
			
			if (!TextUtils.isEmpty(picUrl)) {
				PicLoad.getImage(ivCompanyPic, "FamousCompany", picUrl, pb);
			}
		}
		mBigPicAdpter = new ViewPagerAdapter(mAdvPics);
		mVpBigPic.setAdapter(mBigPicAdpter);
		mVpBigPic.setOnPageChangeListener(new GuidePageChangeListener());
		// Selecting the start page here lines the pager up with the title set in getIntentParams.
		mVpBigPic.setCurrentItem(mIndexStart);
	}
	
	
	/**
	 * 指引页面改监听器
	 */
	private final class GuidePageChangeListener implements
			ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(int arg0) {
			if (mPicUrls != null) {
				// arg0 is the zero-based page index, so page 0 of a 5-picture list shows 1/5.
				mTvTitle.setText(arg0 + 1 + "/" + mPicUrls.size());
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}
}
