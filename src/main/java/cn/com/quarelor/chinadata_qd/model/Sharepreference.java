/*
 * Stores and reads two integer authorisation flags in a private SharedPreferences file. Each put
 * commits synchronously and returns whether the write reached storage. Each get returns 0 when the
 * flag was never set.
 */
package cn.com.quarelor.chinadata_qd.model;

import android.content.Context;
import android.content.SharedPreferences;

public class Sharepreference {
	private static final String PORTALSET = "protalset";		// 设置的文件名
	private static final String key_weibotx = "weibotx"; // 腾讯微博授权
	private static final String key_weibosina = "weibosina"; // 新浪微博授权

	/**
	 * 设置腾讯微博授权标示符
	 * 
	 * @param context
	 * @return
	 */
	public static boolean puttxweibao(Context context, int set_txweibao) {
		// The preferences are fetched on each call, so no setup is needed. The put and get for the
		// same flag must use the same file name and key.
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PORTALSET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key_weibotx, set_txweibao);
		return editor.commit();
	}

	public static int gettxweibao(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PORTALSET, Context.MODE_PRIVATE);
		// An unset key yields the default 0, which cannot be told apart from an explicit 0.
		return sharedPreferences.getInt(key_weibotx, 0);
	}

	/**
	 * 设置新浪微博授权标示符
	 * 
	 * @param context
	 * @param set_sinaweibao
	 * @return
	 */
	public static boolean putsinaweibao(Context context, int set_sinaweibao) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PORTALSET, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putInt(key_weibosina, set_sinaweibao);
		return editor.commit();
	}

	public static int getsinaweibao(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences(
				PORTALSET, Context.MODE_PRIVATE);
		return sharedPreferences.getInt(key_weibosina, 0);
	}

}
