/*
 * Shows one news item that arrives as a serialized ColumnObj: its title and time go into text
 * views, and its HTML body goes into a JavaScript-enabled WebView. Before the page loads, every
 * img src in the body is collected in document order and handed to a WebUtil. That WebUtil is also
 * registered as the page's script bridge, so a tapped picture can be shown among all of them. The
 * item is also stored in Constants.selected_new, which the right button relies on.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.WebUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One news: its title, time and HTML body. A tap on an image in the body opens ShowImageActivity
 * through WebUtil; the right title-bar button opens the article's link in LinkActivity.
 */
public class NewsDetailActivity extends Activity implements View.OnClickListener {

	/**
	 * Captures the value of an img tag's src attribute, quoted with either quote sign, in any
	 * letter case: "<IMG class='a' src=\"x.png\">" yields x.png. The lazy [^>]*? keeps each match
	 * inside a single tag.
	 */
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*?src=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

	/** Hands every picture of the page to WebUtil.showImage when it is tapped. */
	private static final String IMAGE_CLICK_SCRIPT = "<script>var imgs=document.getElementsByTagName('img');"
			+ "for(var i=0;i<imgs.length;i++){imgs[i].onclick=function(){webUtil.showImage(this.getAttribute('src'));};}</script>";

	private WebUtil webUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetail);
		ColumnObj columnObj = (ColumnObj) getIntent().getSerializableExtra(Constants.COLUMN_FORM);
		// Set before either button can be pressed, because LinkActivity is started without a link
		// extra.
		Constants.selected_new = columnObj;

		findViewById(R.id.action_bar_button_left).setOnClickListener(this);
		findViewById(R.id.action_bar_button_right).setOnClickListener(this);
		((TextView) findViewById(R.id.action_bar_textview_title)).setText(getIntent().getStringExtra(Constants.NEWS_ONE_TITLE));
		((TextView) findViewById(R.id.tv_newstitle)).setText(columnObj.getColumn_Title());
		((TextView) findViewById(R.id.tv_newstime)).setText(columnObj.getColumn_pubDate());

		// A null description becomes empty HTML, so the matcher finds nothing and WebUtil gets an
		// empty array.
		String body = columnObj.getColumn_desc() == null ? "" : columnObj.getColumn_desc();
		List<String> srcs = new ArrayList<String>();
		Matcher matcher = IMG_SRC.matcher(body);
		while (matcher.find()) {
			srcs.add(matcher.group(1));
		}
		webUtil = new WebUtil(this);
		// The src list is given to WebUtil before the page loads, so it is complete before any tap
		// can reach showImage.
		webUtil.getALLSrcs(srcs.toArray(new String[srcs.size()]));

		WebView webView = (WebView) findViewById(R.id.detail_webview);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		// The bridge name must equal the webUtil object that IMAGE_CLICK_SCRIPT calls; it is added
		// before loading so the script finds it.
		webView.addJavascriptInterface(webUtil, "webUtil");
		// The script is appended after the body, so every img element already exists when the loop
		// attaches the click handlers.
		webView.loadDataWithBaseURL(null, body + IMAGE_CLICK_SCRIPT, "text/html", "utf-8", null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_button_left:
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.action_bar_button_right:
			// No KEY_LINK: LinkActivity opens the link of Constants.selected_new.
			startActivity(new Intent(this, LinkActivity.class));
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
}
