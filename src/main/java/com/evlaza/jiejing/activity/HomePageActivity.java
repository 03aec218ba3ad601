/*
 * Builds the app's main screen as a FragmentTabHost with five bottom tabs, each showing one
 * fragment class. initControl binds the host to the support fragment manager and the
 * R.id.realcontent container before any tab is added, then opens on the fifth tab. Each tab
 * indicator is an inflated bottom-item layout that shows only a selector image. Pressing back
 * twice within two seconds ends the process; a single press only records the time and shows a
 * toast.
 */
package com.evlaza.jiejing.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.Toast;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.fragment.Fragment0;
import com.evlaza.jiejing.fragment.Fragment1;
import com.evlaza.jiejing.fragment.Fragment2;
import com.evlaza.jiejing.fragment.Fragment3;
import com.evlaza.jiejing.fragment.Fragment4;

/**
 * HomePageActivity  底部五个主页面
 */
public class HomePageActivity extends FragmentActivity {
	
	/**
	 * Static reference to the most recently created instance. It is set in initControl and
	 * cleared when that instance is destroyed.
	 */
	public static HomePageActivity instance;
	private FragmentTabHost mTabhost;
	private LayoutInflater mInflater;
	/**
	 * Time in milliseconds of the last back press that showed the toast. It starts at 0, so the
	 * first press always gets the toast, because the current millis minus 0 is far above 2000.
	 */
	private double recordTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homepage);
		initControl();
	}

	private void initControl(){
		instance=this;
		mInflater = LayoutInflater.from(this);
		mTabhost = (FragmentTabHost) findViewById(R.id.tabhosta);
		// setup has to run before any addTab call. It binds the host to this activity's support
		// fragment manager and to the container where the selected tab's fragment is placed.
		mTabhost.setup(this,getSupportFragmentManager(),R.id.realcontent);
		// The tab tag is also passed as the name, but getTabItemView never uses it, so only the
		// selector image is visible.
		TabHost.TabSpec spec0 = mTabhost.newTabSpec("文档").setIndicator(getTabItemView("文档",R.drawable.btn_document_selector)); 
		mTabhost.addTab(spec0,Fragment0.class, null);
		
		TabHost.TabSpec spec1 = mTabhost.newTabSpec("职能").setIndicator(getTabItemView("职能",R.drawable.btn_function_selector)); 
		mTabhost.addTab(spec1,Fragment1.class, null);

		TabHost.TabSpec spec2 = mTabhost.newTabSpec("智能").setIndicator(getTabItemView("智能",R.drawable.btn_smart_selector));
		mTabhost.addTab(spec2,Fragment2.class, null);

		TabHost.TabSpec spec3 = mTabhost.newTabSpec("通讯").setIndicator(getTabItemView("通讯",R.drawable.btn_communication_selector));
		mTabhost.addTab(spec3,Fragment3.class, null);

		TabHost.TabSpec spec4 = mTabhost.newTabSpec("我的").setIndicator(getTabItemView("我的",R.drawable.btn_my_selector));
		mTabhost.addTab(spec4,Fragment4.class, null);
		// Index 4 is the fifth tab added, the one backed by Fragment4, so the screen opens there
		// rather than on the first tab.
		mTabhost.setCurrentTab(4);
		
		
	}
	
	private View getTabItemView(String name,int bgiamgeId){
		View view = mInflater.inflate(R.layout.layout_bottom, null);
		ImageView imageView=(ImageView) view.findViewById(R.id.ivBottomImage);
		imageView.setBackgroundResource(bgiamgeId);
		return view;
	}
	
	@Override
	protected void onDestroy() {
		// The identity check stops an older instance that is destroyed late from clearing the
		// reference a newer instance has set.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mbl=true;
		// Example: presses at 10000 and 11500 ms differ by 1500, which is under 2000, so the
		// process exits. A press at 13000 after one at 10000 differs by 3000, so the toast shows
		// again and the time resets. Back always returns true; any other key goes to super.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN){
			if(System.currentTimeMillis()-recordTime<2000){
				System.exit(0);
			}else {
				recordTime=System.currentTimeMillis();
				Toast.makeText(HomePageActivity.this, "再按一次退出！", Toast.LENGTH_LONG).show();
			}
		}else {
			mbl=super.onKeyDown(keyCode, event);
		}
		return mbl;
	}
}
