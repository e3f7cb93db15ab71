/*
 * Compares the "version" entry of the update map with the installed versionCode and, when the
 * entry is higher, offers the update in a dialog. Accepting opens a progress dialog and starts a
 * worker thread. That thread streams the "url" entry into a file named by the "name" entry, under
 * download on external storage. The thread reports only through mHandler with DOWNLOAD,
 * DOWNLOAD_FINISH or DOWNLOAD_FAIL, so the progress bar, dialog dismissal, toast and installer
 * launch all happen on the handler's thread. The cancel button sets cancelUpdate, which the read
 * loop checks before each chunk.
 */
package cn.com.quarelor.chinadata_qd.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.com.quarelor.chinadata_qd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Offers the version described by the update map (version, name, url) when it is above the app's
 * versionCode, downloads the apk on a worker thread and hands it to the installer.
 */
public class UpdateManager {

	/**
	 * Message codes sent from the download thread to mHandler.
	 */
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_FAIL = 3;

	private Context mContext;
	private HashMap<String, String> mHashMap;
	private String mSavePath;
	/**
	 * Percent written by the download thread and read by the handler on each DOWNLOAD message.
	 */
	private int progress;
	private boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * A Handler built without a looper binds to the thread that constructs this UpdateManager, so
	 * it must be built on the main thread for the dialog and toast calls to work.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				Toast.makeText(mContext, R.string.fail_download, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public UpdateManager(Context context, HashMap<String, String> hashMap) {
		this.mContext = context;
		this.mHashMap = hashMap;
	}

	/**
	 * Shows the offer only when the server's version is above the installed one.
	 */
	public void checkUpdate() {
		if (isUpdate()) {
			showNoticeDialog();
		}
	}

	/**
	 * A null map, a missing or non-numeric version, or a failed package lookup all mean no update,
	 * since Integer.parseInt(null) also throws into the catch. A version of "12" against
	 * versionCode 11 gives true.
	 */
	private boolean isUpdate() {
		if (mHashMap == null) {
			return false;
		}
		try {
			int versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			return Integer.parseInt(mHashMap.get("version")) > versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only ends the read loop at its next check; the chunk in progress completes, and
				// afterwards no finish message is sent.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Set here and read again by installApk after DOWNLOAD_FINISH, so both use the
				// same folder.
				mSavePath = Environment.getExternalStorageDirectory() + "/download";
				HttpURLConnection conn = (HttpURLConnection) new URL(mHashMap.get("url")).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File(mSavePath);
				if (!file.exists()) {
					file.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(mSavePath, mHashMap.get("name")));
				int count = 0;
				byte buf[] = new byte[1024];
				int numread;
				// Stops on cancel or at end of stream, when read returns -1.
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					count += numread;
					// Float division and then times 100: 51200 of 102400 bytes gives 50.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
				// After a cancel, nothing is sent, because the cancel button has already dismissed
				// the dialog.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
			}
		}
	}

	private void installApk() {
		File apkfile = new File(mSavePath, mHashMap.get("name"));
		Intent i = new Intent(Intent.ACTION_VIEW);
		// The apk MIME type routes the file to the package installer. NEW_TASK lets a context that
		// is not an activity start it.
		i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(i);
	}
}
