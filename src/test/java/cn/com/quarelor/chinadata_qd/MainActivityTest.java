/*
 * Tests the home screen and the settings screen opened from it, against the Portal rule's server.
 * home and settle are also used by DetailTest: they start the screen and wait until the carousel
 * and news adapters are set, all 22 categories are mapped and any update check has finished. No
 * background load is then left running when the assertions begin. Gestures go straight to the
 * column scroller's onTouchEvent, and its scrolling is stepped by hand.
 */
package cn.com.quarelor.chinadata_qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.chinadata_qd.model.CategoryObj;
import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.view.MyScrollView;

import java.time.Duration;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public Portal portal = new Portal();

	/** Starts the home screen and waits for all that its start asks for. */
	static MainActivity home() throws Exception {
		return settle(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	/** Waits for the carousel, the news list, the categories and, online, the update check. */
	static MainActivity settle(final MainActivity activity) throws Exception {
		// Private fields are read by reflection: mapLinkUrl must hold all 22 categories, and
		// updateVersion counts as done when it was never created or its task has finished.
		Portal.await(() -> pager(activity).getAdapter() != null && news(activity).getAdapter() != null
				&& ReflectionHelpers.<Map<String, CategoryObj>> getField(activity, "mapLinkUrl").size() == 22
				&& (ReflectionHelpers.getField(activity, "updateVersion") == null
						|| ReflectionHelpers.<AsyncTask<?, ?, ?>> getField(activity, "updateVersion").getStatus() == AsyncTask.Status.FINISHED));
		return activity;
	}

	static ViewPager pager(MainActivity activity) {
		return (ViewPager) activity.findViewById(R.id.pager);
	}

	static ListView news(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.newsList);
	}

	static Intent click(MainActivity activity, int tile) {
		activity.findViewById(tile).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Fails the test unless the latest dialog is showing, then reads its message view.
		assertTrue(dialog.isShowing());
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	private static void swipe(MyScrollView view, float x1, float y1, float x2, float y2) {
		long t = SystemClock.uptimeMillis();
		// Events are handed straight to onTouchEvent. The one move covers a twentieth of the way
		// at 10 ms, and the up lands at 200 ms. From (100,400) to (110,100), the move is at
		// (100.5,385), an upward swipe of 300 px.
		view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) / 20, y1 + (y2 - y1) / 20, 0));
		view.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x2, y2, 0));
	}

	/** Runs a second of animation frames: the host draws nothing, so it steps the scroll itself. */
	private static void frames(MyScrollView view) {
		// 60 steps of 16 ms come to 960 ms. Each step advances the main looper's clock, then lets
		// the scroller move.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			view.computeScroll();
		}
	}

	/**
	 * Six carousel pages get one indicator dot each, six news rows arrive in order, and the first
	 * column holds four tiles.
	 */
	@Test
	public void startShowsCarouselNewsAndColumnsOfTiles() throws Exception {
		MainActivity activity = home();
		assertEquals(6, pager(activity).getAdapter().getCount());
		assertEquals(6, ((LinearLayout) activity.findViewById(R.id.indicator)).getChildCount());
		assertEquals(6, news(activity).getAdapter().getCount());
		assertEquals("市政府召开全体会议", ((ColumnObj) news(activity).getAdapter().getItem(0)).getColumn_Title());
		ViewGroup columns = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.contentLayout)).getChildAt(0);
		assertEquals(4, columns.getChildCount());
		assertEquals("市长信箱", ((TextView) activity.findViewById(R.id.szxx_layout)).getText().toString());
	}

	@Test
	public void carouselAdvancesByItselfMovesTheDotOpensTheLinkOnTapAndStopsWithTheScreen() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = settle(controller.get());
		// Waits for the timer to turn the carousel from the first page to the second by itself,
		// then checks that the dots follow.
		Portal.await(() -> pager(activity).getCurrentItem() == 1);
		LinearLayout indicator = (LinearLayout) activity.findViewById(R.id.indicator);
		assertEquals(R.drawable.circle_focus, shadowOf(indicator.getChildAt(1).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.circle_normal, shadowOf(indicator.getChildAt(0).getBackground()).getCreatedFromResId());

		// Tapping the first carousel page opens its link in the browser.
		pager(activity).getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LinkActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(Portal.url("files/article.html"), intent.getStringExtra(Constants.KEY_LINK));

		// Once the screen is destroyed, its auto-scroll Timer must be cancelled, and
		// Timer.schedule on a cancelled timer throws IllegalStateException.
		controller.pause().stop().destroy();
		Timer timer = ReflectionHelpers.getField(activity, "autoScrollTimer");
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void newsTapOpensTheNewsDetail() throws Exception {
		MainActivity activity = home();
		// performItemClick(1) taps the second row, and the detail intent carries that row's
		// ColumnObj under COLUMN_FORM.
		shadowOf(news(activity)).performItemClick(1);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("我市入选省级文明城市", ((ColumnObj) intent.getSerializableExtra(Constants.COLUMN_FORM)).getColumn_Title());
	}

	@Test
	public void tilesOpenTheScreenOfTheirCategoryType() throws Exception {
		MainActivity activity = home();
		Intent text = click(activity, R.id.ntxw_layout);
		assertEquals(InfoNewsActivity.class.getName(), text.getComponent().getClassName());
		assertEquals("text", text.getStringExtra("type"));

		Intent photo = click(activity, R.id.tupiannantong);
		assertEquals(PhotoNewsActivity.class.getName(), photo.getComponent().getClassName());
		assertEquals(Portal.url("columns?id=c08"), photo.getStringExtra(Constants.NEWS_ONE_URL));

		Intent web = click(activity, R.id.szxx_layout);
		assertEquals(InfoNewsActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("web", web.getStringExtra("type"));

		Intent classType = click(activity, R.id.bumenyaowen);
		assertEquals(FirstcolumnActivity.class.getName(), classType.getComponent().getClassName());
		assertEquals("c06", ((CategoryObj) classType.getSerializableExtra("categoryObj")).getCategory_Id());
	}

	@Test
	public void tileWhoseCategoryTheServerDidNotSendShowsNoCategory() throws Exception {
		// Clicked before the looper has run, so the categories have not arrived.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		// Without its category, the tile starts nothing and shows the no-category dialog.
		assertEquals(null, click(activity, R.id.zdgz));
		assertEquals(activity.getString(R.string.no_category), dialogMessage());
		// Settling afterwards lets the start's loads finish inside this test.
		settle(activity);
	}

	@Test
	public void offlineStartShowsTheCachedCarouselAndNewsAndAWebTileAsksForANetwork() throws Exception {
		// A first start online fills the cache that the offline start then reads.
		home();
		Portal.offline();
		MainActivity offline = home();
		assertEquals(6, pager(offline).getAdapter().getCount());
		assertEquals(6, ((LinearLayout) offline.findViewById(R.id.indicator)).getChildCount());
		assertEquals(6, news(offline).getAdapter().getCount());
		assertEquals("市政府召开全体会议", ((ColumnObj) news(offline).getAdapter().getItem(0)).getColumn_Title());

		// A web tile needs the network, so offline it starts nothing and shows the no-network
		// dialog.
		assertEquals(null, click(offline, R.id.szxx_layout));
		assertEquals(offline.getString(R.string.no_net), dialogMessage());
	}

	@Test
	public void upwardSwipeOpensTheSettingsPopupWhoseEntryOpensAppSet() throws Exception {
		MainActivity activity = home();
		MyScrollView columns = (MyScrollView) activity.findViewById(R.id.contentLayout);
		// Each upward swipe toggles the popup: the first shows it, the second hides it, and a
		// third shows it again.
		swipe(columns, 100, 400, 110, 100);
		PopupWindow shown = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(shown.isShowing());
		swipe(columns, 100, 400, 110, 100);
		assertFalse(shown.isShowing());

		swipe(columns, 100, 400, 110, 100);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// The setting entry opens AppSetActivity and closes the popup.
		popup.getContentView().findViewById(R.id.setting).performClick();
		assertEquals(AppSetActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertFalse(popup.isShowing());
	}

	private static int check(AppSetActivity activity, int row) {
		// Returns the drawable resource that the row's check image was made from.
		return shadowOf(((ImageView) activity.findViewById(row)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void appSetRowsFlipTheWeiboBindingsAndKeepThemAcrossAReopen() throws Exception {
		AppSetActivity activity = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		// Clicking the layout_qq row turns its check on and leaves the layout_sina check off.
		activity.findViewById(R.id.layout_qq).performClick();
		assertEquals(R.drawable.check_on, check(activity, R.id.iv_qq_check));
		assertEquals(R.drawable.check_off, check(activity, R.id.iv_sina_check));

		// A fresh screen reads the saved state, so the layout_qq check is still on, and clicking
		// both rows swaps the two checks.
		AppSetActivity reopened = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		assertEquals(R.drawable.check_on, check(reopened, R.id.iv_qq_check));
		reopened.findViewById(R.id.layout_qq).performClick();
		reopened.findViewById(R.id.layout_sina).performClick();
		assertEquals(R.drawable.check_off, check(reopened, R.id.iv_qq_check));
		assertEquals(R.drawable.check_on, check(reopened, R.id.iv_sina_check));
	}

	@Test
	public void swipingTheColumnsPagesThem() throws Exception {
		MainActivity activity = home();
		MyScrollView columns = (MyScrollView) activity.findViewById(R.id.contentLayout);
		// A leftward swipe of 200 px turns one page, and the scroller settles within the second of
		// frames.
		swipe(columns, 300, 200, 100, 210);
		frames(columns);
		// The page offset is 0.87 of the view width plus MainActivity.index, truncated to int: a
		// width of 1000 gives 870 plus index.
		int page = (int) (columns.getWidth() * 0.87 + MainActivity.index);
		assertEquals(page, columns.getScrollX());
		// A tap is measured from its own down, not from the swipe before it.
		long t = SystemClock.uptimeMillis();
		columns.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 210, 0));
		columns.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 210, 0));
		frames(columns);
		// The tap moved nothing.
		assertEquals(page, columns.getScrollX());
		// A rightward swipe goes back to the start.
		swipe(columns, 100, 200, 300, 210);
		frames(columns);
		assertEquals(0, columns.getScrollX());
		// A swipe right on the first page stays there, and the next swipe left still turns.
		swipe(columns, 100, 200, 300, 210);
		frames(columns);
		assertEquals(0, columns.getScrollX());
		swipe(columns, 300, 200, 100, 210);
		frames(columns);
		assertEquals(page, columns.getScrollX());
	}

	@Test
	public void backAsksBeforeQuitting() throws Exception {
		MainActivity activity = home();
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}
}
