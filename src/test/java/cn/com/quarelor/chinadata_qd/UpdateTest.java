/*
 * Robolectric tests of the app's update flow against the local portal server that the Portal rule
 * starts before each test and drains after it. Starting the home screen fetches the update
 * description and offers a newer version in an alert dialog, and accepting downloads the file and
 * starts an install intent. Tests that need a fixed offer build an UpdateManager directly from a
 * map made by update(). Requests and downloads finish on other threads, so waits go through
 * Portal.await, which idles the main looper between checks.
 */
package cn.com.quarelor.chinadata_qd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ProgressBar;

import cn.com.quarelor.chinadata_qd.dialog.BigButtonDialog;
import cn.com.quarelor.chinadata_qd.update.ParseXmlService;
import cn.com.quarelor.chinadata_qd.update.UpdateManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public Portal portal = new Portal();

	/**
	 * Polls until the latest alert dialog is showing with the given title, because the offer
	 * appears only after the update request answers; a showing dialog with another title keeps the
	 * wait going.
	 */
	private static AlertDialog awaitOffer(final int title) throws Exception {
		Portal.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()
						.equals(RuntimeEnvironment.getApplication().getString(title)));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Same keys that ParseXmlService yields for version, name and url, so UpdateManager sees it as
	 * a fetched update.
	 */
	private static HashMap<String, String> update(String version, String url) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("version", version);
		map.put("name", "chinadata_qd.apk");
		map.put("url", url);
		return map;
	}

	@Test
	public void startOffersTheNewerVersionThenDownloadsAndInstallsIt() throws Exception {
		final MainActivity activity = MainActivityTest.home();
		AlertDialog offer = awaitOffer(R.string.soft_update_title);
		offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the download dialog show, so getLatestAlertDialog returns it and not the
		// dismissed offer.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog download = ShadowAlertDialog.getLatestAlertDialog();
		ProgressBar progress = (ProgressBar) download.findViewById(R.id.update_progress);

		// The install intent starts only once the download completes, so peek (which leaves the
		// intent queued) until one appears, then take it.
		Portal.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// Equal lengths show the whole served file was written; progress at 100 and the closed
		// dialog show the download finished.
		assertEquals(new File("stubs/server/data/files/app.apk").length(), apk.length());
		assertEquals(100, progress.getProgress());
		assertFalse(download.isShowing());
	}

	@Test
	public void laterClosesTheOfferWithoutDownloading() throws Exception {
		MainActivity activity = MainActivityTest.home();
		AlertDialog offer = awaitOffer(R.string.soft_update_title);
		offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(offer.isShowing());
		// No install activity means the negative button started no download.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void onlyAVersionAboveTheAppsIsOffered() throws Exception {
		MainActivity activity = MainActivityTest.home();
		// Clears the offer shown by the home screen's own check, so the null assertion only sees
		// dialogs from the calls below.
		ShadowAlertDialog.reset();
		new UpdateManager(activity, update("1", Portal.url("files/app.apk"))).checkUpdate();
		// A null map, as after a failed fetch, must neither show a dialog nor throw.
		new UpdateManager(activity, null).checkUpdate();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Version 2 is above the app's version and 1 is not, so only this call shows the offer.
		new UpdateManager(activity, update("2", Portal.url("files/app.apk"))).checkUpdate();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void offlineStartAsksForANetworkAndAFailedOrBadUpdateFetchOffersNothing() throws Exception {
		// Removing the active network before the home screen starts makes its start-up check show
		// the network toast.
		Portal.offline();
		MainActivity activity = MainActivityTest.home();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());

		ShadowAlertDialog.reset();
		// get() blocks until the background fetch ends, and the idle then runs the result on the
		// main looper before the null check.
		activity.new UpdateVersion().execute("http://127.0.0.1:1/update.xml").get();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		HashMap<String, String> map = new ParseXmlService().parseXml(new ByteArrayInputStream(
				"<update><version>3</version><name>n</name><url>u</url></update>".getBytes("UTF-8")));
		assertEquals("3", map.get("version"));
		assertEquals("u", map.get("url"));
		try {
			new ParseXmlService().parseXml(new ByteArrayInputStream("<update><version>".getBytes("UTF-8")));
			// The AssertionError is an Error, not an Exception, so the catch below does not
			// swallow it.
			throw new AssertionError("bad XML parsed");
		} catch (Exception expected) {
		}
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		MainActivity activity = MainActivityTest.home();
		// missing.apk is not in the server's files folder, so the download gets a 404.
		new UpdateManager(activity, update("2", Portal.url("files/missing.apk"))).checkUpdate();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		final String fail = activity.getString(R.string.fail_download);
		Portal.await(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void bigButtonDialogTellsWhichButtonClosedIt() throws Exception {
		AppSetActivity activity = Robolectric.buildActivity(AppSetActivity.class).setup().get();
		int[] selected = new int[3];
		// A fresh dialog each round; select is 1 for but_with, 2 for but_nowith and 0 when
		// cancelled.
		for (int i = 0; i < 3; i++) {
			BigButtonDialog dialog = new BigButtonDialog(activity, R.style.IgDialog);
			dialog.show();
			if (i == 0) {
				dialog.findViewById(R.id.but_with).performClick();
			} else if (i == 1) {
				dialog.findViewById(R.id.but_nowith).performClick();
			} else {
				dialog.cancel();
			}
			assertFalse(dialog.isShowing());
			selected[i] = dialog.select;
		}
		assertEquals(1, selected[0]);
		assertEquals(2, selected[1]);
		assertEquals(0, selected[2]);
	}
}
