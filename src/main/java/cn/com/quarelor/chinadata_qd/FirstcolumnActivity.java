/*
 * Shows the child categories of the CategoryObj passed in the intent and sends a tapped child to
 * the screen its type selects. With a network it fetches the category's URL as a JSON array,
 * deletes cached rows whose category_Pid equals this category's id, and fills the list from the
 * parsed result. Without a network it lists those cached rows, or shows tv_show when there are
 * none. The listnews field is both the list handed to the adapter and the list the click listener
 * indexes by position, so every call to setListView passes listnews itself.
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

public class FirstcolumnActivity extends Activity implements View.OnClickListener {

	private Button btn_back;
	private TextView tv_title;
	private ListView list_newsOne;
	private TextView tv_show;
	
	/**
	 * Parent category from the intent; its id filters the cached children and its URL is the fetch
	 * address.
	 */
	private CategoryObj categoryObj;
	private List<CategoryObj> listnews = new ArrayList<CategoryObj>();
	private AsyncHttpClient httpClient;
	private String pid;
	private Context context;
	private CategoryAdapter adapter;
	private Dialog dialog,connectDialog;
	private String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publicinfo);
		context = FirstcolumnActivity.this;
		
		// Requires the launching intent to carry a CategoryObj under "categoryObj"; neither
		// getExtras() nor the cast is guarded.
		categoryObj = (CategoryObj) getIntent().getExtras().get("categoryObj");
		pid = categoryObj.getCategory_Id();
		
		// Views and connectDialog must exist before either branch below, since both branches use
		// list_newsOne and the online one shows the dialog.
		getAllView();
		//从网络获取数据
		if(UtilHelper.isNetworkAvailable(context)){//有网时候
			getAllData();
		}else{//没有网
			// Offline fallback: an ActiveAndroid query returning every cached child whose
			// category_Pid matches this parent's id.
			listnews= new Select().from(CategoryObj.class).where("category_Pid=?",pid).execute(); 
			// 判断数据库中是否有数据
			if (listnews.size() != 0) {
				setListView(listnews);
			}else{
				list_newsOne.setVisibility(View.GONE);
				tv_show.setVisibility(View.VISIBLE);
			}
		}

	}

	

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 获取界面所有控件
	private void getAllView() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_back = (Button) findViewById(R.id.btn_back);
		list_newsOne = (ListView) findViewById(android.R.id.list);
		tv_show = (TextView) findViewById(R.id.tv_show);
		tv_title.setText(categoryObj.getCategory_Title());
		// Built once per screen; the rotating dialog has no buttons, so only the response handlers
		// or the back paths close it.
		if (connectDialog == null) {
			connectDialog = new TwDialogBuilder(context)
					.setTitle(R.string.attention)
					.setMessage(R.string.connect_server)
					.setRotate().create();
		}

		btn_back.setOnClickListener(this);
	}

	// 获取所有数据
	private void getAllData() {
		if (UtilHelper.isNetworkAvailable(context)) {
			httpClient = new AsyncHttpClient();
			// Timeout in milliseconds: 30000 means 30 seconds per request.
			httpClient.setTimeout(30000);
			connectDialog.show();
			String url = categoryObj.getCategory_Url();
			httpClient.get(context, url, null,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONArray array) {
							try {
								// Dismissed first, so an exception thrown later in the try still
								// leaves the dialog closed; the list then keeps its previous
								// content because setListView is skipped.
								connectDialog.dismiss();
								if(array != null && !"".equals(array)){
									// 从列表获取数据
									new Delete().from(CategoryObj.class).where("category_Pid=?", pid).execute();
									listnews = JsonParser.getFirstNewsList(array,pid);
								}else{
									Toast.makeText(context , "网络异常，请联系管理员", Toast.LENGTH_LONG).show();
								}
								// 设置listview的adapter
								setListView(listnews);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							throwable.printStackTrace();
							// On failure only the dialog is closed. The list and tv_show are left
							// as they were. The dialog is cleared when the user leaves first.
							if (connectDialog != null) {
								connectDialog.dismiss();
							}
						}
					});
		} else {
			Toast.makeText(context, "网络未连接", Toast.LENGTH_LONG).show();
		}
	}

	// 新闻列表的点击事件
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
		// Routes by the item's ctype. "column" with type "photo" opens PhotoNewsActivity, and with
		// type "text" opens InfoNewsActivity in text mode. "class" opens SecondtcolumnActivity.
		// "web" opens InfoNewsActivity in web mode when a network is available, and otherwise
		// shows a no-network dialog. Any other ctype, or a "column" item of another type, does
		// nothing.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The position maps onto listnews because both setListView calls pass listnews to the
			// adapter.
			CategoryObj newsObj = listnews.get(position);	
			String newsID = String.valueOf(newsObj.getCategory_Id());
			String ctype = newsObj.getCategory_Ctype();
			String newsType = newsObj.getCategory_Type();
			// 跳转到二级栏目
			if (newsID != null && !"".equals(newsID)) {
				// "class"表示第二级别有栏目"column"已经是图片或者文字
				if ("column".equals(ctype)) {
					if("photo".equals(newsType)){
						//第一级就可以跳转到新闻分类
						Intent intent = new Intent(FirstcolumnActivity.this,PhotoNewsActivity.class);
						intent.putExtra("categoryObj", newsObj);
						intent.putExtra(Constants.NEWS_ONE_ID, newsObj.getCategory_Id());
						intent.putExtra(Constants.NEWS_ONE_URL, newsObj.getCategory_Url());
						intent.putExtra(Constants.NEWS_ONE_TITLE, newsObj.getCategory_Title());
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					}else if("text".equals(newsType)){
						//这个是跳转到新闻页面
						Intent intent = new Intent(FirstcolumnActivity.this, InfoNewsActivity.class);
						intent.putExtra("categoryObj", newsObj);
						intent.putExtra(Constants.NEWS_ONE_TITLE, newsObj.getCategory_Title());
						intent.putExtra("type", "text");
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				} else if ("class".equals(ctype)) {
					//这个是还要跳转一级目录
					Intent intent = new Intent(FirstcolumnActivity.this,SecondtcolumnActivity.class);
					intent.putExtra("categoryObj", newsObj);
					intent.putExtra(Constants.NEWS_ONE_TITLE, newsObj.getCategory_Title());
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				}else if("web".equals(ctype)){
					//这个是第一级就跳转到web端的
					if(UtilHelper.isNetworkAvailable(context)){
						Intent intent = new Intent(context, InfoNewsActivity.class);
						intent.putExtra("categoryObj", newsObj);
						intent.putExtra(Constants.NEWS_ONE_TITLE, newsObj.getCategory_Title());
						intent.putExtra("type", "web");
						startActivity(intent);
					}else{
						// A new dialog is built on each offline tap and replaces the previous
						// reference in the field.
						dialog = new TwDialogBuilder(context)
						.setTitle(R.string.attention)
						.setMessage(R.string.no_net)
						.setNegativeButton(R.string.sure, null).create();
						dialog.show();
					}
					
				}
			}
		}
	};

	// 为ListVIew提供数据源
	private void setListView(List<CategoryObj> listNews) {
		// A fresh adapter is created on every call, so the list shows exactly the list object
		// passed in.
		adapter = new CategoryAdapter(context, listNews);
		list_newsOne.setAdapter(adapter);
		list_newsOne.setOnItemClickListener(listener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			
			// Dismissed here so the dialog does not outlive the activity while a request is still
			// pending.
			if (connectDialog != null) {
				connectDialog.dismiss();
				connectDialog = null;
			}
			// 退出
			finish();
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
			// The slide-right transition mirrors the slide-left one used when screens are opened
			// from this list.
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
		return super.onKeyDown(keyCode, event);
	}

}
