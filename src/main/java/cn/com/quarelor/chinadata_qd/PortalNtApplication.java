/*
 * Sets up process-wide state at startup: it stores the application context statically and in
 * AppContext, clears the login flag, and initializes ActiveAndroid for the database models.
 * getSystemService looks in an instance map first and falls back to the platform services.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Application;
import android.content.Context;

import com.activeandroid.ActiveAndroid;

import java.util.HashMap;
import java.util.Map;

public class PortalNtApplication extends Application {

	public static final String OPEN_SERVICE_INTENT = "android.intent.action.prowork.openservice";

	/**
	 * Entries here take precedence over platform services of the same name in getSystemService.
	 */
	private Map<String, Object> serviceMap = new HashMap<String, Object>();

	public static boolean IS_LOGIN;
	public static String userType;
	public static Context mContext;

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = getApplicationContext();
		IS_LOGIN = false;
		AppContext.setContext(mContext);
		initImageLoader(getApplicationContext());
		ActiveAndroid.initialize(this);
	}
	
	public static void initImageLoader(Context context) {
		int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
	}

	@Override
	public Object getSystemService(String name) {
		return serviceMap.containsKey(name) ? serviceMap.get(name) : super.getSystemService(name);
	}

	public static Context getContext() {
		return mContext;
	}

}
