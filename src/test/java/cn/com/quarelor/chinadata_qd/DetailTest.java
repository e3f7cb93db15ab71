/*
 * Drives the news detail, image viewer, share and in-app browser screens under Robolectric against
 * the Portal rule's server, and reads results through views, shadows and private fields read by
 * reflection. Screens get their input from static fields of Constants and ShapeTools, which the
 * helpers fill before each screen is built, and setUp empties them and both image folders before
 * every test. Waits for background work go through Portal.await. Gestures are fed as synthetic
 * touch events, with real sleeps between them.
 */
package cn.com.quarelor.chinadata_qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.quarelor.chinadata_qd.model.ColumnObj;
import cn.com.quarelor.chinadata_qd.model.Constants;
import cn.com.quarelor.chinadata_qd.util.ShapeTools;
import cn.com.quarelor.chinadata_qd.util.WebUtil;
import cn.com.quarelor.chinadata_qd.view.LoadMasterView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 9-12: the news detail, the image viewer, the share screen and the in-app browser. */
@RunWith(RobolectricTestRunner.class)
public class DetailTest {

	/**
	 * The portal rule is per test, while its url, await and offline helpers are called statically
	 * throughout.
	 */
	@Rule
	public Portal portal = new Portal();

	@Before
	public void setUp() throws Exception {
		// Static fields outlive one screen, so the viewer's list, its single image, the clicked
		// index and the selected news item are reset, and no test inherits another's choice.
		Constants.now_img_src_list.clear();
		Constants.now_img_src = null;
		Constants.click_image_num = 0;
		Constants.selected_new = null;
		// Share text and picture start empty, and share() sets them again for the share tests.
		ShapeTools.content = "";
		ShapeTools.picPath = "";
		// The image cache and the download folder are both emptied, so a cached copy can't make an
		// image look loaded and a leftover file can't pass a download check.
		for (String dir : new String[] { Constants.imgPath, Constants.imgDownLoadPath }) {
			File[] files = new File(dir).listFiles();
			// listFiles gives null when the folder does not exist yet, which ends the loop at
			// once.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	private static ShowImageActivity viewer(String... urls) {
		// This appends rather than replaces, so a test that builds several viewers must clear the
		// list between them. The list must be filled before setup, since the flipper's children
		// already match it once setup returns.
		Constants.now_img_src_list.addAll(Arrays.asList(urls));
		return Robolectric.buildActivity(ShowImageActivity.class).setup().get();
	}

	private static ViewFlipper flipper(ShowImageActivity activity) {
		return (ViewFlipper) activity.findViewById(R.id.viewFlipper);
	}

	/** Whether child i of the viewer still shows the placeholder, i.e. its download has not arrived. */
	private static boolean loading(ShowImageActivity activity, int i) {
		// The placeholder check is by identity: a child still loading holds the very object kept
		// in the activity's image_loading field.
		Object shown = ReflectionHelpers.getField(flipper(activity).getChildAt(i), "bmp");
		return shown == ReflectionHelpers.getField(activity, "image_loading");
	}

	/** A finger on the shown picture moving from x1 to x2 in 40 ms, then lifted. */
	private static void fling(ShowImageActivity activity, float x1, float x2) {
		// Events go to the flipper's current child, the view showing the picture, not to the
		// flipper itself.
		View view = flipper(activity).getCurrentView();
		// All three events share the down time t. The move comes at t+20, halfway between x1 and
		// x2 (200 for a fling from 300 to 100), and the up comes at t+40.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x2, 100, 0));
	}

	/** A user's pause between two gestures: downs within 200 ms are a double tap, which closes the viewer. */
	private static void pause() throws InterruptedException {
		// A 250 ms sleep leaves a 50 ms margin over the double-tap window.
		Thread.sleep(250);
	}

	private static ShapeQQActivity share(String content, String picPath) {
		// The share screen takes its starting text and picture path from these statics, so they
		// are set before it is built.
		ShapeTools.content = content;
		ShapeTools.picPath = picPath;
		return Robolectric.buildActivity(ShapeQQActivity.class).setup().get();
	}

	private static LinkActivity link(String url) {
		// The address reaches LinkActivity only as the KEY_LINK extra of its starting intent.
		Intent intent = new Intent().putExtra(Constants.KEY_LINK, url);
		return Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
	}

	/**
	 * Presses the positive button of the newest dialog, then idles the main looper so that work
	 * posted by the click has run before the caller asserts.
	 */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void awaitToast(final String text) throws Exception {
		// Polls until the latest toast shows the text. Calling equals on the expected text keeps a
		// missing toast, whose text is null, from throwing.
		Portal.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Follows one news row through the whole flow: the second home row opens the detail, the
	 * page's image call opens the viewer, and the right action bar button opens the article in the
	 * browser.
	 */
	@Test
	public void newsRowOpensTheDetailWhoseImageOpensTheViewerAndWhoseLinkButtonOpensTheArticle() throws Exception {
		MainActivity home = MainActivityTest.home();
		shadowOf(MainActivityTest.news(home)).performItemClick(1);
		// The detail is built from the intent the home screen started, so it receives the tapped
		// row.
		final NewsDetailActivity detail = Robolectric
				.buildActivity(NewsDetailActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("我市入选省级文明城市", ((TextView) detail.findViewById(R.id.tv_newstitle)).getText().toString());
		assertEquals("2026-12-27 09:07", ((TextView) detail.findViewById(R.id.tv_newstime)).getText().toString());
		assertEquals("政务新闻", ((TextView) detail.findViewById(R.id.action_bar_textview_title)).getText().toString());
		WebView webView = (WebView) detail.findViewById(R.id.detail_webview);
		String blue = Portal.url("files/blue.png");
		// The page embeds the picture as a plain img tag with its absolute portal address, inside
		// HTML passed to loadDataWithBaseURL.
		assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<img src=\"" + blue + "\">"));

		// webUtil is the name under which the detail exposes its bridge to the page's script, and
		// the test calls the bridge directly as the page would.
		WebUtil webUtil = (WebUtil) shadowOf(webView).getJavascriptInterface("webUtil");
		// At targetSdk 17+ the page may only call annotated methods.
		assertTrue(WebUtil.class.getMethod("showImage", String.class).isAnnotationPresent(JavascriptInterface.class));
		// The detail fills the shared image list in the background, and waiting for its single
		// entry keeps the later list check from racing it.
		Portal.await(() -> Constants.now_img_src_list.size() == 1);
		// An empty source starts no screen.
		webUtil.showImage("");
		assertNull(shadowOf(detail).getNextStartedActivity());
		webUtil.showImage(blue);
		Intent image = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShowImageActivity.class.getName(), image.getComponent().getClassName());
		ShowImageActivity viewer = Robolectric.buildActivity(ShowImageActivity.class, image).setup().get();
		assertEquals(1, flipper(viewer).getChildCount());
		// The viewer was built over that same one-entry list, so its flipper has one child.
		assertEquals(Arrays.asList(blue), Constants.now_img_src_list);

		// The right action bar button opens the news item's own article page.
		detail.findViewById(R.id.action_bar_button_right).performClick();
		Intent article = shadowOf(detail).getNextStartedActivity();
		assertEquals(LinkActivity.class.getName(), article.getComponent().getClassName());
		LinkActivity link = Robolectric.buildActivity(LinkActivity.class, article).setup().get();
		assertEquals(Portal.url("files/article.html"),
				shadowOf((WebView) link.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	/**
	 * The clicked image is the second of two, and downloads arriving for either image must neither
	 * move the flipper off it nor hide it.
	 */
	@Test
	public void viewerStaysOnTheClickedImageWhileDownloadsArriveThenDownloadsAndSharesIt() throws Exception {
		Constants.click_image_num = 1;
		final ShowImageActivity activity = viewer(Portal.url("files/green.png"), Portal.url("files/blue.png"));
		ViewFlipper flipper = flipper(activity);
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		// Both children leave the placeholder once their downloads land, and the child count stays
		// at two rather than growing.
		Portal.await(() -> !loading(activity, 0) && !loading(activity, 1));
		assertEquals(2, flipper.getChildCount());
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(View.VISIBLE, flipper.getChildAt(1).getVisibility());

		// A download is saved under the last part of the image address, so .../files/blue.png
		// becomes imgDownLoadPath plus blue.png, and the save is reported by a toast.
		activity.findViewById(R.id.but_download).performClick();
		assertTrue(new File(Constants.imgDownLoadPath + "blue.png").isFile());
		assertEquals("下载图片成功", ShadowToast.getTextOfLatestToast());

		// Forwarding opens a popup of share targets. Picking share_by_qq starts the share screen
		// with the cached copy under imgPath as its picture, and closes the popup.
		activity.findViewById(R.id.but_transmit).performClick();
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.share_by_qq).performClick();
		assertEquals(ShapeQQActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Constants.imgPath + "blue.png", ShapeTools.picPath);
		assertFalse(popup.isShowing());
	}

	/**
	 * Images already in the cache show at once, without waiting for a download, on whichever one
	 * was clicked.
	 */
	@Test
	public void cachedImagesOpenOnTheClickedOne() throws Exception {
		new File(Constants.imgPath).mkdirs();
		for (String name : new String[] { "green.png", "blue.png" }) {
			// Files.copy fails if the target exists, which setUp prevents by emptying imgPath
			// first.
			Files.copy(Paths.get("stubs/server/data/files", name), Paths.get(Constants.imgPath, name));
		}
		// Runs one pass per possible click, 0 then 1, each with a fresh viewer over the same two
		// images.
		for (int click = 0; click < 2; click++) {
			// Cleared on every pass, because viewer() appends to the list.
			Constants.now_img_src_list.clear();
			Constants.click_image_num = click;
			ViewFlipper flipper = flipper(viewer(Portal.url("files/green.png"), Portal.url("files/blue.png")));
			assertEquals(click, flipper.getDisplayedChild());
			assertEquals(View.VISIBLE, flipper.getChildAt(click).getVisibility());
		}
		// A one-image list with index 0 covers the single-child case.
		Constants.now_img_src_list.clear();
		Constants.click_image_num = 0;
		assertEquals(View.VISIBLE, flipper(viewer(Portal.url("files/green.png"))).getChildAt(0).getVisibility());
	}

	/**
	 * A leftward fling (300 to 100) goes forward, a leftward fling on the last image stays put, a
	 * rightward fling goes back, and two quick taps close the viewer.
	 */
	@Test
	public void flingsAtTheFittedSizeMoveBetweenDownloadedImagesAndADoubleTapCloses() throws Exception {
		final ShowImageActivity activity = viewer(Portal.url("files/green.png"), Portal.url("files/blue.png"));
		// Paging is tested on downloaded pictures, not on placeholders.
		Portal.await(() -> !loading(activity, 0) && !loading(activity, 1));
		ViewFlipper flipper = flipper(activity);
		fling(activity, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		// A download between flings must leave paging working on the same child.
		activity.findViewById(R.id.but_download).performClick();
		assertTrue(new File(Constants.imgDownLoadPath + "blue.png").isFile());
		pause();
		// There is no wrap-around: a forward fling on the last of two images keeps child 1.
		fling(activity, 300, 100);
		assertEquals(1, flipper.getDisplayedChild());
		pause();
		// Going back to child 0 must not finish the viewer.
		fling(activity, 100, 300);
		assertEquals(0, flipper.getDisplayedChild());
		assertFalse(activity.isFinishing());

		pause();
		View shown = flipper.getCurrentView();
		// Two down-up pairs with no pause between them put both downs inside the double-tap
		// window, so the viewer finishes.
		for (int tap = 0; tap < 2; tap++) {
			long t = SystemClock.uptimeMillis();
			shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
			shown.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		}
		assertTrue(activity.isFinishing());
	}

	/**
	 * With the list empty, the viewer falls back to now_img_src alone, and saves it under its file
	 * name, gold.png.
	 */
	@Test
	public void withoutAListTheViewerShowsTheOneClickedImageAndSavesItUnderItsName() throws Exception {
		Constants.now_img_src = Portal.url("files/gold.png");
		final ShowImageActivity activity = viewer();
		Portal.await(() -> !loading(activity, 0));
		assertEquals(1, flipper(activity).getChildCount());
		activity.findViewById(R.id.but_download).performClick();
		assertTrue(new File(Constants.imgDownLoadPath + "gold.png").isFile());
		assertEquals("下载图片成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * With the portal offline the image never loads, and while the placeholder shows, both buttons
	 * do nothing.
	 */
	@Test
	public void offlineTheViewerKeepsThePlaceholderAndNeitherDownloadsNorShares() throws Exception {
		Portal.offline();
		ShowImageActivity activity = viewer(Portal.url("files/red.png"));
		// Idling the looper runs whatever the failed load posted, before the check that the
		// placeholder is still there.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(loading(activity, 0));
		activity.findViewById(R.id.but_download).performClick();
		activity.findViewById(R.id.but_transmit).performClick();
		assertFalse(new File(Constants.imgDownLoadPath + "red.png").exists());
		// No toast appears at all, not even a failure message.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity.getApplication()).getLatestPopupWindow());
	}

	/**
	 * The share text limit is 140. With 130 characters, 10 are left and shown in gray. With 150,
	 * the text is 10 over, shown in red with send off. Exactly 140 leaves 0 in gray with send on.
	 */
	@Test
	public void counterShowsTheRoomLeftInGrayAndTheExcessInRedWithSendDisabled() {
		ShapeQQActivity activity = share(repeat(130), "");
		EditText edit = (EditText) activity.findViewById(R.id.edit);
		TextView number = (TextView) activity.findViewById(R.id.text_number);
		assertEquals("10", number.getText().toString());
		assertEquals(Color.GRAY, number.getCurrentTextColor());
		edit.setText(repeat(150));
		assertEquals("10", number.getText().toString());
		assertEquals(Color.RED, number.getCurrentTextColor());
		assertFalse(activity.findViewById(R.id.but_send).isEnabled());
		edit.setText(repeat(140));
		assertEquals("0", number.getText().toString());
		assertEquals(Color.GRAY, number.getCurrentTextColor());
		assertTrue(activity.findViewById(R.id.but_send).isEnabled());
	}

	private static String repeat(int n) {
		// A new char array holds n NUL characters, and replacing each gives n copies of one CJK
		// character, so the length is exactly n.
		return new String(new char[n]).replace('\0', '字');
	}

	/**
	 * Both removals go through confirm dialogs: the counter row's dialog clears the text, and the
	 * close button's dialog removes the picture.
	 */
	@Test
	public void dialogsClearTheTextAndDropThePicture() throws Exception {
		// A real temporary file makes the picture path name an existing file, so the picture frame
		// shows.
		File pic = File.createTempFile("pic", ".png");
		ShapeQQActivity activity = share("要分享的内容", pic.getPath());
		View frame = activity.findViewById(R.id.rela_image);
		assertEquals(View.VISIBLE, frame.getVisibility());

		activity.findViewById(R.id.rela_number).performClick();
		confirm();
		assertEquals("", ((EditText) activity.findViewById(R.id.edit)).getText().toString());
		// With the text empty, the full 140 is left.
		assertEquals("140", ((TextView) activity.findViewById(R.id.text_number)).getText().toString());

		activity.findViewById(R.id.image_close).performClick();
		confirm();
		assertEquals(View.GONE, frame.getVisibility());
		// The picture is dropped from the shared static as well, not only hidden.
		assertEquals("", ShapeTools.picPath);
	}

	/**
	 * Text plus an existing picture give the success toast and close the screen.
	 */
	@Test
	public void sendWithTextAndPictureSucceedsAndCloses() throws Exception {
		File pic = File.createTempFile("pic", ".png");
		ShapeQQActivity activity = share("分享一张图片", pic.getPath());
		activity.findViewById(R.id.but_send).performClick();
		// The send result arrives later as a toast, so the test waits for it.
		awaitToast("发送成功！");
		assertTrue(activity.isFinishing());
	}

	/**
	 * Empty text with no picture gives the failure toast, and the screen still closes.
	 */
	@Test
	public void sendWithEmptyTextFails() throws Exception {
		ShapeQQActivity activity = share("", "");
		activity.findViewById(R.id.but_send).performClick();
		awaitToast("发送失败！");
		assertTrue(activity.isFinishing());
	}

	/**
	 * The browser loads the KEY_LINK address, and the progress overlay and its LoadMasterView
	 * follow the chrome client's progress.
	 */
	@Test
	public void linkLoadsTheGivenUrlAndShowsTheProgressOverlayUntilDone() {
		LinkActivity activity = link(Portal.url("files/web.html"));
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		assertEquals(Portal.url("files/web.html"), shadowOf(webView).getLastLoadedUrl());
		View overlay = activity.findViewById(R.id.rela_progress);
		LoadMasterView master = (LoadMasterView) activity.findViewById(R.id.loadMasterView);
		// The overlay is hidden first, so only the progress call of 50 can make it visible again.
		overlay.setVisibility(View.GONE);
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 50);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals(50, master.progress);
		// At 100 the overlay hides, while the view still records 100.
		shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
		assertEquals(View.GONE, overlay.getVisibility());
		assertEquals(100, master.progress);
	}

	@Test
	public void backAndForwardStepTheHistoryAndCloseFinishes() {
		String article = Portal.url("files/article.html"), web = Portal.url("files/web.html");
		LinkActivity activity = link(article);
		WebView webView = (WebView) activity.findViewById(R.id.webView);
		// Returning true means the host handles the link itself, by loading the new address into
		// the same WebView.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, web));
		assertEquals(web, shadowOf(webView).getLastLoadedUrl());
		// The host keeps no history of its own: the two pages are put in it as the engine would.
		shadowOf(webView).pushEntryToHistory(article);
		shadowOf(webView).pushEntryToHistory(web);

		// The left button steps back to the article, and the right button steps forward to the
		// page again, after which there is no further forward entry.
		activity.findViewById(R.id.but_white_left).performClick();
		assertEquals(article, webView.getUrl());
		activity.findViewById(R.id.but_white_right).performClick();
		assertEquals(web, webView.getUrl());
		assertFalse(webView.canGoForward());

		// The close button finishes the screen.
		activity.findViewById(R.id.but_white_close).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * An empty news item as the selection, with no KEY_LINK extra, leaves no address. The no-link
	 * text shows, the web view and progress overlay hide, and nothing is loaded.
	 */
	@Test
	public void withNoLinkAnywhereTheBrowserShowsTheNoLinkText() {
		Constants.selected_new = new ColumnObj();
		LinkActivity activity = Robolectric.buildActivity(LinkActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_show).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.webView).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.rela_progress).getVisibility());
		assertNull(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}
}
