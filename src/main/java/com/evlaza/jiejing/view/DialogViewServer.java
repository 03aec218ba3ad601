/*
 * Shows an appointment's details in a dialog: the title gets the usage-state text, an optional
 * picture loads through the passed ImageLoader, and a list of the people on the order fills in
 * once a background request returns. The constructor builds the views, binds mListDetail to a
 * CommonAdapter whose rows are filled by handleCallBack, and then starts GetOrderDetailTask. The
 * task's onPostExecute either toasts the failure text or appends the returned details to
 * mListDetail and tells the adapter to redraw. mListDetail is therefore the one list shared by the
 * adapter and the task.
 */
package com.evlaza.jiejing.view;

import java.util.ArrayList;
import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlaza.jiejing.R;
import com.evlaza.jiejing.adapter.CommonAdapter;
import com.evlaza.jiejing.adapter.CommonAdapter.HandleCallBack;
import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.connection.IjConnect;
import com.evlaza.jiejing.dataclass.GetOrderDetailDataClass;
import com.evlaza.jiejing.dataclass.GetOrderDetailDataClass.DetailInfo;
import com.evlaza.jiejing.parser.RequestBuilder;
import com.evlaza.jiejing.parser.RequestBuilder.RequestObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 预约服务详情：预约状态、项目图片和这个预约的人员列表
 */
public class DialogViewServer extends Dialog {

	private Context mContext;
	private String mCustomerCode;
	private String mOrderGID;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	/**
	 * Backing list handed to the adapter. It starts empty and only the task appends to it, so the
	 * list view shows no rows until the request succeeds.
	 */
	private List<DetailInfo> mListDetail = new ArrayList<DetailInfo>();
	private CommonAdapter mAdapter;

	public DialogViewServer(Context context, String customerCode, String orderGID,
			String useStateText, String pictureUrl, ImageLoader imageLoader,
			DisplayImageOptions options) {
		super(context, R.style.showtimedialog);
		mContext = context;
		mCustomerCode = customerCode;
		mOrderGID = orderGID;
		mImageLoader = imageLoader;
		mOptions = options;
		setContentView(R.layout.dialog_view_server);
		((TextView) findViewById(R.id.tv_title)).setText(useStateText);
		// Without a URL the image view keeps whatever the layout gives it.
		if (!TextUtils.isEmpty(pictureUrl)) {
			mImageLoader.displayImage(pictureUrl, (ImageView) findViewById(R.id.ivserverclient), mOptions);
		}
		findViewById(R.id.ivexitserver).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// CommonAdapter gets the ViewHolder class and handleCallBack, which fills each row from
		// its holder and the DetailInfo at that position.
		mAdapter = new CommonAdapter(context, mListDetail, R.layout.item_server_dialog,
				ViewHolder.class, handleCallBack);
		((ListView) findViewById(R.id.lvserverdialogList)).setAdapter(mAdapter);
		// The request starts as soon as the dialog is built, even before show(). Its result
		// reaches the views on the main thread in onPostExecute.
		new GetOrderDetailTask().execute();
	}

	static class ViewHolder {
		ImageView ivpicicon;
		TextView tvservername;
		TextView tvserversex;
		TextView tvservercardtype;
		TextView tvservercardstatue;
		TextView tvservernumber;
	}

	private HandleCallBack handleCallBack = new HandleCallBack() {
		@Override
		public void handle(int position, View convertView, ViewGroup parent, Object holder,
				Object item) {
			ViewHolder viewHolder = (ViewHolder) holder;
			DetailInfo info = (DetailInfo) item;
			viewHolder.tvservername.setText(info.Cus_Name);
			// Cus_Sex is compared with the text "true": "true" shows 男, and anything else,
			// including null, shows 女.
			viewHolder.tvserversex.setText("true".equals(info.Cus_Sex) ? "男" : "女");
			viewHolder.tvservercardtype.setText(info.Pcn_Name);
			viewHolder.tvservercardstatue.setText(info.Mem_State);
			viewHolder.tvservernumber.setText(info.Cus_Mobile);
			// Clearing first stops a recycled row from showing the previous person's picture while
			// the new one loads, or when this person has none.
			viewHolder.ivpicicon.setImageDrawable(null);
			if (!TextUtils.isEmpty(info.PictureUrl)) {
				mImageLoader.displayImage(info.PictureUrl, viewHolder.ivpicicon, mOptions);
			}
		}
	};

	/**
	 * 获取预约的人员
	 */
	private class GetOrderDetailTask extends AsyncTask<Void, Void, String> {
		GetOrderDetailDataClass dc = new GetOrderDetailDataClass();
		RequestObject mObject = new RequestObject();

		@Override
		protected String doInBackground(Void... params) {
			// The request is the method path plus CustomerCode and GID. RequestBuilder turns
			// mObject into the request that IjConnect sends, and IjConnect fills dc.
			mObject.method = "My/GetOrderDetail?";
			mObject.map.put("CustomerCode", mCustomerCode);
			mObject.map.put("GID", mOrderGID);
			// An empty return means success; any other text is the message to show.
			String failStr = "";
			try {
				IjConnect.doRequest(RequestBuilder.build(mObject), dc);
				// A null code is handled like an exception. A code other than RESULT_SUCCESS
				// returns the server's msg, and if that msg is empty, onPostExecute treats the
				// call as a success.
				if (dc.code == null) {
					failStr = mContext.getString(R.string.loaddata_exception);
				} else if (!dc.code.equals(CommonData.RESULT_SUCCESS)) {
					failStr = dc.msg;
				}
			} catch (Exception e) {
				failStr = mContext.getString(R.string.loaddata_exception);
				e.printStackTrace();
			}
			return failStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// Details are appended only when there is no failure text and Detail is non-null. A
			// null Detail leaves the list empty and shows no message.
			if (!TextUtils.isEmpty(result)) {
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
			} else if (dc.Detail != null) {
				mListDetail.addAll(dc.Detail);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
