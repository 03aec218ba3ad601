/*
 * Base fragment for the app's tab pages. It holds a loading dialog, runs server requests and turns
 * their outcome into an error string, reads bar heights, and fills title text views. send starts a
 * BaseThread that calls the callback's sendData off the main thread and posts every other callback
 * step through baseHandler, so UI work runs on the thread that created baseHandler in
 * onActivityCreated. send can only be used after that point.
 */
package com.evlaza.jiejing.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.parser.DataClass;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.evlaza.jiejing.util.ToastUtil;
import com.evlaza.jiejing.view.LoadingDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class BaseFragement extends Fragment {

	protected static final String SUCCESS = "200";
	protected static final String FAIL = "400";
	// 加载自定义布局
	protected View loadView;
	/**
	 * Set in onActivityCreated and null before it, so subclasses use it only from clicks or later
	 * callbacks.
	 */
	protected Context mContext;
	protected Map<String, Object> params = new HashMap<String, Object>();
	/**
	 * Created in onCreateView, or lazily by the two setup methods; closeProgressDialog uses it
	 * without a null check, so a close must follow a show.
	 */
	private LoadingDialog progressDialog = null;
	/**
	 * Built with no looper argument in onActivityCreated, which runs on the main thread, so
	 * runnables that BaseThread posts here run on the UI thread.
	 */
	protected Handler baseHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The subclasses shown override onCreateView without calling super, so this line is
		// skipped for them; the lazy creation in the dialog methods covers that case.
		progressDialog = new LoadingDialog();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		baseHandler = new Handler();
	}


	/**
	 * 传入进度框的消息
	 * 
	 * @param msg
	 */
	public void setProgressDialogMessage(String msg) {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog();
		}
		progressDialog.setMsg(msg);
	}

	/**
	 * 显示进度框
	 */
	@SuppressLint("NewApi")
	public void showProgressDialog() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog();
		}
		// Shown through the activity's framework FragmentManager, not the support one, under a
		// fixed tag.
		progressDialog.show(getActivity().getFragmentManager(), "加载中");
	}

	/**
	 * 显示进度框
	 * 
	 * @param msg
	 */
	@SuppressLint("NewApi")
	public void showProgressDialog(String msg) {
		// Goes through setProgressDialogMessage so the dialog exists before show is called.
		setProgressDialogMessage(msg);
		progressDialog.show(getActivity().getFragmentManager(), "加载中");
	}

	/**
	 * 关闭进度框
	 */
	@SuppressLint("NewApi")
	public void closeProgressDialog() {
		progressDialog.dismiss();
	}

	/**
	 * 在后台线程中执行回调的请求
	 * 
	 * @param callback
	 */
	public void send(BaseThreadCallBack callback) {
		(new BaseThread(callback)).start();
	}


	/**
	 * 最终的请求,并进行异常的处理
	 * 
	 * @param reqObj
	 * @param dc
	 * @return
	 */
	protected String requestDataAndGetErrorMsg(
			RequestObject reqObj, DataClass dc) {
		// 最终的url
		String request = RequestBuilder.build(reqObj);
		// 错误处理
		String failStr = "";
		// Returns "" on success and user-facing text otherwise. Example: a null code or an
		// exception from the request gives the loaddata_exception string; a non-success code with
		// msg "x" gives "x".
		try {
			// The outcome is read back from dc after this call, so dc.code and dc.msg must be
			// filled by it.
			IjConnect.doRequest(request, dc);
			if (dc.code == null) {
				// 最后处理错误信息
				failStr = getResources().getString(R.string.loaddata_exception);
			} else {
				// Any code other than "1" yields the server's msg, or the load error text when the
				// msg is empty, so the failure never reads as success.
				if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
					failStr = TextUtils.isEmpty(dc.msg) ? getResources().getString(R.string.loaddata_exception) : dc.msg;
				}
			}
		} catch (Exception e) {
			// 最后处理错误信息
			failStr = getResources().getString(R.string.loaddata_exception);
			e.printStackTrace();
		}
		return failStr;
	}

	/**
	 * 最终的请求,并进行异常的处理
	 * 
	 * @param reqObj
	 * @param dc
	 * @return
	 */
	protected String requestDataAndGetErrorMsgMyy(
			RequestObject reqObj, DataClass dc) {
		// 最终的url
		String request = RequestBuilder.build(reqObj);
		// 错误处理
		String failStr = "";
		try {
			// Same request and error mapping as requestDataAndGetErrorMsg; only the method name
			// differs.
			IjConnect.doRequest(request, dc);
			if (dc.code == null) {
				// 最后处理错误信息
				failStr = getResources().getString(R.string.loaddata_exception);
			} else {
				if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
					failStr = TextUtils.isEmpty(dc.msg) ? getResources().getString(R.string.loaddata_exception) : dc.msg;
				}
			}
		} catch (Exception e) {
			// 最后处理错误信息
			failStr = getResources().getString(R.string.loaddata_exception);
			e.printStackTrace();
		}
		return failStr;
	}

	/**
	 * 显示信息
	 * 
	 * @param msg
	 */
	protected void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}
	
	

	/**
	 * 最终的请求,并进行异常的处理
	 * 
	 * @param reqObj
	 * @param dc
	 * @return
	 */
	protected String requestDataAndGetErrorMsgPost(
			RequestObject reqObj, DataClass dc,
			List<NameValuePair> params) {
		// 最终的url
		String request = RequestBuilder.build(reqObj);
		// 错误处理
		String failStr = "";
		try {
			// Sends the name-value pairs through doRequestpost; this params argument hides the
			// class's params field.
			IjConnect.doRequestpost(request, dc, params);
			if (dc.code == null) {
				// 最后处理错误信息
				failStr = getResources().getString(R.string.loaddata_exception);
			} else {
				if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
					failStr = TextUtils.isEmpty(dc.msg) ? getResources().getString(R.string.loaddata_exception) : dc.msg;
				}
			}
		} catch (Exception e) {
			// 最后处理错误信息
			failStr = getResources().getString(R.string.loaddata_exception);
			e.printStackTrace();
		}
		return failStr;
	}
	// 设置状态栏高度
		public int getStatusBarHeight() {
			int statusBarHeight = 0;
			try {
				// Gets the system dimen id for status_bar_height by reflection on the platform's
				// internal R class and converts it to pixels; any failure, such as an absent class
				// or field, leaves the height at 0.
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
		// 获得ActionBar高度
		public int getActionBarHeight() {
			TypedValue tv = new TypedValue();
			int actionBarHeight = 0;
			// Returns 0 when the theme does not define actionBarSize. Otherwise the packed
			// dimension is converted to pixels, e.g. 56dp at density 2.0 gives 112 px.
			if (getActivity().getTheme().resolveAttribute(
					android.R.attr.actionBarSize, tv, true)) {
				actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
						getResources().getDisplayMetrics());
			}
			return actionBarHeight;
		}

		public void setRightStr(String tag){
			if(tag != null){
				// Searches the whole activity view tree, not a fragment view. A null tag or a
				// missing view leaves the screen unchanged.
				TextView tv_right_title = (TextView) getActivity().findViewById(R.id.tv_title_right);
				if(tv_right_title != null){
					tv_right_title.setText(tag);
					tv_right_title.setVisibility(View.VISIBLE);
				}
			}
		}
		public void setTitleStr(View view, String tag){
			if(tag != null){
				// Searches only the given view, so a fragment can call it on its freshly inflated
				// root before that root is attached.
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				if(tv_title != null){
					tv_title.setText(tag);
					tv_title.setVisibility(View.VISIBLE);
				}
			}
		}
	/**
	 * Contract for send: sendData runs on the worker thread, the three handlers on the baseHandler
	 * thread; a null sendData result is reported as an error.
	 */
	public interface BaseThreadCallBack {
		void handleEmpty();

		String sendData() throws Exception;

		void handleSuccess(String result) throws Exception;

		void handleError(String msg);
	}

	class BaseThread extends Thread {
		private BaseThreadCallBack callBack = null;
		/**
		 * Written on the worker thread and read inside the posted runnable; the post is made after
		 * the write.
		 */
		private String result = null;

		public BaseThread(BaseThreadCallBack callBack) {
			this.callBack = callBack;
		}

		public void run() {
			// Posted rather than called directly, so handleEmpty runs on the UI thread and is
			// queued before any result handler.
			baseHandler.post(new Runnable() {

				@Override
				public void run() {
					callBack.handleEmpty();
				}

			});
			try {
				result = callBack.sendData();
			} catch (Exception e) {
				// 出错时只报这一次异常信息，不再走下面的"服务器罢工了!"
				String errorMessage = e.getMessage();
				baseHandler.post(new Runnable() {
					public void run() {
						callBack.handleError(errorMessage);
					}
				});
				return;
			}
			if (result != null) {
				baseHandler.post(new Runnable() {
					public void run() {
						try {
							// A throw from handleSuccess is caught here and shown to the user as a
							// long toast with the raw result appended.
							callBack.handleSuccess(result.toString());
						} catch (Exception e) {
							e.printStackTrace();
							ToastUtil.showLongToast("解析数据失败!数据：" + result.toString());
						}
					}
				});
			} else {
				// No exception but no data either: handleError gets the fixed message instead of
				// an exception text.
				baseHandler.post(new Runnable() {
					public void run() {
						try {
							callBack.handleError("服务器罢工了!");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}

		}

	}
}
