/*
 * Returns an image from the SD-card cache at once when it is there. Otherwise it starts a
 * background download that saves the image to the cache and hands it to the caller's callback
 * through a Handler.
 */
package cn.com.quarelor.chinadata_qd.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import cn.com.quarelor.chinadata_qd.model.Constants;

import java.io.IOException;

/**
 * 图片异步加载
 * 
 */
public class ImageLoader {
	public Bitmap loadBitmap(final String imageUrl,
			final ImageCallback imageCallback) {
		// 如果缓存过就会从缓存中取出图像
		Bitmap cacheBitmap = UtilHelper.getBitmapBySrcFormSD(imageUrl,
				Constants.imgPath);
		if (cacheBitmap == null) {
			// The Handler is created on the calling thread, so imageLoaded runs there and not on
			// the download thread; that thread needs a Looper.
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					imageCallback.imageLoaded((Bitmap) message.obj);
				}
			};
			new Thread() {
				public void run() {
					Bitmap bitmap = UtilHelper.loadBitmapFromUrl(imageUrl);
					if (bitmap != null) {
						String filename = UtilHelper.getNameByUrl(imageUrl);
						try {
							UtilHelper.saveFile(bitmap, filename,
									Constants.imgPath);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bitmap != null) {
						handler.sendMessage(handler.obtainMessage(0, bitmap));
					}
				}
			}.start();
			// A null return means the image is pending; the callback gets it later, and it is
			// never called if the download returns null.
			return null;
		}
		return cacheBitmap;
	}

	// 回调接口
	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap);
	}
}
