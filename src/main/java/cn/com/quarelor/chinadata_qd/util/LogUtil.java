/*
 * Static helpers that write debug and error lines to the Android log under one shared tag, and
 * show short toasts using the application context.
 */
package cn.com.quarelor.chinadata_qd.util;

import android.util.Log;
import android.widget.Toast;

import cn.com.quarelor.chinadata_qd.PortalNtApplication;

public final class LogUtil {
	public static final String TAG = "chinadata";
	
	/**
	 * 打印信息
	 * @param msg
	 */
	public static void showDebugLog(String msg) {
		Log.d(TAG, msg);
	}
	
	/**
	 * 打印错误信息
	 * @param msg
	 */
	public static void showErrorLog(String msg)
	{
		Log.e(TAG, msg);
	}
	
	/**
	 * 吐司
	 * @param text
	 */
	public static void showToast(String text) {
		Toast.makeText(PortalNtApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
