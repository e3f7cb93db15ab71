/*
 * Robolectric tests of the category screens, run against the Portal rule, which serves the
 * portal's data and can be switched offline. Most tests take the intent the home screen builds for
 * a tile, open the target activity, and poll with Portal.await until the asynchronous load has
 * filled the views. Two tests run a local HttpServer of their own instead, to fail chosen pages or
 * hold back an answer. Offline checks first visit online, so the screens read what they cached
 * then.
 */
package cn.com.quarelor.chinadata_qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.model.CategoryObj;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.view.LoadMoreListView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The category screens: child lists (jobs 5, 6), the paged text list (7) and the photo gallery (8). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {

	/**
	 * JUnit builds a new CategoryTest, and so a new Portal, for each test method.
	 */
	@Rule
	public Portal portal = new Portal();

	/** The intent the home screen starts for a tile. */
	private static Intent tile(int id) throws Exception {
		// Builds the home screen, clicks the tile and returns the intent it started.
		return MainActivityTest.click(MainActivityTest.home(), id);
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		// setup runs create, start and resume, so the screen's first load has begun when this
		// returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent tap(Activity activity, ListView list, int position) {
		// The next started activity is null when the tap starts none, as for the web child
		// offline.
		shadowOf(list).performItemClick(position);
		return shadowOf(activity).getNextStartedActivity();
	}

	private static ListView children(Activity activity) {
		return (ListView) activity.findViewById(android.R.id.list);
	}

	/** FirstcolumnActivity of 部门动态, its 4 children listed. */
	private static FirstcolumnActivity departments(Intent intent) throws Exception {
		FirstcolumnActivity activity = open(FirstcolumnActivity.class, intent);
		// The children load asynchronously, so this polls until the adapter exists and holds them.
		Portal.await(() -> children(activity).getAdapter() != null && children(activity).getAdapter().getCount() == 4);
		return activity;
	}

	private static String category(Intent intent) {
		return ((CategoryObj) intent.getSerializableExtra("categoryObj")).getCategory_Id();
	}

	private static LoadMoreListView news(Activity activity) {
		return (LoadMoreListView) activity.findViewById(R.id.list_news);
	}

	private static int rows(ListView list) {
		// -1 means no adapter yet, distinct from an empty list. The adapter's count includes the
		// load-more footer, which is subtracted: 11 with one footer gives 10 rows.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** A user's scroll that shows the footer, then the finger lifts. */
	private static void scrollToEnd(LoadMoreListView list) {
		int total = list.getAdapter().getCount();
		// The list asks for more only while the scroll state is not idle. Showing rows 0 to total
		// puts the footer in view.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		list.onScroll(list, 0, total, total);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static String pageInfo(Activity activity) {
		return ((TextView) activity.findViewById(R.id.page_info)).getText().toString();
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Runs the work posted to the main looper, so the click's effects are in place for the
		// assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void departmentsListTheirChildrenAndATapGoesByCtypeAndType() throws Exception {
		FirstcolumnActivity activity = departments(tile(R.id.bumenyaowen));
		ListView list = children(activity);

		// The children come in served order, photo, text, class and web, and each kind opens its
		// own screen with its own extras.
		Intent photo = tap(activity, list, 0);
		assertEquals(PhotoNewsActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("c61", photo.getStringExtra(Constants.NEWS_ONE_ID));
		assertEquals(Portal.url("columns?id=c61"), photo.getStringExtra(Constants.NEWS_ONE_URL));
		PhotoNewsActivity gallery = open(PhotoNewsActivity.class, photo);
		// Opening the photo child's screen proves its url serves a first page of 10 pictures.
		Portal.await(() -> "1/10".equals(pageInfo(gallery)));

		Intent text = tap(activity, list, 1);
		assertEquals(InfoNewsActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("text", text.getStringExtra("type"));
		assertEquals("c62", category(text));

		Intent classType = tap(activity, list, 2);
		assertEquals(SecondtcolumnActivity.class.getName(), classType.getComponent().getClassName());
		assertEquals("c63", category(classType));

		Intent web = tap(activity, list, 3);
		assertEquals(InfoNewsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("web", web.getStringExtra("type"));
	}

	@Test
	public void categoryWithoutChildrenIsEmptyOnlineAndShowsTheNoticeOffline() throws Exception {
		Intent intent = tile(R.id.xianshichuanzhen);
		FirstcolumnActivity online = open(FirstcolumnActivity.class, intent);
		Portal.await(() -> children(online).getAdapter() != null);
		// Online, a category with no children gives an empty adapter rather than the notice.
		assertEquals(0, children(online).getAdapter().getCount());

		Portal.offline();
		// Offline with nothing cached for this category, the notice replaces the list.
		FirstcolumnActivity offline = open(FirstcolumnActivity.class, intent);
		assertEquals(View.VISIBLE, offline.findViewById(R.id.tv_show).getVisibility());
		assertEquals(View.GONE, children(offline).getVisibility());
	}

	@Test
	public void offlineDepartmentsListTheCachedChildrenAndTheWebChildAsksForANetwork() throws Exception {
		Intent intent = tile(R.id.bumenyaowen);
		// The online visit stores the children for the offline screen below.
		departments(intent);
		Portal.offline();
		FirstcolumnActivity offline = open(FirstcolumnActivity.class, intent);
		ListView list = children(offline);
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("部门图片", ((CategoryObj) list.getAdapter().getItem(0)).getCategory_Title());

		// The web child needs a network: offline the tap starts nothing and shows the no_net
		// message in the app's dialog.
		assertNull(tap(offline, list, 3));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(offline.getString(R.string.no_net), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void unitsListTheirChildrenPhotoAndTextOpenTheirScreens() throws Exception {
		FirstcolumnActivity departments = departments(tile(R.id.bumenyaowen));
		// Child 2 is the unit with children of its own, opened through the exact intent the
		// departments screen built.
		SecondtcolumnActivity activity = open(SecondtcolumnActivity.class, tap(departments, children(departments), 2));
		ListView list = children(activity);
		Portal.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

		Intent photo = tap(activity, list, 0);
		assertEquals(PhotoNewsActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals("c631", photo.getStringExtra(Constants.NEWS_ONE_ID));
		assertEquals(Portal.url("columns?id=c631"), photo.getStringExtra(Constants.NEWS_ONE_URL));

		Intent text = tap(activity, list, 1);
		assertEquals(InfoNewsActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("c632", category(text));
	}

	@Test
	public void textNewsPageOnScrollUntilTheNullBodyAndARowOpensTheDetail() throws Exception {
		InfoNewsActivity activity = open(InfoNewsActivity.class, tile(R.id.ntxw_layout));
		LoadMoreListView list = news(activity);
		// The first page gives 10 rows and one scroll adds the 5 of page two. The next page has a
		// null body, which ends paging with the toast and adds no rows.
		Portal.await(() -> rows(list) == 10);
		scrollToEnd(list);
		Portal.await(() -> rows(list) == 15);
		assertEquals("我市召开重点项目推进会", ((ColumnObj) list.getAdapter().getItem(14)).getColumn_Title());

		scrollToEnd(list);
		Portal.await(() -> "没有数据啦~".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(15, rows(list));

		// Row 1 opens the detail screen with its own ColumnObj as the extra.
		Intent detail = tap(activity, list, 1);
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("全市安全生产工作会议召开", ((ColumnObj) detail.getSerializableExtra(Constants.COLUMN_FORM)).getColumn_Title());
	}

	@Test
	public void offlineTextNewsListTheRowsCachedOnline() throws Exception {
		Intent intent = tile(R.id.ntxw_layout);
		LoadMoreListView online = news(open(InfoNewsActivity.class, intent));
		Portal.await(() -> rows(online) == 10);
		scrollToEnd(online);
		Portal.await(() -> rows(online) == 15);

		Portal.offline();
		LoadMoreListView offline = news(open(InfoNewsActivity.class, intent));
		// Both pages, all 15 rows, come back from the cache in server order.
		assertEquals(15, rows(offline));
		assertEquals("市政府召开常务会议", ((ColumnObj) offline.getAdapter().getItem(0)).getColumn_Title());
	}

	/** A server of the test's own, answering every request with handler. */
	private static HttpServer serve(HttpHandler handler) throws Exception {
		// Port 0 picks a free port. The context "/" sends every path to the handler.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The exact length is sent before the body.
		exchange.sendResponseHeaders(status, bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}

	/** The intent of a screen of type for a category x whose url is on server. */
	private static Intent category(Class<? extends Activity> screen, HttpServer server, String type) {
		CategoryObj category = new CategoryObj();
		category.setCategory_Id("x");
		category.setCategory_Title("测试");
		// The actual port goes in the url, so the screen's requests reach this server.
		category.setCategory_Url("http://127.0.0.1:" + server.getAddress().getPort() + "/columns?id=x");
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("categoryObj", category).putExtra("type", type);
	}

	@Test
	public void aFailedPageEvenTheFirstIsAskedForAgainOnTheNextScrollAndAnEmptyArrayAddsNone() throws Exception {
		ConcurrentHashMap<String, AtomicInteger> asked = new ConcurrentHashMap<>();
		HttpServer server = serve(exchange -> {
			// Everything up to the last "page=" is dropped: "id=x&page=2" gives "2".
			String page = exchange.getRequestURI().getQuery().replaceAll(".*page=", "");
			boolean first = asked.computeIfAbsent(page, p -> new AtomicInteger()).incrementAndGet() == 1;
			String body = page.equals("1") ? "[" + item(1) + "," + item(2) + "]" : page.equals("2") ? "[" + item(3) + "]" : "[]";
			// The first request for page 1 or page 2 fails with 500 and the second gets the body.
			// Page 3 always answers 200 with an empty array.
			answer(exchange, first && !page.equals("3") ? 500 : 200, body);
		});
		try {
			LoadMoreListView list = news(open(InfoNewsActivity.class, category(InfoNewsActivity.class, server, "text")));
			// Page 1 failed: the test waits for its request and for the loading dialog to close,
			// then expects no rows.
			Portal.await(() -> asked.containsKey("1") && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(0, rows(list));
			scrollToEnd(list);
			// The scroll asks for page 1 again, and this time it adds its 2 rows.
			Portal.await(() -> rows(list) == 2);

			scrollToEnd(list);
			Portal.await(() -> asked.containsKey("2") && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(2, rows(list));
			scrollToEnd(list);
			Portal.await(() -> rows(list) == 3);
			// Page 2 was asked for twice, once failing and once served.
			assertEquals(2, asked.get("2").get());
			assertEquals("新闻3", ((ColumnObj) list.getAdapter().getItem(2)).getColumn_Title());

			scrollToEnd(list);
			Portal.await(() -> asked.containsKey("3") && !ShadowDialog.getLatestDialog().isShowing());
			assertEquals(3, rows(list));
			// The empty page 3 adds no rows, and page 1 was not asked for a third time.
			assertEquals(2, asked.get("1").get());
		} finally {
			server.stop(0);
		}
	}

	/** Waits until the request of the screen's client has ended, then handles its answer. */
	private static void answered(Activity activity, String client) throws Exception {
		// Reads the private threadPool of the named client field by reflection. shutdown followed
		// by awaitTermination lets the pending request and its worker callback finish, and idle
		// then runs what they posted to the main looper.
		ThreadPoolExecutor pool = ReflectionHelpers.getField(ReflectionHelpers.getField(activity, client), "threadPool");
		pool.shutdown();
		assertTrue(pool.awaitTermination(15, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void backWhileTheRequestIsPendingThenAFailureClosesQuietly() throws Exception {
		// The server holds every request until both screens have been closed by back.
		CountDownLatch back = new CountDownLatch(1);
		HttpServer server = serve(exchange -> {
			try {
				back.await(15, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			answer(exchange, 500, "");
		});
		try {
			FirstcolumnActivity children = open(FirstcolumnActivity.class, category(FirstcolumnActivity.class, server, null));
			InfoNewsActivity news = open(InfoNewsActivity.class, category(InfoNewsActivity.class, server, "text"));
			children.findViewById(R.id.btn_back).performClick();
			news.findViewById(R.id.btn_back).performClick();
			back.countDown();
			answered(children, "httpClient");
			answered(news, "client");
			// Passes only if the late 500 arriving at closed screens throws nothing and both
			// screens are finishing.
			assertTrue(children.isFinishing() && news.isFinishing());
		} finally {
			server.stop(0);
		}
	}

	private static String item(int n) {
		// A JSON news item whose id and title carry n: item(3) is titled 新闻3.
		return "{\"id\":\"t" + n + "\",\"title\":\"新闻" + n + "\",\"pid\":\"x\",\"description\":\"<p>" + n
				+ "</p>\",\"author\":\"a\",\"category\":\"c\",\"pubDate\":\"2026-12-28 08:00\",\"link\":\"\",\"guid\":\"t" + n
				+ "\",\"img\":\"\"}";
	}

	@Test
	public void webCategoryLoadsItsUrlInTheWebViewAndHidesTheList() throws Exception {
		InfoNewsActivity activity = open(InfoNewsActivity.class, tile(R.id.szxx_layout));
		WebView web = (WebView) activity.findViewById(R.id.content_webview);
		// A web category loads its url in the WebView instead of listing news.
		assertEquals(Portal.url("files/web.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, news(activity).getVisibility());
	}

	@Test
	public void photoNewsStepAndPageInAtTheLastPictureAndATapOpensTheDetail() throws Exception {
		PhotoNewsActivity activity = open(PhotoNewsActivity.class, tile(R.id.tupiannantong));
		Gallery gallery = (Gallery) activity.findViewById(R.id.gallery);
		Portal.await(() -> "1/10".equals(pageInfo(activity)));
		click(activity, R.id.item_news_next);
		assertEquals("2/10", pageInfo(activity));
		click(activity, R.id.item_news_pre);
		assertEquals("1/10", pageInfo(activity));

		// Selecting the last picture of page one makes the screen load page two, which raises the
		// total to 15.
		gallery.setSelection(9);
		// page_info follows the count only once the gallery's layout selects again: wait for the text.
		Portal.await(() -> "10/15".equals(pageInfo(activity)));

		// Position 12 lies on page two.
		gallery.performItemClick(gallery.getSelectedView(), 12, 12);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("中学生运动会开幕", ((ColumnObj) detail.getSerializableExtra(Constants.COLUMN_FORM)).getColumn_Title());
	}

	@Test
	public void offlinePhotoNewsShowTheCachedPicturesOnce() throws Exception {
		Intent intent = tile(R.id.tupiannantong);
		// Two online visits cache the same pictures twice over.
		for (int visit = 0; visit < 2; visit++) {
			PhotoNewsActivity online = open(PhotoNewsActivity.class, intent);
			Portal.await(() -> "1/10".equals(pageInfo(online)));
		}
		Portal.offline();
		PhotoNewsActivity offline = open(PhotoNewsActivity.class, intent);
		Gallery gallery = (Gallery) offline.findViewById(R.id.gallery);
		// 10 rather than 20 shows that the repeated visits did not duplicate the cached entries.
		assertEquals(10, gallery.getCount());
		assertEquals("江边湿地迎来越冬候鸟", ((ColumnObj) gallery.getItemAtPosition(0)).getColumn_Title());
	}
}
