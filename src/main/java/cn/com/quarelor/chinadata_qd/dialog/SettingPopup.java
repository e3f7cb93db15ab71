/*
 * Wraps a caller-supplied view in a focusable popup that closes on outside touches. Its setting
 * text is wired so that a tap starts AppSetActivity from the given context and then closes the
 * popup.
 */
package cn.com.quarelor.chinadata_qd.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.AppSetActivity;
import cn.com.quarelor.chinadata_qd.R;

public class SettingPopup extends PopupWindow {
	public String TAG = "MailSelectPopup";
	private View contentView;
	private Context context;
	public static String account;
	private TextView settingView;

	public SettingPopup(Context context, View contentView, int width, int height) {
		super(contentView, width, height);
		this.context = context;
		this.contentView = contentView;
		setAnimationStyle(R.style.AnimationPreview);
		// A background drawable is what lets outside touches and the back key close the popup.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
		setOutsideTouchable(true);
		// update applies the focus and touch settings made after the superclass constructor ran.
		update();

		// contentView must contain a view with id setting, or the lookup returns null and
		// attaching the listener fails.
		setAllView();

	}

	private void setAllView() {
		settingView=(TextView) contentView.findViewById(R.id.setting);
		settingView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(context,AppSetActivity.class);
				context.startActivity(intent);
				dismiss();
			}
		});
	}
}
