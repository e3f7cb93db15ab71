package cn.com.quarelor.chinadata_qd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.R;

/**
 * Builds the app's own dialog (alert_dialog in the IgDialog theme). The setters chain.
 */
public class TwDialogBuilder {

	private Context context;
	private Dialog dialog;
	private View view;

	public TwDialogBuilder(Context context) {
		this.context = context;
		dialog = new Dialog(context, R.style.IgDialog);
		view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		dialog.setContentView(view);
	}

	public TwDialogBuilder setTitle(int titleId) {
		((TextView) view.findViewById(R.id.alertTitle)).setText(titleId);
		return this;
	}

	public TwDialogBuilder setMessage(int messageId) {
		((TextView) view.findViewById(R.id.message)).setText(messageId);
		return this;
	}

	/**
	 * Shows the spinner, turning for as long as the dialog is up.
	 */
	public TwDialogBuilder setRotate() {
		ImageView icon = (ImageView) view.findViewById(R.id.refresh_icon);
		icon.setVisibility(View.VISIBLE);
		icon.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotate_spinner));
		return this;
	}

	/**
	 * The button dismisses the dialog, then calls the listener, which may be null.
	 */
	public TwDialogBuilder setNegativeButton(int textId, final DialogInterface.OnClickListener listener) {
		Button button = (Button) view.findViewById(R.id.button2);
		button.setText(textId);
		button.setVisibility(View.VISIBLE);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (listener != null) {
					listener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
				}
			}
		});
		return this;
	}

	public Dialog create() {
		return dialog;
	}
}
