/*
 * Shows a column's photo items in a horizontal gallery, fetching them page by page as JSON from
 * the column URL and caching them with ActiveAndroid. onCreate reads the title, URL and category
 * id from the intent, builds the HTTP client, progress dialog and adapter, then loads page 1.
 * Selecting the last item while online advances pageNumber and appends the next page. A response
 * body of "null" stops further loading. Offline, the rows cached for the category are shown
 * instead, and tapping an item opens NewsDetailActivity.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.adpter.PhotoNewsAdapter;
import cn.com.quarelor.chinadata_qd.dialog.TwDialogBuilder;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.LogUtil;
import cn.com.quarelor.chinadata_qd.util.UtilHelper;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

public class PhotoNewsActivity extends Activity implements View.OnClickListener {

	private TextView tv_title; // 标题
	private Gallery gallery;
	private TextView pageInfo;
	private PhotoNewsAdapter adapter;
	private AsyncHttpClient client;
	private int pageNumber;// 位于哪页
	private Dialog dialog;
	private String title; // 标题
	private String categoryId; // 栏目id
	private String url;// 栏目地址
	private boolean canLoadMore; // 是否可以加载更多

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photonews);
		// The launching intent must carry these extras: categoryId is read through getExtras(),
		// and url prefixes every page request.
		title = getIntent().getStringExtra(Constants.NEWS_ONE_TITLE);
		url = getIntent().getStringExtra(Constants.NEWS_ONE_URL);
		categoryId = getIntent().getExtras().getString(Constants.NEWS_ONE_ID);
		canLoadMore = true;
		client = new AsyncHttpClient();
		// 30 * 1000 ms gives each page request a 30-second timeout.
		client.setTimeout(30 * 1000);
		this.dialog = new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(R.string.connect_server).setRotate().create();
		adapter = new PhotoNewsAdapter(this);
		// Pages are 1-based, and page 1 is the only one that resets the adapter and the cache.
		pageNumber = 1;
		initView();
		loadPhotoData();
	}

	private void loadPhotoData() {
		// Only a first-page load clears the list; later pages append to what is already shown.
		if (pageNumber == 1) {
			adapter.clear();
		}
		if (UtilHelper.isNetworkAvailable(this)) {
			if (canLoadMore) {
				dialog.show();
				// The page number is appended after the NEWS_SECOND_URLB suffix, so page 3 makes
				// the request end in "3".
				String pageUrl = this.url + Constants.NEWS_SECOND_URLB + pageNumber;
				client.get(this, pageUrl, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String s) {
						dialog.dismiss();
						// The server's literal "null" body marks the end of the pages, and turning
						// off canLoadMore means later visits to the last item send no request.
						if (!"null".equals(s)) {
							if (pageNumber == 1) {
								// Old cached rows are removed only on page 1, so a fresh load
								// replaces the cache while later pages add to it.
								new Delete().from(ColumnObj.class).where("column_pid = ?", categoryId).execute();
							}
							// getListPhoto gives an empty list when parsing fails, so a bad body
							// saves and shows nothing.
							List<ColumnObj> list = getListPhoto(s);
							for (ColumnObj columnObj : list) {
								// Tagging each row with the category id lets the offline branch
								// select it later.
								columnObj.setCategory_Id(categoryId);
								columnObj.save();
							}
							adapter.addItems(list);
						} else {
							canLoadMore = false;
						}
					}

					@Override
					public void onFailure(Throwable t, String content) {
						// Undoes the increment made before the request so the same page is asked
						// for on the next try; the guard keeps it from going below zero.
						if (pageNumber > 0) {
							pageNumber--;
						}
						dialog.dismiss();
						LogUtil.showErrorLog(t.getMessage());
					}
				});
			}
		} else {
			// Offline there is no paging: every row saved for this category is added at once.
			List<ColumnObj> list = new Select().from(ColumnObj.class).where("category_Id = ?", categoryId).execute();
			adapter.addItems(list);
		}
	}

	private void initView() {
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.item_news_pre).setOnClickListener(this);
		findViewById(R.id.item_news_next).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		gallery = (Gallery) findViewById(R.id.gallery);
		pageInfo = (TextView) findViewById(R.id.page_info);
		gallery.setAdapter(adapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
				LogUtil.showErrorLog("position:" + position + ";" + gallery.getCount());
				// The position is shown 1-based, so position 4 of 10 items reads "5/10".
				pageInfo.setText(position + 1 + "/" + gallery.getCount());
				// reaching the last picture loads the next page
				if (position == gallery.getCount() - 1) {
					// The page only advances when a request can be made, so going offline does not
					// skip a page.
					if (UtilHelper.isNetworkAvailable(PhotoNewsActivity.this)) {
						pageNumber++;
						loadPhotoData();
					}
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ColumnObj columnObj = adapter.getItem(position);
				Intent intent = new Intent(PhotoNewsActivity.this, NewsDetailActivity.class);
				intent.putExtra(Constants.COLUMN_FORM, columnObj);
				intent.putExtra(Constants.NEWS_ONE_TITLE, title);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		tv_title.setText(title);
	}

	@Override
	public void onClick(View view) {
		// Index 0 stands in when the gallery is missing, which only the back button then relies
		// on.
		int index = 0;
		if (gallery != null) {
			index = gallery.getSelectedItemPosition();
		}
		switch (view.getId()) {
		case R.id.item_news_pre:
			if (index > 0) {
				gallery.setSelection(index - 1);
			}
			break;
		case R.id.item_news_next:
			if (index < gallery.getCount() - 1) {
				gallery.setSelection(index + 1);
			}
			break;
		case R.id.btn_back:
			finish();
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tied to this activity's context; false leaves requests already
		// running uninterrupted.
		client.cancelRequests(this, false);
	}

	/**
	 * Jackson parses the body as a JSON array of ColumnObj; any exception is printed and the empty
	 * list returned.
	 */
	private static List<ColumnObj> getListPhoto(String s) {
		ObjectMapper objectMapper = new ObjectMapper();
		List<ColumnObj> list = new ArrayList<ColumnObj>();
		try {
			list = objectMapper.readValue(s, new TypeReference<List<ColumnObj>>() {
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
