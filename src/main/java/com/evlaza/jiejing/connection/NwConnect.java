/*
 * Runs Apache HttpClient requests on a new thread and delivers the result to an HttpConnCallback
 * through messageHandler. Because that Handler is created with the instance, callbacks run on the
 * thread that constructed this object. One asyncConnect sends a JSON POST or a bare GET. The other
 * uses getRequest to build a signed multipart POST or a query-string GET from parameter maps. Both
 * overloads overwrite mCallBack, so overlapping calls on one instance deliver their results to the
 * latest callback.
 */
package com.evlaza.jiejing.connection;

import android.os.Handler;
import android.os.Message;

import com.evlaza.jiejing.common.CommonData;
import com.evlaza.jiejing.common.Logger;
import com.evlaza.jiejing.util.Base64;
import com.evlaza.jiejing.util.HMacMD5;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Http 请求操作，post ，get 等
 * 
 * 
 */
public class NwConnect {

	/**
	 * Read by messageHandler when a result arrives, not captured per request.
	 */
	private HttpConnCallback mCallBack;

	public enum HttpMethod {
		GET, POST
	};

	/**
	 * Message code for a finished request. getRequest uses -1 for errors it hits while building a
	 * request.
	 */
	private final static int PARSE_JSON = 1;

	/**
	 * 请求类异步操作，使用json
	 * 
	 * @param url
	 *            请求url
	 * @param strBody
	 *            post 为json类型字符串，其他增删改查为null
	 * @param method
	 *            请求方法
	 * @param callback
	 *            回调接口
	 */
	public void asyncConnect(final String url, final String strBody,
			final HttpMethod method, final HttpConnCallback callback) {

		// Stored before the thread starts, so the callback is in place before any message can
		// arrive.
		mCallBack = callback;

		new Thread() {
			public void run() {
				String json = null;
				try {
					// 设置最大延迟15s
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							15 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							15 * 1000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpUriRequest request = null;
					if (method.equals(HttpMethod.POST)) {
						HttpPost reqPost = new HttpPost(url);
						reqPost.addHeader("Content-Type", "application/json");
						// The JSON body is sent as UTF-8 with an application/json content type.
						reqPost.setEntity(new StringEntity(strBody, "UTF-8"));
						request = reqPost;
					} else {
						HttpGet httpUrlReq = new HttpGet(url);
						request = httpUrlReq;
					}

					HttpResponse httpResponse = client.execute(request);
					// Only a 200 response body is read. Any other status leaves json null, and the
					// callback receives execute(null).
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						json = EntityUtils
								.toString(httpResponse.getEntity());
					}
					client.getConnectionManager().shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// This message is posted on success and failure alike, so the callback always
				// fires for this overload.
				Message msg = new Message();
				msg.what = PARSE_JSON;
				msg.obj = json;
				messageHandler.sendMessage(msg);
				
			}
		}.start();
	}

