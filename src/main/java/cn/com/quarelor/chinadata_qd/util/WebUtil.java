/*
 * Methods exposed to a WebView's JavaScript. One records the page's image sources into shared
 * Constants lists, and the other finds the tapped image among them and opens ShowImageActivity.
 */
package cn.com.quarelor.chinadata_qd.util;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import cn.com.quarelor.chinadata_qd.ShowImageActivity;
import cn.com.quarelor.chinadata_qd.model.Constants;

public class WebUtil {
	
	private Context context;
	public WebUtil(Context context)
	{
		this.context = context;
	}

	@JavascriptInterface
	public void getALLSrcs(final String[] srcs) {
		// The shared list is emptied even when srcs is null, so a page with no images leaves no
		// stale entries.
		Constants.now_img_src_list.clear();
		now_srcs = srcs;
		if (srcs != null) {
			new Thread() {
				@Override
				public void run() {
					for (int i = 0; i < srcs.length; i++) {
						Constants.now_img_src_list.add(srcs[i]);
					}
				}
			}.start();
		}
	}

	public String[] now_srcs;

	@JavascriptInterface
	public void showImage(String src) {
		int img_size = 0;
		// A null or empty src opens nothing.
		if (src != null && src.length() > 0) {
			img_size = Constants.now_img_src_list.size();
			// With no recorded list, only the single source is stored. Otherwise click_image_num
			// becomes the index of the last equal entry, and it stays unchanged if none matches.
			if (img_size == 0) {
				Constants.now_img_src = src;
			} else {
				for (int i = 0; i < img_size; i++) {

					if (Constants.now_img_src_list.get(i).equals(src)) {
						Constants.click_image_num = i;
					}
				}
			}

			Intent intent = new Intent(context, ShowImageActivity.class);
			
			context.startActivity(intent);
		}
	}

}
