/*
 * Shows a remote image in an ImageView through a file cache. getImage chooses a cache file from
 * the URL's hash, shows the progress bar and starts a background task. The task downloads the file
 * only if it is missing, decodes it and hands the bitmap to the main thread. download writes to a
 * .tmp file and renames it afterwards, so a partial download never becomes the cache file. Tasks
 * run on the shared thread pool, so several images load at the same time.
 */
package com.evlaza.jiejing.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.evlaza.jiejing.common.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 图片加载：后台把 url 下载到 缓存目录/dirName/ 下的文件再显示，已缓存的文件直接用，不再请求。
 * 加载期间显示进度条，结束后隐藏。
 */
public class PicLoad {

	public static void getImage(final ImageView iv, String dirName, final String url, final ProgressBar pb) {
		// The file name is the URL's hashCode in hex, e.g. a hash of 255 gives "ff", so two URLs
		// with equal hashes share one cache file.
		final File file = new File(new File(iv.getContext().getCacheDir(), dirName), Integer.toHexString(url.hashCode()));
		pb.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				Bitmap bm = null;
				try {
					if (!file.exists()) {
						download(url, file);
					}
					try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
						bm = BitmapFactory.decodeStream(in);
					}
				} catch (IOException e) {
					Logger.i("PicLoad " + url + " : " + e);
				}
				if (bm == null) {
					// A file that failed to decode or was never written is removed, so the next
					// call downloads it again.
					file.delete(); // 不是图片，不留缓存
				}
				return bm;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				// The progress bar is hidden on failure as well; the ImageView then keeps its
				// previous image.
				pb.setVisibility(View.GONE);
				if (bm != null) {
					iv.setImageBitmap(bm);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** 先写临时文件，下载完整后才改名成缓存文件 */
	private static void download(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		File tmp = new File(file.getPath() + ".tmp");
		URLConnection conn = new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		}
		// Renaming only after the stream closes means an existing file is always one whose
		// download ran to the end.
		if (!tmp.renameTo(file)) {
			throw new IOException("rename failed: " + file);
		}
	}
}
