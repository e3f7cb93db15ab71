/*
 * Share popup shown over an image. Its share_by_qq button stores the image path in
 * ShapeTools.picPath, starts ShapeQQActivity with an upward slide, and then closes the popup.
 * Being focusable and outside-touchable lets the back key and taps outside close it.
 */
package cn.com.quarelor.chinadata_qd.weibo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import cn.com.quarelor.chinadata_qd.R;
import cn.com.quarelor.chinadata_qd.ShapeQQActivity;
import cn.com.quarelor.chinadata_qd.util.ShapeTools;

/**
 * The transmit popup over ShowImageActivity: share_by_qq opens ShapeQQActivity with the picture.
 */
public class ImagePopup extends PopupWindow {

	public ImagePopup(final Context context, final Activity activity, final String imagePath, View contentView, int width, int height) {
		super(contentView, width, height);
		// A background lets outside touches and the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Focus is needed for the back key to reach the popup.
		setFocusable(true);
		setOutsideTouchable(true);
		contentView.findViewById(R.id.share_by_qq).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stored before startActivity, so the new screen finds the path when it is
				// created.
				ShapeTools.picPath = imagePath;
				activity.startActivity(new Intent(context, ShapeQQActivity.class));
				activity.overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
				// Closed after starting the share screen, so the popup is not still showing on
				// return.
				dismiss();
			}
		});
	}
}
