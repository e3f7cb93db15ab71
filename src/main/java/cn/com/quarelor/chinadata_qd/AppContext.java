package cn.com.quarelor.chinadata_qd;

import android.content.Context;

/**
 * Keeps the application context, set once in PortalNtApplication.
 */
public class AppContext {

	private static Context context;

	public static void setContext(Context mContext) {
		context = mContext;
	}
}
