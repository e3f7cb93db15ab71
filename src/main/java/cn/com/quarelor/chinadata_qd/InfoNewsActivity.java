/*
 * Shows one news column either as a web page or as a paged list, chosen by the "type" extra. In
 * "web" mode the WebView loads the category URL and keeps link clicks inside itself, and back
 * steps through its history until the start URL is current. Otherwise the list is bound to the
 * static allColumnObj before any response arrives. Each page request appends parsed rows to that
 * same list and calls notifyDataSetChanged, while LoadMoreListView's scroll callback advances
 * pageNum and requests the next page. Offline, up to 20 cached rows are listed without paging, and
 * a tapped row opens NewsDetailActivity.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.chinadata_qd.adpter.ColumnAdapter;
import cn.com.quarelor.chinadata_qd.dialog.TwDialogBuilder;
import cn.com.quarelor.chinadata_qd.http.JsonParser;
import cn.com.quarelor.chinadata_qd.model.CategoryObj;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.UtilHelper;
import cn.com.quarelor.chinadata_qd.view.LoadMoreListView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

/** 文字类信息页面  */
public class InfoNewsActivity extends Activity implements View.OnClickListener {

	private ColumnAdapter adapter;

	private LoadMoreListView list_news;
	private WebView contentView;
	private TextView tv_title,tv_show;
	private LinearLayout titleBar;
	private Button btn_back;

	/**
	 * Static and recreated in each onCreate. The adapter and the click listener both read this
	 * list, so while online rows are appended to it in place rather than replacing it.
	 */
	public static List<ColumnObj> allColumnObj;
	private AsyncHttpClient client;
	private Dialog connectDialog;
	private String newsId;
	private Context context;
	private int pageNum;
	
