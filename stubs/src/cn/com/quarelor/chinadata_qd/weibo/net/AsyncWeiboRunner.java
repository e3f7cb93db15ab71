// Stand-in for the Sina weibo SDK's AsyncWeiboRunner: sends nothing, but answers the listener on
// a worker thread from the request's own parameters, as the service would.
package cn.com.quarelor.chinadata_qd.weibo.net;

import android.content.Context;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncWeiboRunner {

	public static interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);

		void onError(WeiboException e);
	}

	private final Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	/**
	 * A non-blank "status" parameter completes with {"text": status}; anything else is an error.
	 */
	public void request(Context context, final String url, final WeiboParameters params,
			String httpMethod, final RequestListener listener) {
		new Thread() {
			public void run() {
				String status = params == null ? null : params.getValue("status");
				if (status == null || status.trim().length() == 0) {
					listener.onError(new WeiboException("status is empty"));
					return;
				}
				try {
					listener.onComplete(new JSONObject().put("text", status).toString());
				} catch (JSONException e) {
					listener.onError(new WeiboException(e.getMessage()));
				}
			}
		}.start();
	}
}
