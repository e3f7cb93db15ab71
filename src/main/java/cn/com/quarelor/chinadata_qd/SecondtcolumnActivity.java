/*
 * Lists the child categories of the category passed in by the starting intent. When the network is
 * up, it fetches a JSON array from that category's URL, replaces the locally stored rows keyed by
 * the parent id and shows the parsed list. Offline, it reads the stored rows instead, or shows an
 * empty-state text if there are none. The field listnews holds the list the adapter shows, so a
 * tapped row position indexes it directly to pick the next screen to open.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.chinadata_qd.adpter.CategoryAdapter;
import cn.com.quarelor.chinadata_qd.dialog.TwDialogBuilder;
import cn.com.quarelor.chinadata_qd.http.JsonParser;
import cn.com.quarelor.chinadata_qd.model.CategoryObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.UtilHelper;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class SecondtcolumnActivity extends Activity implements View.OnClickListener {

	private TextView tv_title;
	private Button btn_back;
	private ListView list_newsOne;
	private Context context;
	private Dialog connectDialog;
	private CategoryAdapter adapter;
	/**
	 * Starts empty so the item listener has a list to index before any data arrives; each load
	 * replaces it with the list given to the adapter.
	 */
	private List<CategoryObj> listnews = new ArrayList<CategoryObj>();
	private CategoryObj categoryObj;
	private TextView tv_show;
	private String pid,title;
	// 网络请求访问
	private AsyncHttpClient httpClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicinfo);
		context = this;
		// The extra must be present; its id becomes pid, the parent key used both to read and to
		// clear stored rows.
		categoryObj=(CategoryObj)getIntent().getExtras().get("categoryObj");
		pid=categoryObj.getCategory_Id();
		// This title is only forwarded to the detail screens; the header shows the category's own
		// title, set in getAllView.
		title=getIntent().getStringExtra(Constants.NEWS_ONE_TITLE);
		getAllView();
		if (UtilHelper.isNetworkAvailable(context)) {
			getAllData();
		} else {
			
			// Offline fallback: rows stored earlier whose category_Pid equals this category's id,
			// e.g. pid "12" returns every stored child of category 12.
			listnews = new Select().from(CategoryObj.class).where("category_Pid=?", pid).execute();
			if(listnews.size()!=0){
				setListView(listnews);
			}else{
				// With no stored rows, the list is hidden and tv_show takes its place.
				list_newsOne.setVisibility(View.GONE);
				tv_show.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 初始化控件
	private void getAllView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		list_newsOne=(ListView)findViewById(android.R.id.list);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_title.setText(categoryObj.getCategory_Title());
		// The progress dialog is built once and reused by each request; the back button and back
		// key set it to null.
		if (connectDialog == null) {
			connectDialog = new TwDialogBuilder(context)
					.setTitle(R.string.attention).setMessage(R.string.connect_server)
					.setRotate().create();
		}
		btn_back.setOnClickListener(this);
	}
	
	// 请求服务器数据
		private void getAllData() {
			if (UtilHelper.isNetworkAvailable(context)) {
				httpClient = new AsyncHttpClient();
				// Timeout is in milliseconds, so 30 seconds.
				httpClient.setTimeout(30000);
				connectDialog.show();
				String url = categoryObj.getCategory_Url();
				httpClient.get(context, url, null, new JsonHttpResponseHandler() {
					
					@Override
					public void onSuccess(JSONArray array) {
						try {
							connectDialog.dismiss();
							if(array!=null && !"".equals(array)){
								// Stored children of this parent are removed before parsing, so
								// the fresh array replaces them rather than adding to them.
								new Delete().from(CategoryObj.class).where("category_Pid=?", pid).execute();
								listnews = JsonParser.getFirstNewsList(array,pid);
							}else{
								Toast.makeText(context, "网络异常，请联系管理员", Toast.LENGTH_LONG).show();
							}
							// Runs in both branches; after the error toast, it shows listnews as
							// it stood before the request.
							setListView(listnews);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(Throwable error) {
						error.printStackTrace();
						// the dialog is cleared when the user leaves before the request ends
						if (connectDialog != null) {
							connectDialog.dismiss();
						}
					}
				});
			} else {
				Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
			}
		}
		private void  setListView(List<CategoryObj> listNews) {
			adapter = new CategoryAdapter(context, listNews);
			list_newsOne.setAdapter(adapter);
			// The listener reads listnews, not the adapter, so the two must stay the same list;
			// both callers of setListView pass listnews.
			list_newsOne.setOnItemClickListener(listener);
		}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			if (connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			finish();
			break;
			
		default:
			break;
		}
	}

	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CategoryObj newsObj=listnews.get(position);
			String newsID=String.valueOf(newsObj.getCategory_Id());
			String newsType=newsObj.getCategory_Type();
			if( newsID !=null && !"".equals(newsID)){
				Intent intent;
				// Only the type "photo" opens the photo screen, which also gets the id and URL as
				// separate extras; any other type, null included, opens the info screen with just
				// the object and title.
				if("photo".equals(newsType)){
					intent=new Intent(SecondtcolumnActivity.this, PhotoNewsActivity.class);
					intent.putExtra("categoryObj", newsObj);
					intent.putExtra(Constants.NEWS_ONE_ID, newsObj.getCategory_Id());
					intent.putExtra(Constants.NEWS_ONE_URL, newsObj.getCategory_Url());
					intent.putExtra(Constants.NEWS_ONE_TITLE, title);
				}else{
					intent=new Intent(SecondtcolumnActivity.this, InfoNewsActivity.class);
					intent.putExtra("categoryObj", newsObj);
					intent.putExtra(Constants.NEWS_ONE_TITLE, title);
				}
				
				startActivity(intent);
				// Slides forward to the left; the back key uses the right-hand pair to reverse it.
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		}
	};
	// 捕捉返回事件按钮
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			finish();
			// Same dialog cleanup as the back button, but with the reverse slide animation.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