	/**
	 * 请求类异步操作，使用键值对参数
	 * 
	 * @param url
	 *            请求url
	 * @param strParams
	 *            字符串参数
	 * @param fileParams
	 *            文件参数，值为文件路径
	 * @param method
	 *            请求方法
	 * @param callback
	 *            回调接口
	 */
	public void asyncConnect(final String url,
			final Map<String, String> strParams,
			final Map<String, String> fileParams, final HttpMethod method,
			final HttpConnCallback callback) {

		mCallBack = callback;

		new Thread() {
			public void run() {
				BufferedReader reader = null;
				String json = null;
				try {
					// 设置最大延迟15s
					HttpParams httpParameters = new BasicHttpParams();
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							15 * 1000);
					HttpConnectionParams.setSoTimeout(httpParameters,
							15 * 1000);
					HttpClient client = new DefaultHttpClient(httpParameters);
					HttpUriRequest request = getRequest(url, strParams,
							fileParams, method);

					// getRequest returns null only after a POST build error, and it has already
					// posted a -1 message, so no PARSE_JSON follows.
					if (null == request) {
						Logger.e("Connect", "invalid request params");
						return;
					}

					HttpResponse httpResponse = client.execute(request);
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						// No charset is given, so the platform default decodes the body. Lines are
						// joined without separators.
						reader = new BufferedReader(new InputStreamReader(
								httpResponse.getEntity().getContent()));
						StringBuilder sb = new StringBuilder();
						String line = reader.readLine();
						while (null != line) {
							sb.append(line);
							line = reader.readLine();
						}
						json = sb.toString();
					}
					client.getConnectionManager().shutdown();
				} catch (ClientProtocolException e) {
					Logger.e("Connect", e.getMessage(), e);
				} catch (IOException e) {
					Logger.e("Connect", e.getMessage(), e);
				} finally {
					if (reader != null) {
						try {
							reader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				Message msg = new Message();
				msg.what = PARSE_JSON;
				msg.obj = json;
				messageHandler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * get请求和post的参数填写
	 * 
	 * @param url
	 * @param strParams
	 * @param fileParams
	 * @param method
	 * @return
	 */
	private HttpUriRequest getRequest(String url,
			Map<String, String> strParams, Map<String, String> fileParams,
			HttpMethod method) {
		HttpUriRequest request = null;
		// POST carries parameters as multipart parts, while GET appends them to the URL.
		if (method.equals(HttpMethod.POST)) {
			try {
				HttpPost postRequest;
				MultipartEntity multiEntity = new MultipartEntity(
						HttpMultipartMode.BROWSER_COMPATIBLE);
				StringBuffer sb = new StringBuffer();

				// 参数处理
				if (null != strParams) {
					// A TreeMap sorts the keys, so both the multipart parts and the signing string
					// follow a stable key order.
					TreeMap<String, String> treeMap = new TreeMap<String, String>(
							strParams);
					for (String key : treeMap.keySet()) {
						Logger.i(key + " = " + treeMap.get(key));
						multiEntity.addPart(key, new StringBody(treeMap
								.get(key), Charset.forName("UTF-8")));
					}
					Iterator i = treeMap.keySet().iterator();
					while (i.hasNext()) {
						// Builds the signing string from unencoded values. For example, {b:"2",
						// a:"1"} gives "&a=1&b=2", which becomes "a=1&b=2" once the leading "&" is
						// removed.
						sb.append("&");
						String key = (String) i.next();
						String val = treeMap.get(key);
						sb.append(key);
						sb.append("=");
						sb.append(val);
					}
				}
				if (null != fileParams) {
					for (String key : fileParams.keySet()) {
						File file = new File(fileParams.get(key));
						// A path that does not exist is skipped without any error.
						if (!file.exists()) {
							continue;
						}
						FileBody filebody = new FileBody(file);
						multiEntity.addPart(key, filebody);
					}
				}

				postRequest = new HttpPost(url);
				request = postRequest;
				// 签名
				String str = sb.toString();
				if (null != str && str.startsWith("&")) {
					str = str.substring(1);
				}
				// The signature is the Base64 of HMAC-MD5 over the sorted string, keyed by
				// CommonData.MD5KEY, and it is sent in a "sign" header. File parts are not covered
				// by it.
				String sign = Base64.encode(HMacMD5.getHmacMd5Byte(
						CommonData.MD5KEY, str));
				postRequest.addHeader("sign", sign);

				postRequest.setEntity(multiEntity);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				// The exception message is reported through the callback's onError with code -1.
				msg.what = -1;
				msg.obj = e.getMessage();
				messageHandler.sendMessage(msg);
				return null;
			}

		} else {
			// parmas 处理
			if (url.indexOf("?") < 0) {
				url += "?";
			}

			if (null != strParams) {
				TreeMap<String, String> treeMap = new TreeMap<String, String>(
						strParams);
				for (String key : treeMap.keySet()) {
					try {
						url += "&" + key + "="
								+ URLEncoder.encode(treeMap.get(key), "utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
			}

			request = new HttpGet(url);
		}
		return request;
	}

	/**
	 * Created along with the instance, so it is bound to the Looper of the constructing thread.
	 */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/* 接口返回数据处理 */
			case PARSE_JSON:
				if (null != msg.obj) {
					String json = (String) msg.obj;
					mCallBack.execute(json);
				} else {
					mCallBack.execute(null);
				}
				break;
			// Posted only by getRequest when building a POST fails.
			case -1:
				if (null != mCallBack) {
					String errorString = (String) msg.obj;
					mCallBack.onError(-1, errorString);
				}
				break;
			default:
				break;
			}
		}
	};

}