	private CategoryObj categoryObj;
	private String newsTitle;
	private String newsUrl;
	private String title;
	// webView当前的历史条目
	WebHistoryItem currentItem;
	private List<String> urlList;
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ntnews);
		context = this;
		urlList = new ArrayList<String>();
		// Paging starts at 1. onLoadMore increments it, and a failed request decrements it. For
		// example, if page 3 fails, pageNum goes back to 2 and the next scroll requests 3 again;
		// if page 1 fails, the next scroll requests 1 again.
		pageNum = 1;
		// Requires a CategoryObj under "categoryObj"; its id is the parent key for cached rows and
		// its URL is the base address for both modes.
		categoryObj = (CategoryObj) getIntent().getExtras().getSerializable("categoryObj");
		newsId = categoryObj.getCategory_Id();
		newsTitle = categoryObj.getCategory_Title();
		newsUrl = categoryObj.getCategory_Url();
		title =  getIntent().getStringExtra(Constants.NEWS_ONE_TITLE);
		// Only the exact value "web" selects web mode; "text" or a missing extra gives the list.
		type = getIntent().getExtras().getString("type");
		allColumnObj = new ArrayList<ColumnObj>();

		// 获取所有控件
		getAllView();
		// 设置界面内容
		setView();
	}

	// 获取所有控件
	private void getAllView() {

		titleBar = (LinearLayout) findViewById(R.id.title_bar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_show = (TextView) findViewById(R.id.tv_show);
		btn_back = (Button) findViewById(R.id.btn_back);
		list_news = (LoadMoreListView) findViewById(R.id.list_news);

		contentView = (WebView) findViewById(R.id.content_webview);

		WebSettings websettings = contentView.getSettings();
		websettings.setBuiltInZoomControls(true);
		websettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		websettings.setSupportZoom(true);
		websettings.setJavaScriptEnabled(true);
		// Pages are fetched without the WebView cache, with JavaScript and zoom enabled.
		websettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (connectDialog == null) {
			connectDialog = new TwDialogBuilder(context)
					.setTitle(R.string.attention)
					.setMessage(R.string.connect_server)
					.setRotate().create();
		}

		if (newsTitle != null && !"".equals(newsTitle)) {
			tv_title.setText(newsTitle);
		}

		btn_back.setOnClickListener(this);

	}

	// 设置界面内容
	private void setView() {
		if("web".equals(type)){
			titleBar.setVisibility(View.VISIBLE);
			list_news.setVisibility(View.GONE);
			contentView.setVisibility(View.VISIBLE);
			contentView.loadUrl(newsUrl);
			contentView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {

					// Each navigation is loaded in this WebView and reported as handled, so links
					// stay on this screen; a null URL is consumed without loading anything.
					if (url != null) {
						view.loadUrl(url);
					}
					return true;
				}

				@Override
				public void onLoadResource(WebView view, String url) {
					super.onLoadResource(view, url);
					Log.d("MobilePortal>>", "url ::::" + url);
					// A page can close this screen by requesting this exact resource URL.
					if (url.equals("quitapp:localhost")) {
						finish();
					}
				}
			});
		}else{
			titleBar.setVisibility(View.VISIBLE);
			list_news.setVisibility(View.VISIBLE);
			contentView.setVisibility(View.GONE);
			// getData only starts an asynchronous request, so setListView below runs first and
			// creates the adapter that the response handler later notifies.
			getAllData();
			setListView(allColumnObj);
		}
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes only the first ACTION_DOWN of a back press. When the current page differs from
		// newsUrl, it goes back one step; once newsUrl is current, or the WebView has loaded
		// nothing (as in list mode), the screen finishes. For example, newsUrl → link A → link B
		// takes two presses to return to newsUrl and a third to close.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			currentItem = contentView.copyBackForwardList().getCurrentItem();
			if (currentItem != null && !currentItem.getUrl().equals(newsUrl)) {
				contentView.goBack();
			} else {
				finish();
			}
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取所有数据
	private void getAllData() {
		if (UtilHelper.isNetworkAvailable(context)) {
			// 从网络获取数据
			getData(pageNum, newsId);
		} else {
			// 从数据库获取数据
			allColumnObj = new Select().from(ColumnObj.class).where("column_pid = ?", newsId)
					.limit(20).execute(); 
			if (allColumnObj.size() != 0) {
				// 设置ListVIew的内容
				setListView(allColumnObj);
			}else{
				//列表隐藏
				list_news.setVisibility(View.GONE);
				tv_show.setVisibility(View.VISIBLE);
			}
		}
	}

	// 从网络获取数据
	private void getData(final int page, final String category_Id) {
		if (UtilHelper.isNetworkAvailable(context)) {
			client = new AsyncHttpClient();
			client.setTimeout(30000);
			connectDialog.show();
			// The page is added as one more query parameter: page 2 requests newsUrl followed by
			// "&page=2", so newsUrl is expected to carry a query string already.
			String url = newsUrl + "&page=" + page;
			client.get(context, url, null,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String result) {
							if (connectDialog != null && connectDialog.isShowing()) {
								connectDialog.dismiss();
							}
							// A blank body or the literal text "null" counts as no data.
							if (result != null && !"".equals(result)  && !result.equals("null")) {
								// Cached rows for this column are replaced when page 1 arrives;
								// later pages are kept alongside it.
								if (page == 1) {
									new Delete().from(ColumnObj.class).where("column_pid=?", category_Id).execute();
								}
								// Called in both branches so LoadMoreListView can fire onLoadMore
								// again.
								list_news.onLoadMoreComplete();
								List<ColumnObj> listnews = JsonParser.getColumnList(result , category_Id,page);
								// Each page is appended to the list the adapter already holds, so
								// earlier pages stay visible. An empty array parses to null and adds none.
								if (listnews != null) {
									allColumnObj.addAll(listnews);
								}
							} else {
								list_news.onLoadMoreComplete();
								// An empty first page hides the list, while an empty later page
								// only shows a toast. pageNum is not rolled back here, so the next
								// scroll asks for the page after it.
								if(page == 1){
									tv_show.setVisibility(View.VISIBLE);
									list_news.setVisibility(View.GONE);
								}else{
									Toast.makeText(context, "没有数据啦~", Toast.LENGTH_LONG).show();
								}
							}
							// Relies on setListView having created adapter before this response
							// arrives.
							adapter.notifyDataSetChanged();
						}

						@Override
						public void onFailure(Throwable throwable) {
							super.onFailure(throwable);
							throwable.printStackTrace();
							// the dialog is cleared when the user leaves before the request ends
							if (connectDialog != null) {
								connectDialog.dismiss();
							}
							if (pageNum > 0) {
								--pageNum;
							}
							list_news.onLoadMoreComplete();
						}
					});
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
		}
	}

	private void setListView(List<ColumnObj> listNews) {
		adapter = new ColumnAdapter(context, listNews);
		list_news.setAdapter(adapter);
		list_news.setOnItemClickListener(listener);
		// 有网的时候加载上啦加载更多
		if (UtilHelper.isNetworkAvailable(context)) {
			list_news.setOnLoadMoreListener(loadMore);
		}
	}

	private LoadMoreListView.OnLoadMoreListener loadMore = new LoadMoreListView.OnLoadMoreListener() {

		@Override
		public void onLoadMore() {
			// Incremented before the fetch; onFailure undoes the step when the request fails.
			++pageNum;
			getData(pageNum, newsId);

		}
	};

	/**
	 * listview条目的点击效果
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps onto allColumnObj, the same list the adapter shows.
			ColumnObj columnObj = allColumnObj.get(position);
			String column_id = columnObj.getColumn_Id();
			// 判断ID
			if (String.valueOf(column_id) != null) {
				Intent intent = new Intent(InfoNewsActivity.this,
						NewsDetailActivity.class);
				intent.putExtra(Constants.COLUMN_FORM, columnObj);
				intent.putExtra(Constants.NEWS_ONE_TITLE, title);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
		
			if (connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			// 退出
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
