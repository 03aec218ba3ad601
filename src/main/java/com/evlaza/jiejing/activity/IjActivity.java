/*
 * Base class for the app's screens. onCreate hides the title bar, locks portrait and sets the
 * keyboard mode. setContentView inflates the layout, then uses reflection to fill the subclass's
 * View fields, matched by field name or @ID, so those fields can be used as soon as it returns.
 * The class also offers two loading indicators, title-bar helpers, request helpers that turn a
 * server reply into an error string that is empty on success, and a right swipe that finishes the
 * screen. When the screen is off on pause, or the app is not in the foreground on stop, it saves
 * false under a foreground key in preferences.
 */
package com.evlaza.jiejing.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.application.MyApplication;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.parser.DataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.util.SPreferences;
import com.evlaza.jiejing.util.UploadImage;
import com.evlaza.jiejing.view.LoadingDialog;

import java.io.File;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * IjActivity  页面父类
 */
public class IjActivity extends FragmentActivity implements GestureDetector.OnGestureListener{

	/**
	 * Set to this in onCreate; used as the Context for dialogs and by subclasses' inner tasks.
	 */
	protected IjActivity mContext;
	/**
	 * Nulled in onDestroy, so dismissProgressDialog checks it before posting.
	 */
	public Handler mHandler =new Handler();
	protected ProgressDialog mProgressDialog;
	
	/**
	 * True before onCreate and after onDestroy; while it is true, showProgressDialogmyy and
	 * dismissProgressDialog do nothing.
	 */
	private boolean mIsDestroy = true;
	
	/**
	 * Minimum rightward travel in pixels for the swipe in onFling that finishes the activity.
	 */
	public static final int FLEEP_DISTANCE = 120;
	private GestureDetector mGestureDetector;
	
	/**
	 * A LoadingDialog used by showProgressDialog and closeProgressDialog; it is separate from
	 * mProgressDialog, which belongs to showProgressDialogmyy and dismissProgressDialog.
	 */
	private LoadingDialog progressDialog = null;
	
	private MyApplication mApplication; 
	
	private final String ISFOREGROUND_KEY = "ISFOREGROUND_KEY";
	
	
	/**
	 * Must have runtime retention because initComponents reads it by reflection; value is a
	 * resource name of type "id" in the app package.
	 */
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public static @interface ID {
		String value();
	}
	
	@Override
	public void setContentView(int layoutResID)
	{
		// Fields are bound before super.setContentView, so they are already set when a subclass's
		// call returns.
		View v = LayoutInflater.from(this).inflate(layoutResID, null);
		initComponents(this, v, this);
		super.setContentView(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before content is set. It works here because subclasses
		// call setContentView only after super.onCreate returns.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		//强制为竖屏   
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		mContext = this;
		mIsDestroy = false;
		
		// This activity is the listener, so the flings fed in by dispatchTouchEvent reach onFling.
		mGestureDetector = new GestureDetector(this);
		progressDialog = new LoadingDialog();
		mApplication = (MyApplication) getApplication();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The static CommonData.USERID is kept in the bundle so onRestoreInstanceState can put it
		// back after the activity is recreated.
		outState.putString("userid", CommonData.USERID);
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		CommonData.USERID = savedInstanceState.getString("userid");
	}
	
	
	// 防止过早的将handle设为null后将handler.post里面的程序都不执行
	@Override
	protected void onDestroy() {
		// 直接关闭，不再 post 到之后：界面销毁时不留下还挂着的对话框窗口
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		mIsDestroy = true;
		// Once this is null, dismissProgressDialog stops posting.
		mHandler = null;
		super.onDestroy();
	}
	
	
	public void loginWebview() {
		
	}


	/** 显示进度滚轮旋转 */
	public void showProgressDialogmyy() {
		showProgressDialogmyy(null);
	}
	
	/** 显示附有文字的进度滚轮 */
	public void showProgressDialogmyy(String strShow) {
		if (!mIsDestroy) {
			// The dialog is built once. ProgressDialog.show creates and shows it, then its content
			// is swapped for the spinning progress_dialog view. Later calls only re-show it, so a
			// different strShow passed later has no effect.
			if (mProgressDialog == null) {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		        View view = inflater.inflate(R.layout.progress_dialog, null);  
		        ImageView img = (ImageView)view.findViewById(R.id.progress_dialog_img);
		        TextView txt = (TextView)view.findViewById(R.id.progress_dialog_txt);
		        
		        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_dialog_progressbar);  
		        img.setAnimation(anim);
		        mProgressDialog = ProgressDialog.show(this, "", TextUtils.isEmpty(strShow)?
		        		getResources().getString(R.string.loading) : strShow);
		        if(TextUtils.isEmpty(strShow)){
		        	txt.setText("加载中");
		        }else{
		        	txt.setText(strShow);
		        }
		        mProgressDialog.setContentView(view);  
		        mProgressDialog.setCanceledOnTouchOutside(false);
		        mProgressDialog.setCancelable(true); // 菊花可点击取消
			} else if (!mProgressDialog.isShowing()) {
				mProgressDialog.show();
			}
		}
	}

