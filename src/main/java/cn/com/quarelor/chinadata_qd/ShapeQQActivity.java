/*
 * Shares a short text, and optionally a picture, through the Tencent `TAPI` client. The screen is
 * filled from the shared static `ShapeTools.content` and `ShapeTools.picPath`. A text watcher
 * keeps a counter against `WEIBO_MAX_LENGTH` and enables the send button only while the text fits.
 * Sending runs the `TAPI` call on a new thread. That thread posts message 0 and then message 1 to
 * `handler`, which shows a progress dialog, reports the outcome, closes the connection and
 * finishes the activity.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.chinadata_qd.util.ShapeTools;
import cn.com.quarelor.chinadata_qd.weibo.ShapeQQ;
import cn.com.quarelor.chinadata_qd.weibo.net.AsyncWeiboRunner;
import cn.com.quarelor.chinadata_qd.weibo.net.Weibo;
import cn.com.quarelor.chinadata_qd.weibo.net.WeiboException;
import cn.com.quarelor.chinadata_qd.weibo.net.WeiboParameters;

import com.tencent.weibo.api.TAPI;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShapeQQActivity extends Activity implements View.OnClickListener,AsyncWeiboRunner.RequestListener{

	public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_WEIBO_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
	/**
	 * Limit checked on every text change; above it the counter turns red and sending is disabled.
	 */
	public static final int WEIBO_MAX_LENGTH = 140;
	
	private Button but_close;// 关闭按钮
	private Button but_send;// 发送按钮
	private EditText edit;// 分享的文字内容
	private RelativeLayout rela_number;// 剩余可输入字数显示框
	private TextView text_number;// 剩余可输入字数

	private RelativeLayout rela_image;// 分享的图片显示框
	private ImageView image_shape;// 图片
	private ImageView image_close;// 图片的删除按钮

	/**
	 * Created when `handler` gets message 0 and dismissed when it gets message 1.
	 */
	private ProgressDialog pdialog;
	/**
	 * A new client is made for each send and shut down by `handler` once the result arrives.
	 */
	private TAPI tAPI;
	private Context context;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shape_qq);
		this.context = this;

		getAllView();
		getAllData();
		setAllView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void getAllView() {
		but_close = (Button) this.findViewById(R.id.but_close);
		but_send = (Button) this.findViewById(R.id.but_send);

		edit = (EditText) this.findViewById(R.id.edit);
		rela_number = (RelativeLayout) this.findViewById(R.id.rela_number);
		text_number = (TextView) this.findViewById(R.id.text_number);

		rela_image = (RelativeLayout) this.findViewById(R.id.rela_image);
		image_shape = (ImageView) this.findViewById(R.id.image_shape);
		image_close = (ImageView) this.findViewById(R.id.image_close);

		but_close.setOnClickListener(this);
		but_send.setOnClickListener(this);
		rela_number.setOnClickListener(this);
		image_close.setOnClickListener(this);
	}

	private void getAllData() {

	}

	@SuppressWarnings("deprecation")
	private void setAllView() {
		
		// Only `onTextChanged` does work; the other two callbacks are empty.
		edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the whole field rather than `s`, so the count is the full length in UTF-16
				// chars.
				String mText = edit.getText().toString();
				int len = mText.length();
				int number = 0;
				// With 100 chars the counter shows 40 in gray; with 150 it shows the excess, 10,
				// in red, and send is disabled.
				if (len <= WEIBO_MAX_LENGTH) {
					number = WEIBO_MAX_LENGTH - len;
					text_number.setTextColor(Color.GRAY);
					if (!but_send.isEnabled()) {
						but_send.setEnabled(true);
					}
				} else {
					number = len - WEIBO_MAX_LENGTH;
					text_number.setTextColor(Color.RED);
					if (but_send.isEnabled()) {
						but_send.setEnabled(false);
					}
				}
				text_number.setText(String.valueOf(number));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		// Set after the watcher is attached, so the counter and send button already match the
		// restored text.
		edit.setText(ShapeTools.content);
			
		
		// An empty path or a missing file hides the picture area; for a missing file `picPath`
		// itself is left as it is, so a send still takes the picture branch.
		if(TextUtils.isEmpty(ShapeTools.picPath)){
			rela_image.setVisibility(View.GONE);
		}else{
			rela_image.setVisibility(View.VISIBLE);
			File file = new File(ShapeTools.picPath);
			if(file.exists()){
				Bitmap pic = BitmapFactory.decodeFile(ShapeTools.picPath);
				image_shape.setImageBitmap(pic);
			}else{
				rela_image.setVisibility(View.GONE);
			}
			
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.but_close:
			finish();
			overridePendingTransition(R.anim.push_down_in, R.anim.push_down_out);
			break;

		case R.id.but_send:

			// The edited text is written back to the shared field and copied into a final local
			// for the thread to use.
			ShapeTools.content = edit.getText().toString();
			final String content = ShapeTools.content;
			
			tAPI = new TAPI("1.0");
			
			Thread thread = new Thread() {
				public void run() {
					// Message 0 makes `handler`, which was created on the main thread, show the
					// progress dialog there rather than on this worker thread.
					sendMessage(handler, 0);
					String result = null;
					try {
						// `picPath` is read at send time, so clearing it through `image_close`
						// switches the send to text-only `add`.
						if(TextUtils.isEmpty(ShapeTools.picPath)){
							result = tAPI.add(ShapeQQ.oAuth, "json", content, "127.0.0.1");
						}else{
							result = tAPI.addPic(ShapeQQ.oAuth, "json", content, "127.0.0.1", ShapeTools.picPath);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = 1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			};
			thread.start();

			break;

		case R.id.rela_number:
			// Confirming clears the field, and the watcher then resets the counter to 140 and
			// re-enables send.
			Dialog dialogNumber = new AlertDialog.Builder(this).setTitle("注意")
					.setMessage("是否清除分享的内容")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							edit.setText("");
						}
					})
					.setNegativeButton("否", null).create();
			dialogNumber.show();
			break;

		case R.id.image_close:

			Dialog dialogImage = new AlertDialog.Builder(this).setTitle("注意")
					.setMessage("是否删除当前图片")
					.setPositiveButton("是", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							rela_image.setVisibility(View.GONE);
							// The empty path makes the send use `add` instead of `addPic`, and
							// makes `setAllView` hide the picture area in later runs.
							ShapeTools.picPath = "";
						}
					})
					.setNegativeButton("否", null).create();
			dialogImage.show();

			break;

		}
	}

	/**
	 * Handles the two messages posted by the send thread, on the thread that created this handler.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				pdialog = ProgressDialog.show(context, "提示", "正在发送中，请稍后...", true);
				break;
			case 1:
				String result = (String) msg.obj;
				// The outcome is shown first; then the dialog is dismissed, the client's
				// connection is closed, and the activity is finished whatever the result.
				getResult(result);
				if (pdialog != null) {
					pdialog.dismiss();
				}
				if (tAPI != null) {
					tAPI.shutdownConnection();
				}
				finish();
				break;
			default:
				break;
			}
	};
};

public void sendMessage(Handler handler,int msg_what) {
	// With a null handler nothing is posted.
	if (handler != null) {
		Message msg = new Message();
		msg.what = msg_what;
		handler.sendMessage(msg);
	}
}

/**
 * A null result, or a JSON body whose `errcode` is not 0, shows failure; `{"errcode":0}` shows
 * success.
 */
