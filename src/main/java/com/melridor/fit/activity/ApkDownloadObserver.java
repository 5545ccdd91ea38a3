package com.melridor.fit.activity;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import tw.com.velrenia.net.HttpDownload;

/**
 * Follows the app download of DashboardActivity.downloadApk: the progress dialog shows the
 * percentage; once complete the file is renamed to apkFile and opened with the installer.
 * The download thread calls update, and run shows it on the UI thread.
 */
class ApkDownloadObserver implements Observer, Runnable {
	final DashboardActivity activity;
	private final File apkFile;
	private HttpDownload download;
	private boolean done = false;

	ApkDownloadObserver(DashboardActivity activity, File apkFile) {
		this.activity = activity;
		this.apkFile = apkFile;
	}

	@Override
	public void update(Observable observable, Object data) {
		download = (HttpDownload) observable;
		activity.runOnUiThread(this);
	}

	@Override
	public void run() {
		// several updates may be waiting when the download ends; the end is handled once
		if (done)
			return;
		if (activity.progressDialog != null)
			activity.progressDialog.setProgress((int) download.getProgress());
		if (download.getStatus() == HttpDownload.STATUS.COMPLETE) {
			done = true;
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();
			File file = new File(download.getLocalDestFullPath());
			if (!file.equals(apkFile)) {
				apkFile.delete();
				file.renameTo(apkFile);
			}
			activity.startActivity(new Intent(Intent.ACTION_VIEW)
					.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive")
					.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		} else if (download.getStatus() == HttpDownload.STATUS.ERROR) {
			done = true;
			if (activity.progressDialog != null)
				activity.progressDialog.dismiss();
		}
	}
}
