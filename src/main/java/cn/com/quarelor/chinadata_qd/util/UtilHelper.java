package cn.com.quarelor.chinadata_qd.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class UtilHelper {

	/** 屏幕宽高, set by ShowImageActivity */
	public static int displayWidth;
	public static int displayHeight;

	/**
	 * True when the active network is connected.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The last path segment: "http://host/files/a.png" gives "a.png".
	 */
	public static String getNameByUrl(String url) {
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/**
	 * Writes the bitmap as PNG to path + fileName, creating the folder first. It is written under a
	 * temporary name and then renamed, so that a thread reading the cache never finds half a file.
	 */
	public static void saveFile(Bitmap bitmap, String fileName, String path) throws IOException {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File part = File.createTempFile(fileName, ".part", dir);
		FileOutputStream out = new FileOutputStream(part);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
		} finally {
			out.close();
		}
		if (!part.renameTo(new File(dir, fileName))) {
			part.delete();
			throw new IOException("cannot save " + fileName);
		}
	}

	/**
	 * The bitmap saved in path under the url's file name, or null when there is none.
	 */
	public static Bitmap getBitmapBySrcFormSD(String url, String path) {
		File file = new File(path + getNameByUrl(url));
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getPath());
	}

	/**
	 * Downloads and decodes the image; null when it fails.
	 */
	public static Bitmap loadBitmapFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
