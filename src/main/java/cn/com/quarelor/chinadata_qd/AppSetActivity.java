/*
 * Settings screen with two toggle rows, one for each weibo binding. Each tap flips the stored flag
 * and then redraws both check marks from Sharepreference, so the images always show the stored
 * values rather than a local copy.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.chinadata_qd.model.Sharepreference;

/**
 * 设置: the QQ and Sina rows flip the weibo binding flags kept by Sharepreference (1 bound, 0 not).
 */
public class AppSetActivity extends Activity implements View.OnClickListener {

	private ImageView iv_qq_check, iv_sina_check;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		iv_qq_check = (ImageView) findViewById(R.id.iv_qq_check);
		iv_sina_check = (ImageView) findViewById(R.id.iv_sina_check);
		findViewById(R.id.layout_qq).setOnClickListener(this);
		findViewById(R.id.layout_sina).setOnClickListener(this);
		// Draws the marks once from the stored flags, so a binding set elsewhere shows on entry.
		showCheck();
	}

	private void showCheck() {
		iv_qq_check.setImageResource(Sharepreference.gettxweibao(this) == 1 ? R.drawable.check_on : R.drawable.check_off);
		iv_sina_check.setImageResource(Sharepreference.getsinaweibao(this) == 1 ? R.drawable.check_on : R.drawable.check_off);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_qq:
			// 1 minus the flag turns a stored 1 into 0 and a 0 into 1.
			Sharepreference.puttxweibao(this, 1 - Sharepreference.gettxweibao(this));
			break;
		case R.id.layout_sina:
			Sharepreference.putsinaweibao(this, 1 - Sharepreference.getsinaweibao(this));
			break;
		}
		// Redrawn after either row, so the mark matches the value just written.
		showCheck();
	}
}
