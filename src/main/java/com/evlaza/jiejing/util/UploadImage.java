/*
 * Sends one file to url as a multipart POST under the part name "file", using the Apache HTTP
 * client, and returns the response body decoded as UTF-8. The call blocks until the body is read,
 * so on Android it has to run off the main thread. The body is returned whatever the status code.
 */
package com.evlaza.jiejing.util;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 上传文件
 */
public class UploadImage {

	/** 以multipart方式POST文件，返回服务器的返回内容 */
	public static String uploadFile(File file, String url) throws Exception {
		HttpPost post = new HttpPost(url);
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("file", new FileBody(file));
		post.setEntity(entity);
		HttpResponse response = new DefaultHttpClient().execute(post);
		return EntityUtils.toString(response.getEntity(), "UTF-8");
	}
}
