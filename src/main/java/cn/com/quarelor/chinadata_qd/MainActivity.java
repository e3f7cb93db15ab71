/*
 * Runs the home screen: an auto-scrolling image carousel with dot indicators, a news list, and a
 * horizontally scrolling row of four panels whose tiles open category screens. onCreate starts
 * three feed loads. With no network, carousel and news items come from the ActiveAndroid database.
 * Otherwise AsyncHttpClient fetches JSON, worker threads replace the cached rows and rebuild the
 * lists, and the Handler applies the results on the main thread (what 2 rebuilds the carousel,
 * what 3 attaches the news adapter, what 1 moves the pager). Categories fill mapLinkUrl by title,
 * which bindClick and toSecondList read to pick the target screen, and checkApp reads the
 * installed version and, when online, fetches and parses the update XML for UpdateManager.
 */
package cn.com.quarelor.chinadata_qd;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.chinadata_qd.adpter.ImagePagerAdapter;
import cn.com.quarelor.chinadata_qd.adpter.NewsAdapter;
import cn.com.quarelor.chinadata_qd.dialog.TwDialogBuilder;
import cn.com.quarelor.chinadata_qd.model.CategoryObj;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.update.ParseXmlService;
import cn.com.quarelor.chinadata_qd.update.UpdateManager;
import cn.com.quarelor.chinadata_qd.util.UtilHelper;
import cn.com.quarelor.chinadata_qd.view.MyScrollView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity
{

	private ViewPager pager;
	private LinearLayout indicator;
	/**
	 * Horizontal margin in pixels, read from the activity_horizontal_margin dimension in onCreate
	 * and used by setView as the gap before panels two to four; the onPageSelected parameter of
	 * the same name hides it inside that listener.
	 */
	public static int index;
	private Context context;
	/* 自动滚屏定时器 */
	private Timer autoScrollTimer;
	/**
	 * Page count last taken from imagePagerAdapter by adReload, used to size imageViews.
	 */
	private int imageCount = 0;
	/**
	 * Current carousel page, written both by ScrollTask on the timer thread and by onPageSelected
	 * on the main thread; ScrollTask wraps it back to 0 after the last page.
	 */
	private int pageIndex = 0;
	/**
	 * One indicator dot per carousel page; only the dot at pageIndex gets circle_focus.
	 */
	private ImageView[] imageViews;
	/**
	 * True only between a user drag cancelling autoScrollTimer and the next non-dragging state, so
	 * the timer is recreated once per drag rather than on every state change.
	 */
	private boolean sleep;
	private ImagePagerAdapter imagePagerAdapter;
	/**
	 * Carousel items, either replaced by a database query or cleared and refilled from JSON, then
	 * handed to imagePagerAdapter.initItem.
	 */
	private List<ColumnObj> imageItemsList = new ArrayList<ColumnObj>();

	private AsyncHttpClient client;

	private MyScrollView contentLayout;

	/**
	 * Category title to CategoryObj, written by the worker thread in getCategoryList while
	 * bindClick reads it on the main thread, hence the synchronized wrapper; when titles repeat,
	 * the last one stored wins.
	 */
	private Map<String, CategoryObj> mapLinkUrl = Collections.synchronizedMap(new HashMap<String, CategoryObj>());

	private ListView newsListView;
	private List<ColumnObj> newsList = new ArrayList<ColumnObj>();
	private NewsAdapter newsAdapter;

	private Dialog dialog;
	/**
	 * Created on the main thread in onCreate, so messages posted from the timer and worker threads
	 * are handled on the main thread, where views may be touched.
	 */
	private Handler handler;

	/**
	 * 检查更新版本相关变量
	 */
	private UpdateVersion updateVersion;
	/**
	 * Result of the most recent tile lookup in bindClick, null when the title was not in
	 * mapLinkUrl.
	 */
	CategoryObj categoryObj;
	List<CategoryObj> categoryObjs = new ArrayList<CategoryObj>();

	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * app id
	 */
	int appId = 1002;
	/**
	 * Defaults to "1" and is replaced with the installed package's version name by checkApp; if
	 * that lookup throws, the default stays.
	 */
	String versionName = "1";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Must come before setContentView; Android rejects window features requested after content
		// has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 声明无标题

		setContentView(R.layout.activity_main);

		context = this;
		client = new AsyncHttpClient();
		imagePagerAdapter = new ImagePagerAdapter(context);
		// Computed before setView, which reads it as the panel margin.
		index = context.getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin);
		pager = (ViewPager) findViewById(R.id.pager);
		indicator = (LinearLayout) findViewById(R.id.indicator);

		contentLayout = (MyScrollView) findViewById(R.id.contentLayout);
		// Must run before setNewsList, because setView assigns newsListView, which the offline
		// news path uses at once.
		setView();
		// Created before setNewsList, which shows it while the online news request is pending.
		if (connectDialog == null)
		{
			connectDialog = new TwDialogBuilder(context).setTitle(R.string.attention).setMessage(R.string.connect_server).setRotate().create();
		}
		/* 图片滚动定时器 */
		autoScrollTimer = new Timer();
		// The first tick comes after 4 s, which leaves time for handler, assigned just below, to
		// exist before ScrollTask posts to it.
		autoScrollTimer.schedule(new ScrollTask(), 4 * 1000, 4 * 1000);

		handler = new Handler()
		{

			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what)
				{
				case 1:
					// Jumps straight to the page without the smooth-scroll animation.
					pager.setCurrentItem(((Integer) msg.obj).intValue(), false);
					break;
				case 2:
					adReload();
					break;
				case 3:
					newsListView.setAdapter(newsAdapter);
					break;
				}
			}

		};

		// Carousel, news and categories load independently; checkApp runs last and does not wait
		// for them.
		getImagesNewList();

		setNewsList();

		getCategoryList();

		checkApp();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The timer thread would otherwise keep posting page changes for the closed screen.
		autoScrollTimer.cancel();
	}

	/**
	 * 描述：构建四栏内容布局
	 */
	@SuppressWarnings("deprecation")
	private void setView()
	{
		// Each panel is 82.5% of the display width, so the next panel peeks in at the edge; for
		// example, a 720 px display gives (int)(720 * 0.825) = 594 px panels.
		int screenWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.825);
		LinearLayout mainLayout = new LinearLayout(context);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		// 第一栏
		LinearLayout layoutOne = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.content_one, null);
		LinearLayout.LayoutParams paramsOne = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		newsListView = (ListView) layoutOne.findViewById(R.id.newsList);
		layoutOne.setLayoutParams(paramsOne);

		// 第二栏
		LinearLayout layoutTwo = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.content_two, null);
		LinearLayout.LayoutParams paramsTwo = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		// Panels two to four get a left gap of index pixels; the first panel sits flush at the
		// start.
		paramsTwo.leftMargin = index;
		layoutTwo.setLayoutParams(paramsTwo);

		// 第三栏
		LinearLayout layoutThree = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.content_three, null);
		LinearLayout.LayoutParams paramsThree = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsThree.leftMargin = index;
		layoutThree.setLayoutParams(paramsThree);

		// 第四栏
		LinearLayout layoutFour = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.content_four, null);
		LinearLayout.LayoutParams paramsFour = new LinearLayout.LayoutParams(screenWidth, ViewGroup.LayoutParams.MATCH_PARENT);
		paramsFour.leftMargin = index;
		layoutFour.setLayoutParams(paramsFour);

		mainLayout.addView(layoutOne);
		mainLayout.addView(layoutTwo);
		mainLayout.addView(layoutThree);
		mainLayout.addView(layoutFour);

		contentLayout.addView(mainLayout);

		newsListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The clicked row's ColumnObj is passed whole to NewsDetailActivity along with its
				// description and a fixed section title.
				ColumnObj columnObj = (ColumnObj) parent.getItemAtPosition(position);
				Intent intent = new Intent(context, NewsDetailActivity.class);
				intent.putExtra(Constants.NEWS_ONE_TITLE, "政务新闻");
				intent.putExtra(Constants.NEWS_DESC, columnObj.getColumn_desc());
				intent.putExtra(Constants.COLUMN_FORM, columnObj);
				startActivity(intent);
			}
		});
	}

	// 图片重新设置
	private void adReload()
	{
		// Reads the count after initItem has filled the adapter, so the dots match the pages; the
		// first dot starts focused.
		imageCount = imagePagerAdapter.getCount();
		imageViews = new ImageView[imageCount];
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < imageCount; i++)
		{
			ImageView imageView = new ImageView(context);
			// Padding of 5 px on each side and 10 px below spaces the dots apart and lifts them
			// off the bottom edge.
			imageView.setPadding(5, 0, 5, 10);
			imageView.setLayoutParams(params);
			imageViews[i] = imageView;
			if (i == 0)
			{
				imageViews[i].setBackgroundResource(R.drawable.circle_focus);
			}
			else
			{
				imageViews[i].setBackgroundResource(R.drawable.circle_normal);
			}
			// 将imageView加入到ViewGroup
			indicator.addView(imageViews[i]);
		}
		pager.setAdapter(imagePagerAdapter);
		// Restores the page kept in pageIndex instead of starting again from the first page.
		pager.setCurrentItem(pageIndex);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int index)
			{
				// Every dot is first set to focus, then all but the selected one are reset to
				// normal, so exactly the selected dot ends up focused.
				pageIndex = index;
				for (int i = 0; i < imageViews.length; i++)
				{
					imageViews[i].setBackgroundResource(R.drawable.circle_focus);

					if (pageIndex != i)
					{
						imageViews[i].setBackgroundResource(R.drawable.circle_normal);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Auto-scroll stops while the user drags. A cancelled Timer cannot be rescheduled,
				// so a new one is created once dragging ends, ticking every 3 s instead of the
				// initial 4 s.
				if (state == ViewPager.SCROLL_STATE_DRAGGING)
				{
					sleep = true;
					autoScrollTimer.cancel();
				}
				else
				{
					if (sleep)
					{
						autoScrollTimer = new Timer();
						autoScrollTimer.schedule(new ScrollTask(), 3 * 1000, 3 * 1000);
					}
					sleep = false;
				}
			}

		});

	}

	/**
	 * 描述：获取图片新闻，无网络时从数据库读取
	 */
	private void getImagesNewList()
	{
		// Offline: the carousel shows up to six cached rows tagged with the carousel pid, and is
		// rebuilt at once because this already runs on the main thread.
		if (!UtilHelper.isNetworkAvailable(context))
		{
			imageItemsList.clear();
			imageItemsList = new Select().from(ColumnObj.class).where("column_pid = ?", "5260d09fcbfdb01620000003").limit(6).execute();
			imagePagerAdapter.initItem(imageItemsList);
			adReload();
		}
		else
		{
			// Requests time out after 30 s.
			client.setTimeout(30000);
			client.get(context, Constants.IMAGE_NEW_URL, new JsonHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, final JSONArray response)
				{
					super.onSuccess(statusCode, response);
					// Database writes and JSON parsing happen off the main thread; the rebuilt
					// carousel returns to the main thread through handler message 2.
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							// 第一步首先先删除所有数据
							if (response.length() > 0)
							{
								// delete this feed's own cached rows
								new Delete().from(ColumnObj.class).where("column_pid = ?", "5260d09fcbfdb01620000003").execute();
								// An empty response leaves both the cached rows and the current
								// carousel untouched, because the delete and rebuild happen only
								// when the response has items.
								imageItemsList.clear();
								// Takes at most the first six items; for a shorter array, or an
								// item missing any read key, getJSONObject or getString throws
								// JSONException, which is caught and that index skipped.
								for (int i = 0; i < 6; i++)
								{
									JSONObject jsonObject;
									try
									{
										jsonObject = response.getJSONObject(i);
										ColumnObj model = new ColumnObj();
										String imagId = jsonObject.getString("id");
										String imageTitle = jsonObject.getString("title");
										String content = jsonObject.getString("description");
										String imageUrl = jsonObject.getString("img");
										String link = jsonObject.getString("link");
										// The server's pid is read but discarded, so a missing
										// "pid" still drops the item, while the stored pid is
										// always the fixed carousel value used by the queries.
										jsonObject.getString("pid");
										String time = jsonObject.getString("pubDate");
										model.setColumn_Id(imagId);
										model.setColumn_Title(imageTitle);
										model.setColumn_desc(content);
										model.setColumn_img(imageUrl);
										model.setColumn_link(link);
										model.setColumn_pid("5260d09fcbfdb01620000003");
										model.setColumn_pubDate(time);
										model.save();
										imageItemsList.add(model);
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
								// The adapter gets its items on the worker thread, and the dots
								// and pager are rebuilt after message 2 reaches the main thread.
								imagePagerAdapter.initItem(imageItemsList);
								handler.sendEmptyMessage(2);
							}
						}
					}).start();
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
				}
			});
		}
	}

	private void setNewsList()
	{
		// The list is cleared in both branches; offline it is then replaced by the query result
		// for the news pid.
		newsList.clear();
		if (!UtilHelper.isNetworkAvailable(context))
		{
			newsList = new Select().from(ColumnObj.class).where("column_pid = ?", "5260d005cbfdb01620000001").execute();
			newsAdapter = new NewsAdapter(context, newsList);
			newsListView.setAdapter(newsAdapter);
		}
		else
		{
			// The progress dialog appears only on the online path and is dismissed in both
			// onSuccess and onFailure.
			connectDialog.show();
			client.setTimeout(30000);
			client.get(context, Constants.NANTONG_NEW_URL, new JsonHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, final JSONArray response)
				{
					super.onSuccess(statusCode, response);
					// Dismissed as soon as the response arrives, before parsing starts on the
					// worker thread.
					connectDialog.dismiss();
					new Thread(new Runnable()
					{

						@Override
						public void run()
						{
							int length = response.length();
							if (length > 0)
							{
								// delete this feed's own cached rows
								new Delete().from(ColumnObj.class).where("column_pid = ?", "5260d005cbfdb01620000001").execute();
								// Each item becomes a cached row tagged with the news pid; an item
								// missing a read key throws JSONException and is skipped while the
								// rest continue.
								for (int i = 0; i < length; i++)
								{
									ColumnObj oneObj = new ColumnObj();
									try
									{
										JSONObject jsonObject = response.getJSONObject(i);
										String title = jsonObject.getString("title");
										String description = jsonObject.getString("description");
										jsonObject.getString("pid");
										String pubDate = jsonObject.getString("pubDate");
										oneObj.setColumn_Title(title);
										oneObj.setColumn_desc(description);
										oneObj.setColumn_pid("5260d005cbfdb01620000001");
										oneObj.setColumn_link(jsonObject.getString("link"));
										oneObj.setColumn_pubDate(pubDate);
										oneObj.save();
										newsList.add(oneObj);
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}

								}
								// The adapter is built on the worker thread but attached through
								// message 3, because the ListView may only be changed on the main
								// thread.
								newsAdapter = new NewsAdapter(context, newsList);
								handler.sendEmptyMessage(3);
							}
						}
					}).start();
				}

				@Override
				public void onFailure(Throwable error, String content)
				{
					super.onFailure(error, content);
					connectDialog.dismiss();
				}
			});

		}
	}

	/**
	 * 得到一级分类的栏目信息：无网络时先从数据库读取，然后访问服务器，将返回的分类重新存入数据库
	 */
	private void getCategoryList()
	{
		// Offline, the map is first filled from cached categories; unlike the other two loaders,
		// the request below is still sent either way.
		if (!UtilHelper.isNetworkAvailable(context))
		{
			categoryObjs.clear();
			categoryObjs = new Select().from(CategoryObj.class).execute();
			for (CategoryObj categoryObj : categoryObjs)
			{
				mapLinkUrl.put(categoryObj.getCategory_Title(), categoryObj);
			}

		}
		client.setTimeout(30000);
		client.get(context, Constants.NEWS_FIRST_URL, new JsonHttpResponseHandler()
		{

			@Override
			public void onSuccess(int statusCode, final JSONArray response)
			{
				super.onSuccess(statusCode, response);
				new Thread(new Runnable()
				{

					@Override
					public void run()
					{
						int length = response.length();
						if (length > 0)
						{
							// The map and category table are emptied only for a non-empty
							// response; until the loop refills them, a tile click can miss its
							// title and show the no_category dialog.
							mapLinkUrl.clear();
							new Delete().from(CategoryObj.class).execute();

							for (int i = 0; i < length; i++)
							{
								JSONObject jsonObject;
								try
								{
									jsonObject = response.getJSONObject(i);
									CategoryObj newsObj = new CategoryObj();
									newsObj.setCategory_Id(jsonObject.getString("id"));
									newsObj.setCategory_Title(jsonObject.getString("title"));
									String icon = jsonObject.getString("icon");
									newsObj.setCategory_Icon(icon);
									newsObj.setCategory_Pic(jsonObject.getString("pic"));
									newsObj.setCategory_Url(jsonObject.getString("url"));
									newsObj.setCategory_Ctype(jsonObject.getString("ctype"));
									newsObj.setCategory_Type(jsonObject.getString("type"));
									newsObj.setCategory_Pid(jsonObject.getString("pid"));
									newsObj.save();
									// Keyed by the category title, which is exactly the string
									// bindClick looks up.
									mapLinkUrl.put(jsonObject.getString("title"), newsObj);
								}
								catch (JSONException e)
								{
									e.printStackTrace();
								}
							}
						}
					}
				}).start();
			}

			@Override
			public void onFailure(Throwable error, String content)
			{
				// On failure, mapLinkUrl keeps whatever it held, from the offline cache or empty.
				super.onFailure(error, content);

			}
		});

	}

	/**
	 * 描述：根据点击的图标打开对应的栏目
	 */
	public void bindClick(View v)
	{
		// Each tile maps to one category title. A title absent from mapLinkUrl leads to the
		// no_category dialog in toSecondList.
		switch (v.getId())
		{
		// Tile ids that match no case do nothing.
		case R.id.szxx_layout:
			categoryObj = mapLinkUrl.get("市长信箱");
			toSecondList(categoryObj, "市长信箱");
			break;
		case R.id.zxft_layout:
			categoryObj = mapLinkUrl.get("启吾东疆论坛");
			toSecondList(categoryObj, "启吾东疆论坛");
			break;
		case R.id.myzj_layout:
			categoryObj = mapLinkUrl.get("民意征集");
			toSecondList(categoryObj, "民意征集");
			break;
		case R.id.weibo_layout:
			categoryObj = mapLinkUrl.get("微博");
			toSecondList(categoryObj, "微博");
			break;
		case R.id.ntxw_layout:
			categoryObj = mapLinkUrl.get("政务要闻");
			toSecondList(categoryObj, "政务要闻");
			break;
		case R.id.bumenyaowen:
			categoryObj = mapLinkUrl.get("部门动态");
			toSecondList(categoryObj, "部门动态");
			break;
		case R.id.xianshichuanzhen:
			categoryObj = mapLinkUrl.get("镇区动态");
			toSecondList(categoryObj, "镇区动态");
			break;
		case R.id.tupiannantong:
			categoryObj = mapLinkUrl.get("图说启东");
			toSecondList(categoryObj, "图说启东");
			break;
		case R.id.smfw_layout:
			categoryObj = mapLinkUrl.get("市民服务");
			toSecondList(categoryObj, "市民服务");
			break;
		case R.id.ztfw_layout:
			categoryObj = mapLinkUrl.get("专题服务");
			toSecondList(categoryObj, "专题服务");
			break;
		case R.id.lstd_layout:
			categoryObj = mapLinkUrl.get("绿色通道");
			toSecondList(categoryObj, "绿色通道");
			break;
		case R.id.bmcx_layout:
			categoryObj = mapLinkUrl.get("便民信息");
			toSecondList(categoryObj, "便民信息");
			break;
		case R.id.szzc_layout:
			categoryObj = mapLinkUrl.get("领导之窗");
			toSecondList(categoryObj, "领导之窗");
			break;
		case R.id.fgwenjian:
			categoryObj = mapLinkUrl.get("法规文件");
			toSecondList(categoryObj, "法规文件");
			break;
		case R.id.zdgz:
			categoryObj = mapLinkUrl.get("重点工作");
			toSecondList(categoryObj, "重点工作");
			break;
		case R.id.zyhy:
			categoryObj = mapLinkUrl.get("重要会议");
			toSecondList(categoryObj, "重要会议");
			break;
		case R.id.zcjd:
			categoryObj = mapLinkUrl.get("政策解读");
			toSecondList(categoryObj, "政策解读");
			break;
		case R.id.rsrm:
			categoryObj = mapLinkUrl.get("人事任免");
			toSecondList(categoryObj, "人事任免");
			break;
		case R.id.bmgzdt:
			categoryObj = mapLinkUrl.get("部门工作动态");
			toSecondList(categoryObj, "部门工作动态");
			break;
		case R.id.xzsysf_layout:
			categoryObj = mapLinkUrl.get("行政事业收费");
			toSecondList(categoryObj, "行政事业收费");
			break;
		case R.id.msgy_layout:
			categoryObj = mapLinkUrl.get("民生信息");
			toSecondList(categoryObj, "民生信息");
			break;
		case R.id.xxgkzn_layout:
			categoryObj = mapLinkUrl.get("信息公开");
			toSecondList(categoryObj, "信息公开");
			break;
		}

	}

	private void toSecondList(CategoryObj categoryObj, String categoryTitle)
	{
		// A missing category shows the no_category dialog instead of opening a screen.
		if (categoryObj == null)
		{
			dialog = new TwDialogBuilder(context).setTitle(R.string.attention).setMessage(R.string.no_category).setNegativeButton(R.string.sure, null).create();
			dialog.show();
		}
		else
		{
			String ctype = categoryObj.getCategory_Ctype();
			String type = categoryObj.getCategory_Type();
			// ctype picks the route: "column" with type "photo" opens PhotoNewsActivity, "column"
			// with type "text" opens InfoNewsActivity in text mode, "web" opens InfoNewsActivity
			// in web mode only when online, and "class" opens FirstcolumnActivity with the tile's
			// title; any other ctype or column type opens nothing.
			if ("column".equals(ctype))
			{
				if (type.equals("photo"))
				{
					Intent intent = new Intent(context, PhotoNewsActivity.class);
					intent.putExtra(Constants.NEWS_ONE_ID, categoryObj.getCategory_Id());
					intent.putExtra(Constants.NEWS_ONE_TITLE, categoryObj.getCategory_Title());
					intent.putExtra(Constants.NEWS_ONE_URL, categoryObj.getCategory_Url());
					startActivity(intent);
				}
				else if (type.equals("text"))
				{
					Intent intent = new Intent(context, InfoNewsActivity.class);
					intent.putExtra("categoryObj", categoryObj);
					intent.putExtra(Constants.NEWS_ONE_TITLE, categoryObj.getCategory_Title());
					intent.putExtra("type", "text");
					startActivity(intent);
				}
			}
			else if ("web".equals(ctype))
			{
				if (UtilHelper.isNetworkAvailable(context))
				{
					Intent intent = new Intent(context, InfoNewsActivity.class);
					intent.putExtra("categoryObj", categoryObj);
					intent.putExtra(Constants.NEWS_ONE_TITLE, categoryObj.getCategory_Title());
					intent.putExtra("type", "web");
					startActivity(intent);
				}
				else
				{
					dialog = new TwDialogBuilder(context).setTitle(R.string.attention).setMessage(R.string.no_net).setNegativeButton(R.string.sure, null).create();
					dialog.show();
				}
			}
			else if ("class".equals(ctype))
			{
				Intent intent = new Intent(context, FirstcolumnActivity.class);
				intent.putExtra("categoryObj", categoryObj);
				intent.putExtra(Constants.NEWS_TWO_TITLE, categoryTitle);
				startActivity(intent);
			}
		}
	}

	/**
	 * 描述：读取当前版本号并在联网时检查更新
	 */
	public void checkApp()
	{
		try
		{
			// Looks up this app's own package; a failed lookup lands in the catch below, skipping
			// the update check and leaving versionName at its default.
			PackageInfo packageInfo = getPackageManager().getPackageInfo("cn.com.quarelor.chinadata_qd", PackageManager.GET_ACTIVITIES);
			versionName = packageInfo.versionName;
			// 联网时检查更新
			if (UtilHelper.isNetworkAvailable(context))
			{
				checkUpdate();
			}
			else
			{
				Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 描述：检查更新版本
	 */
	private void checkUpdate()
	{
		updateVersion = new UpdateVersion();
		// An empty update URL is reported with a toast instead of starting the task.
		if (!Constants.UPDATE_URL.equals(""))
		{
			updateVersion.execute(Constants.UPDATE_URL);
		}
		else
		{
			Toast.makeText(context, "请服务器设置更新地址", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Connection state used by getXMLHashMap, which runs on the UpdateVersion background thread.
	 */
	private HttpURLConnection conn;
	private InputStream inputStream;
	private ParseXmlService service;
	HashMap<String, String> mHashMap;

	/**
	 * Opens a GET request, parses the XML body with ParseXmlService and returns the parsed map; on
	 * any exception it returns whatever mHashMap held before, which is null if no parse has
	 * succeeded.
	 */
	private HashMap<String, String> getXMLHashMap(String updateURL)
	{
		try
		{
			conn = (HttpURLConnection) new URL(updateURL).openConnection();
			// The read timeout is 5 s; caching is turned off so each check fetches the current
			// file.
			conn.setReadTimeout(5 * 1000);
			conn.setUseCaches(false); // 不使用缓冲
			conn.setRequestMethod("GET");
			inputStream = conn.getInputStream();
			service = new ParseXmlService();
			mHashMap = service.parseXml(inputStream);
		}
		catch (final MalformedURLException e)
		{
			e.printStackTrace();
		}
		catch (final IOException e)
		{
			e.printStackTrace();
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Closes the stream and frees the connection, whether the check worked or not.
			if (conn != null)
			{
				conn.disconnect();
			}
		}

		return mHashMap;
	}

	/**
	 * Runs on the Timer thread and only computes the next page; with three pages pageIndex goes 0,
	 * 1, 2, 0 and so on.
	 */
	private class ScrollTask extends TimerTask
	{

		@Override
		public void run()
		{
			if (pageIndex == (imagePagerAdapter.getCount() - 1))
			{
				pageIndex = 0;
			}
			else
			{
				pageIndex++;
			}
			// Message 1 carries the page number so the pager is moved on the main thread.
			handler.obtainMessage(1, Integer.valueOf(pageIndex)).sendToTarget();
		}
	}

	private Dialog connectDialog;

	/**
	 * doInBackground runs the blocking fetch off the main thread; onPostExecute runs on the main
	 * thread and passes the result, which may be null, to UpdateManager for the version
	 * comparison.
	 */
	class UpdateVersion extends AsyncTask<String, Void, HashMap<String, String>>
	{
		@Override
		protected HashMap<String, String> doInBackground(String... params)
		{
			return getXMLHashMap(params[0]);
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result)
		{
			super.onPostExecute(result);
			// 比较两个版本号的关系
			UpdateManager manager = new UpdateManager(context, result);
			manager.checkUpdate();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back opens a confirm dialog, and because super is not called for this key, the screen
		// closes only through the confirm button's finish().
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("确定退出？");
			builder.setTitle("提示");

			builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					finish();
				}
			});

			builder.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			});

			builder.create().show();
			return false;
		}
		else
		{
			// Every other key takes the default handling.
			return super.onKeyDown(keyCode, event);
		}
	}
}
