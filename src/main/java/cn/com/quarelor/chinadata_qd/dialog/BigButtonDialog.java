/*
 * Shows a dialog with two buttons and records which was pressed in the public select field before
 * dismissing: 1 for but_with, 2 for but_nowith, and 0 stays unless a button is pressed.
 */
package cn.com.quarelor.chinadata_qd.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import cn.com.quarelor.chinadata_qd.R;

public class BigButtonDialog extends Dialog {
	
	private Button  but_with,but_nowith;
	
	public int select = 0;

	public BigButtonDialog(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createLoadData();
	}

	/**
	 * 主体
	 */
	private void createLoadData() {
		setContentView(R.layout.dialog_big_button);
		// Views are looked up after setContentView and before listeners are attached, because
		// setAllView calls methods on both buttons.
		getAllView();
		getAllData();
		setAllView();
	}

	private void getAllView() {
		but_with=(Button) findViewById(R.id.but_with);
		but_nowith=(Button) findViewById(R.id.but_nowith);
	}

	private void getAllData() {
	}

	private void setAllView() {
		but_with.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select=1;
				dismiss();
			}
		});
		but_nowith.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				select=2;
				dismiss();
			}
		});
	}
}