	/** 取消正在加载的loading滚轮 */
	public void dismissProgressDialog() {
		if (!mIsDestroy && mHandler != null) {
			// Dismissal is posted through the handler, so callers on any thread can use it; the
			// runnable checks the dialog again when it runs.
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if(mProgressDialog!=null && mProgressDialog.isShowing()) {
						try {
							mProgressDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			
		}
	}
	
	/**
	 * Shows the title bar's left button, if the layout has one, and makes it close the activity.
	 */
	public void setLeftBtnClick(){
		Button  btnLeft = (Button) findViewById(R.id.btn_title_left);
		if (btnLeft != null) {
			btnLeft.setVisibility(View.VISIBLE);
			btnLeft.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
	
	/**
	 * 设置标题文字
	 * @param title 如果为null，则不更改标题，否则更改标题
	 */
	public void setTitleStr(String title){
		if (title != null) {
			TextView tv = (TextView) findViewById(R.id.tv_title);
			if (tv != null) {
				tv.setText(title);
				tv.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	 * 设置右侧文字
	 * @param str 如果为null，则不更改，否则更改右侧文字
	 */
	public void setRightStr(String str){
		if (str != null) {
			TextView tv = (TextView) findViewById(R.id.tv_title_right);
			if (tv != null) {
				tv.setText(str);
				tv.setVisibility(View.VISIBLE);
			}
	    }
	}
	
	/**
	 * 右侧按钮处，添加自定义按钮
	 * @param view 如果为null，则不添加，否则添加
	 */
	public void setRightView(View view){
		if (view != null) {
			RelativeLayout layout = (RelativeLayout)findViewById(R.id.btn_title_right);
			if(layout!=null){
				// Old views are cleared so repeated calls replace the custom right view instead of
				// stacking them.
				layout.removeAllViews();
				layout.addView(view);
			}
		}
	}

	protected void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 发请求，解析数据, 返回错误信息,成功则错误信息为空字符串
	 */
	protected String requestDataAndGetErrorMsg(RequestBuilder.RequestObject reqObj,
			DataClass dc) {
		// Returns "" only when the server code is "1". A null code or any exception gives the
		// loaddata_exception text. Any other code returns dc.msg, or that text when dc.msg is
		// empty.
		String failStr = "";
		String requestUrl = RequestBuilder.build(reqObj);
		try {
			// dc is filled in place, and its code and msg are read afterwards. Subclasses call
			// this from AsyncTask.doInBackground.
			IjConnect.doRequest(requestUrl, dc);
			if (dc.code == null) {
				failStr = this.getResources().getString(
					R.string.loaddata_exception);
			} else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {// 访问异常，给出提示
				failStr = TextUtils.isEmpty(dc.msg) ? this.getResources().getString(
					R.string.loaddata_exception) : dc.msg;
			} 
		} catch (Exception e) {
			failStr = this.getResources()
					.getString(R.string.loaddata_exception);
			e.printStackTrace();
		}
		return failStr;
	}
	
	/**
	 * 发请求，解析数据, 返回错误信息,成功则错误信息为空字符串
	 */
	protected String requestDataAndGetErrorMsgPost(RequestBuilder.RequestObject reqObj,
			DataClass dc,List<NameValuePair> pairs) {
		String failStr = "";
		String requestUrl = RequestBuilder.build(reqObj);
		try {
			// Maps the result to an error string by the same rules as requestDataAndGetErrorMsg;
			// the only difference is that pairs go through doRequestpost.
			IjConnect.doRequestpost(requestUrl, dc, pairs);
			if (dc.code == null) {
				failStr = this.getResources().getString(
					R.string.loaddata_exception);
			} else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {// 访问异常，给出提示
				failStr = TextUtils.isEmpty(dc.msg) ? this.getResources().getString(
					R.string.loaddata_exception) : dc.msg;
			}
		} catch (Exception e) {
			failStr = this.getResources()
					.getString(R.string.loaddata_exception);
			e.printStackTrace();
		}
		return failStr;
	}
	

	/**
	 * 上传文件，返回错误信息
	 * 
	 * @param reqObj
	 * @param filePath
	 * @param dc
	 */
	protected String uploadFileAndGetErrorMsg(RequestBuilder.RequestObject reqObj, String filePath,
			DataClass dc) {
		// Passes a fixed server base address on to RequestBuilder.build in the four-argument
		// overload.
		return uploadFileAndGetErrorMsg(reqObj, filePath, dc, "https://server.example/api/");
	}
	
	protected String uploadFileAndGetErrorMsg(RequestBuilder.RequestObject reqObj, String filePath,
			DataClass dc, String serverSite) {
		String failStr = "";
		String requestUrl = RequestBuilder.build(reqObj, serverSite);
		String strResult;
		try {
			strResult = UploadImage.uploadFile(new File(filePath), requestUrl);
			// The upload reply string is parsed into dc, and then the same code rules as the
			// request helpers give the error string.
			dc.getDataClassFromStr(strResult);
			if (dc.code == null) {
				failStr = this.getResources().getString(
					R.string.loaddata_exception);
			} else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {// 访问异常，给出提示
				failStr = TextUtils.isEmpty(dc.msg) ? this.getResources().getString(
					R.string.loaddata_exception) : dc.msg;
			}
		} catch (Exception e) {
			failStr = this.getResources().getString(
					R.string.loaddata_exception);
			e.printStackTrace();
		}
		return failStr;
	}
	
	/**
	 * 把Activity或该Activity里面的View都初始化
	 * 
	 * @param ctx
	 * @param v
	 * @param holder
	 */
	public static void initComponents(Context ctx, View v, Object holder) {

		final Class<? extends Object> clazz = holder.getClass();
		// getDeclaredFields returns only fields declared by the holder's own class, so inherited
		// View fields are not bound. Any field whose type is View or a subclass qualifies. Without
		// @ID, the field name itself is used as the id name.
		Field[] fields = clazz.getDeclaredFields();

		for (Field field : fields) {
			field.setAccessible(true);

			if (View.class.isAssignableFrom(field.getType())) {
				String idName = field.getName();
				// 首先查找ID注解
				ID idAnnotation = field.getAnnotation(ID.class);
				if (idAnnotation != null) {
					idName = idAnnotation.value();
				}
				
				View view = v.findViewById(ctx.getResources().getIdentifier(idName, "id", ctx.getPackageName()));
				// If no view is found, the field keeps its current value.
				if (view != null) {
					try {
						field.set(holder, view);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports the event as handled, it is turned into ACTION_CANCEL before
		// normal dispatch.
		if (mGestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// x is start minus end, so a rightward move is negative. Example: from (100,300) to
		// (300,350), x=-200 and y=-50. Then 200-60=140 is greater than 50, so the activity
		// finishes. A move of only 100 px right fails the first test.
		float x = e1.getX() - e2.getX();
		float y = e1.getY() - e2.getY();

		if (x <= -FLEEP_DISTANCE && Math.abs(x) - 60 > Math.abs(y)) { 
			finish();
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Only false is ever written here; a screen that is on leaves the stored value unchanged.
		boolean isScreenOn = mApplication.isScreenOn(this);
		if (!isScreenOn) {
			SPreferences.saveData(this,isScreenOn, ISFOREGROUND_KEY);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// The field is refreshed on every stop. As with onPause, only false is saved.
		isForeGround = mApplication.isRunningForeground(this);
		if (!isForeGround) {
			SPreferences.saveData(this,isForeGround, ISFOREGROUND_KEY);
		}
	}
	
	private boolean isForeGround = true;
	
	/**
	 * 设置LoadingDialog的提示信息内容
	 */
	public void setProgressDialogMessage(String message) {
		progressDialog.setMsg(message);
	}
	
	/**
	 * 显示LoadingDialog,提示信息为默认值
	 */
	@SuppressLint("NewApi")
	public void showProgressDialog() {
		// Uses the framework fragment manager, not the support one, with "加载中" as the tag.
		progressDialog.show(this.getFragmentManager(), "加载中");
	}
	
	/**
	 * 显示LoadingDialog,并且自定义提示信息
	 */
	@SuppressLint("NewApi")
	public void showProgressDialog(String message) {
		// The message is set before showing so it appears in the dialog.
		setProgressDialogMessage(message);
		progressDialog.show(this.getFragmentManager(), "加载中");
	}
	
	/**
	 * 关闭LoadingDialog
	 */
	@SuppressLint("NewApi")
	public void closeProgressDialog() {
		// Dismisses only when the dialog exists and is showing, so calling this before show, or
		// twice, does nothing.
		if(progressDialog != null 
				&& progressDialog.getDialog() != null
				&& progressDialog.getDialog().isShowing()){
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 获取状态栏高度
	 */
	public int getStatusBarHeight(){  
	    int statusBarHeight = 0;  
	    try {  
	        // Reads the platform's internal status_bar_height dimen id by reflection and converts
	        // it to pixels; any failure returns 0.
	        Class<?> c = Class.forName("com.android.internal.R$dimen");  
	        Object obj = c.newInstance();  
	        Field field = c.getField("status_bar_height");  
	        int x = Integer.parseInt(field.get(obj).toString());  
	        statusBarHeight = getResources().getDimensionPixelSize(x);  
	    } catch (Exception e1) {  
	        e1.printStackTrace();  
	    }  
	    return statusBarHeight;  
	}
	
	/**
	 * 获取标题栏高度
	 */
	public int getActionBarHeight(){  
	    /* Get the action bar size */  
	    int actionBarHeight = 0;  
	    TypedValue tv = new TypedValue();  
	    // Returns 0 when the theme does not resolve actionBarSize; otherwise it converts the
	    // complex dimension using the current display metrics.
	    if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))  
	        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,  
	               getResources().getDisplayMetrics());  
	    return actionBarHeight;  
	}
	
}