private void getResult(String result) {
	if (result == null) {
		Toast.makeText(context, "发送失败！", Toast.LENGTH_LONG).show();
	}else {
		JSONObject json;
		try {
			json = new JSONObject(result);
			int errcode = json.getInt("errcode");
			if(errcode == 0){
				Toast.makeText(context, "发送成功！", Toast.LENGTH_LONG).show();
			}else{
				Toast.makeText(context, "发送失败！", Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}

private String upload(Weibo weibo,String source,
		String file, String status, String lon, String lat) throws WeiboException {

	WeiboParameters bundle = new WeiboParameters();
	bundle.add("source", source);
	bundle.add("pic", file);
	bundle.add("status", status);
	if (!TextUtils.isEmpty(lon)) {
		bundle.add("lon", lon);
	}
	if (!TextUtils.isEmpty(lat)) {
		bundle.add("lat", lat);
	}
	String url = Weibo.SERVER + "statuses/upload.json";
	AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
	weiboRunner.request(this, url, bundle, "POST", this);
	return "";
}

private String update(Weibo weibo,String source, String status, String lon,
		String lat) throws MalformedURLException, IOException,
		WeiboException {
	WeiboParameters bundle = new WeiboParameters();
	bundle.add("source", source);
	bundle.add("status", status);
	if (!TextUtils.isEmpty(lon)) {
		bundle.add("lon", lon);
	}
	if (!TextUtils.isEmpty(lat)) {
		bundle.add("lat", lat);
	}
	String url = Weibo.SERVER + "statuses/update.json";
	AsyncWeiboRunner weiboRunner = new AsyncWeiboRunner(weibo);
	weiboRunner.request(this, url, bundle, "POST", this);
	return "";
}

@Override
public void onComplete(String response) {
	runOnUiThread(new Runnable() {

		@Override
		public void run() {
			Toast.makeText(ShapeQQActivity.this, "发送成功！", Toast.LENGTH_LONG).show();
		}
	});
	if (pdialog != null &&pdialog.isShowing()) {
		pdialog.dismiss();
		pdialog = null;
	}
	System.gc();
	finish();
}

@Override
public void onIOException(IOException e) {
}

@Override
public void onError(WeiboException e) {
	runOnUiThread(new Runnable() {

		@Override
		public void run() {
			Toast.makeText(ShapeQQActivity.this, "发送失败！", Toast.LENGTH_LONG).show();
		}
	});
}
}
