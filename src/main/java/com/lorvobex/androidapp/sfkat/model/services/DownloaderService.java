/*
 * Downloads an APK from the url extra into the public Downloads folder with FileDownloader, shows
 * its progress in a single notification, and opens the package installer when the file is
 * complete. The FileDownloadListener callbacks update the shared builder and re-post it under the
 * same id; completed and error stop the service, as does any exception while setting up the
 * download.
 */
package com.lorvobex.androidapp.sfkat.model.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;

public class DownloaderService extends Service {

	NotificationCompat.Builder mBuilder;
	NotificationManager mNotifyManager;
	// get url from intent
	String url;
	private boolean isRunning = false;
	private static final String TAG = "Downloader service";
	/**
	 * Every notify uses this id, so each update replaces the same notification.
	 */
	int id = 1;

	@Override
	public void onCreate() {
		Log.i(TAG, "Service onCreate");

		if (!isRunning) {
			isRunning = true;
		}
	}

	// Necessary for Android
	@Override
	public IBinder onBind(Intent arg0) {
		Log.i(TAG, "Service onBind");
		return null;
	}

	@Override
	public void onDestroy() {
		isRunning = false;
		Log.i(TAG, "Service onDestroy");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		try {

			url = intent.getStringExtra("url");
			// Dots in the version become underscores: version 1.2.3 gives the file name
			// sfkat1_2_3.apk. A null intent or a missing version extra throws here and is caught
			// below, stopping the service.
			String version = intent.getStringExtra("version").replace(".", "_");

			final String path = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DOWNLOADS).getPath()
					+ File.separator + "sfkat" + version + ".apk";

			mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setContentTitle("صفقات")
					.setContentText("جاري التحميل")
					.setSmallIcon(android.R.drawable.stat_sys_download);

			FileDownloader.getImpl().create(url).setPath(path)
					.setListener(new FileDownloadListener() {

						@Override
						protected void pending(BaseDownloadTask task,
								int soFarBytes, int totalBytes) {
						}

						@Override
						protected void connected(BaseDownloadTask task,
								String etag, boolean isContinue,
								int soFarBytes, int totalBytes) {
							// A max and progress of 0 with indeterminate false posts the
							// notification without a progress bar until progress reports sizes.
							mBuilder.setProgress(0, 0, false);
							mNotifyManager.notify(id, mBuilder.build());
						}

						@Override
						protected void progress(BaseDownloadTask task,
								int soFarBytes, int totalBytes) {
							// progress in percent, 0 while the size is unknown
							int val = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;

							// The long multiplication keeps large files from wrapping, since
							// soFarBytes*100 as int overflows past about 21 MB; example: 512 of
							// 2048 bytes gives 25, shown as 25 %.
							mBuilder.setProgress(100, val, false)
									.setContentText("جاري التحميل  " + val + " %");
							mNotifyManager.notify(id, mBuilder.build());

						}

						@Override
						protected void blockComplete(BaseDownloadTask task) {
						}

						@Override
						protected void retry(final BaseDownloadTask task,
								final Throwable ex, int retryingTimes,
								int soFarBytes) {
						}

						@Override
						protected void completed(BaseDownloadTask task) {
							mBuilder.setContentText("اكتمل التحميل");
							// Removes the progress bar
							mBuilder.setProgress(0, 0, false).setSmallIcon(
									android.R.drawable.stat_sys_download_done);

							mNotifyManager.notify(id, mBuilder.build());

							// ACTION_VIEW with the APK MIME type hands the file to the package
							// installer; FLAG_ACTIVITY_NEW_TASK is required to start an activity
							// from a service context.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(
									Uri.fromFile(new File(path)),
									"application/vnd.android.package-archive");
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(intent);

							stopSelf();
						}

						@Override
						protected void paused(BaseDownloadTask task,
								int soFarBytes, int totalBytes) {
							
						}

						@Override
						protected void error(BaseDownloadTask task,
								final Throwable e) {
							// A failure shows a short toast, switches the icon to a warning while
							// keeping the last text, and stops the service; the notification
							// itself stays.
							Toast.makeText(
									DownloaderService.this,
									"لم يتم التنزيل بنجاح, الرجاء المحاولة لاحقاً",
									Toast.LENGTH_SHORT).show();

							mBuilder.setProgress(0, 0, false)
									.setSmallIcon(
											android.R.drawable.stat_sys_warning);

							mNotifyManager.notify(id, mBuilder.build());
							stopSelf();

						}

						@Override
						protected void warn(BaseDownloadTask task) {

						}
					}).start();

		} catch (Exception e) {
			e.printStackTrace();
			stopSelf();
		}

		// Also returned after a setup failure, when stopSelf has already been called.
		return START_STICKY;
	}

}
