/*
 * Background service that checks a server for a newer build and, after the user agrees, downloads
 * and verifies the package. An alarm set by schedule starts the service. onStartCommand either
 * re-arms the alarm two minutes out when offline or runs CheckUpdateTask, whose result feeds
 * checkVersion. Accepting the system-alert dialog starts updateRunnable on a worker thread, which
 * downloads to external storage, checks the package name and signature, and posts a result Message
 * to updateHandler. The handler, on the main thread, posts the install or failure notification and
 * stops the service.
 */
package com.norsalio.shebao;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class UpdateService extends Service {

	private static final boolean D = true;
	private static final String TAG = "UpdateService";
	// how often in milliseconds to check for updates, 6 hours
	private static final long UPDATES_CHECK_INTERVAL = 6 * 60 * 60 * 1000; 

	/**
	 * Values of Message.what sent from the download thread to updateHandler.
	 */
	private static final int DOWNLOAD_COMPLETE = 0;
	private static final int DOWNLOAD_FAIL = 1;
	private static final String downloadDir = "shebao/.temp/";
	private static final String downloadFile = "shebao.apk";
	/**
	 * Both stay null when external storage is not mounted at onCreate. The download thread then
	 * throws, and that is reported as DOWNLOAD_FAIL.
	 */
	private File updateDir = null;
	private File updateFile = null;
	/**
	 * Assigned only in startDownloadThread, so the notification methods must not run before a
	 * download has started.
	 */
	private NotificationManager updateNotificationManager = null;
	
	// Use the handler to manage download messages, and handler will run in main thread
	private Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			Intent intent = new Intent(UpdateService.this.getApplicationContext(), UpdateService.class);
			switch (msg.what) {
				case DOWNLOAD_COMPLETE:
					if (D) Log.w(TAG, "DOWNLOAD_COMPLETE");
					postDoneOkNotification();
					stopService(intent);
					break;
				// Failure has no break and falls through to default, so it also stops the service.
				case DOWNLOAD_FAIL:
					if (D) Log.w(TAG, "DOWNLOAD_FAIL");
					postDoneErrorNotification();
				default:
					stopService(intent);
					break;
			}
		}
	};
	
	@Override
	public void onCreate() {
		super.onCreate();
		if (android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
    		updateDir = new File(Environment.getExternalStorageDirectory(), downloadDir);
        	updateFile = new File(updateDir.getPath(), downloadFile);
    	}
	}
	
	@Override
	public int onStartCommand (Intent intent, int flags, int startId) {
		
		if (!ToolBox.isNetworkAvailable(this)) {
			// if network is not available, check again in 2 minutes
			if (D) Log.w(TAG, "network not available !");
			// The alarm reuses the same PendingIntent as schedule, so this replaces the six-hour
			// alarm with one starting two minutes from now.
			scheduleDelay(this);
		} else {
			if (D) Log.w(TAG, "run check update !");
			new CheckUpdateTask().execute();
		}
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onDestroy() {
		if (D) Log.w(TAG, "onDestroy ");
		super.onDestroy();
	}
	
	/**
	 * Replaces notification id 0, the ongoing progress entry, with a tap-to-install entry. Tapping
	 * or dismissing it both fire the install intent, which opens the saved file with the
	 * package-archive MIME type.
	 */
	void postDoneOkNotification() {
		// cancel the download notification
		updateNotificationManager.cancel(0);
		Uri uri = Uri.fromFile(updateFile);
		Intent installIntent = new Intent(Intent.ACTION_VIEW);
		installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		installIntent.setDataAndType(uri, "application/vnd.android.package-archive" );
		PendingIntent installPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, installIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.deleteIntent = installPendingIntent;
		String cTil = getResources().getString(R.string.app_name);
		notification.setLatestEventInfo(getApplicationContext(), cTil, "下载完成,点击安装。", installPendingIntent);
		updateNotificationManager.notify(0, notification);
	}
	
	/**
	 * Clears every notification of this app, then shows a plain failure entry that has no click
	 * action.
	 */
	void postDoneErrorNotification() {
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		String cTil =  getResources().getString(R.string.app_name);
		notification.setLatestEventInfo(getApplicationContext(), cTil, "下载失败", null);
		updateNotificationManager.cancelAll();
		updateNotificationManager.notify(0, notification);
	}
	
	/**
	 * Reposts notification id 0 on each call, so progress updates overwrite one ongoing entry
	 * rather than stacking. Tapping it reopens SheBaoActivity.
	 */
	void postDownNotification(String ticker, String message) {
		// Set notification behavior
		Intent updateIntent = new Intent(getApplicationContext(),SheBaoActivity.class);
		PendingIntent updatePendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, updateIntent, 0);
		Notification notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.deleteIntent = updatePendingIntent;
		notification.tickerText = "开始下载";
		
		notification.setLatestEventInfo(getApplicationContext(), ticker, message, updatePendingIntent);
		updateNotificationManager.notify(0, notification);
	}

	private class CheckUpdateTask extends AsyncTask<Void, Void, UpdateResult> {
		@Override
		protected UpdateResult doInBackground(Void... params) {
			return CloudServer.get().checkUpdate();
		}
		
		@Override
		protected void onPostExecute(UpdateResult result) {
			// A null result means no update information, so the service stops without prompting.
			if (result != null) checkVersion(result);
			else stopSelf();
		}
	}
	
	public void checkVersion(final UpdateResult updateResult) {
		try {		
			// Compares this app's installed versionCode with the server's. A download is offered
			// only when the server is newer and supplies a path, e.g. local 3 against server 4
			// with a non-null downUrl.
			int localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
			if ((localVersion < updateResult.serverVersion) && (updateResult.downUrl != null)) {
				// downUrl is appended after the fixed host and a single slash.
				final String apkurl = String.format("http://%s/%s", "update.example", updateResult.downUrl);
				
				DialogInterface.OnClickListener DlgListener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (id == DialogInterface.BUTTON_POSITIVE){
							startDownloadThread(apkurl);
						}else if (id == DialogInterface.BUTTON_NEGATIVE) {
							dialog.dismiss();
							stopSelf();
						}
					}
				};
				AlertDialog aDialog = ToolBox.getPNDialog(this, DlgListener, R.string.update_title, R.string.update_content, R.string.update_ok, R.string.update_cancel);
				// A service has no activity window, so the dialog needs the system alert window
				// type to be shown at all.
				aDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
				aDialog.show();
			}else {
				// When no update is due, a previously downloaded package is deleted so a stale
				// file does not linger.
				cleanUpdateFile();
				stopSelf();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	private void cleanUpdateFile() {
        if (updateFile != null && updateFile.exists())  updateFile.delete();
    }
	
	/**
	 * Accepts the file only if it parses as a package with this app's name and its signature array
	 * equals the installed one element by element. An unparsable file, another package or an empty
	 * signature list all return false.
	 */
	private boolean hasMatchingSignature(File apkFile) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
		if (archive == null || !getPackageName().equals(archive.packageName)) return false;
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && archive.signatures != null
					&& installed.signatures.length > 0
					&& Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	/**
	 * Runs on the main thread from the dialog click, before the worker starts, and sets
	 * updateNotificationManager, which the handler's notification methods use later.
	 */
	private void startDownloadThread(String service_url) {
		// Download in Service	
	    // Get notification manager
     	updateNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
     	
     	// Show the initial download progress
     	String cTil = getResources().getString(R.string.app_name);
     	postDownNotification(cTil, "0%");
     	
	    // Start the download thread
		Thread updaterThread = new Thread( new updateRunnable(service_url) );
		updaterThread.start();		
	}
	
	private class updateRunnable implements Runnable {
		Message message;
		String apkUrl;
		public updateRunnable(String s_url) {
			// The Message is obtained up front and its what field is settled once the outcome is
			// known. It is sent exactly once on either path.
			message = updateHandler.obtainMessage();
			apkUrl = s_url;
		}
		
		public void run() {
			message.what = DOWNLOAD_COMPLETE;
			try {
				if (!updateDir.exists()) updateDir.mkdirs();
				if (!updateFile.exists()) updateFile.createNewFile();
				
				// A zero-byte download and a signature mismatch both become exceptions, so they
				// share the DOWNLOAD_FAIL path. A mismatched file is deleted first.
				if (downloadUpdateFile(apkUrl, updateFile) > 0) {
					if (!hasMatchingSignature(updateFile)) {
						updateFile.delete();
						throw new Exception("signature mismatch");
					}
					updateHandler.sendMessage(message);
				} else {
					throw new Exception("empty download");
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				message.what = DOWNLOAD_FAIL;
				updateHandler.sendMessage(message);
			}
		}
	}
	
	/**
	 * Streams the URL body into saveFile, overwriting it, and returns the number of bytes written.
	 * A 404 throws here, while other error codes surface as an IOException from getInputStream.
	 */
	public long downloadUpdateFile(String downloadUrl, File saveFile) throws Exception {
		int downloadCount = 0;
		int currentSize = 0;
		long totalSize = 0;
		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		
		try {
			URL url = new URL(downloadUrl);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes=" + currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			int updateTotalSize = httpConnection.getContentLength();
			
			if (httpConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
				
			fos = new FileOutputStream(saveFile, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			
			while ( (readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				if (D) Log.w(TAG, "totalSize=" + totalSize + ", updateTotalSize=" + updateTotalSize);
				// Progress posts only when the length is known. The first chunk posts at once,
				// then again whenever the percentage exceeds downloadCount by more than 10. For a
				// 1000-byte file, posts come near 0%, then at 21%, 31% and so on.
				if ( updateTotalSize > 0 && ((downloadCount == 0) || (int)(totalSize*100/updateTotalSize)-10 > downloadCount) ) {
					downloadCount += 10;
					postDownNotification("正在下载", (int)(totalSize*100/updateTotalSize)+"%");
				}
			}
		}finally {
			// All three resources are released even when reading throws, so the exception still
			// reaches the caller.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}
	
	/**
     * Schedules the update check at a set time interval.
     */
    public static void schedule(Context context) {
    	Intent intent = new Intent(context, UpdateService.class);
    	// Request code 0 with an identical intent gives the same PendingIntent each time, so
    	// repeated calls from the application and the activity replace one alarm instead of adding
    	// more.
    	PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
    	
    	// After 30 seconds
        Calendar c = new GregorianCalendar();
        c.add(Calendar.SECOND, 30);

        // Repeat every 6 hours
    	AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // RTC does not wake the device, so a check that falls due while it sleeps runs when it
        // next wakes.
        alarm.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), UPDATES_CHECK_INTERVAL, pending);
    }
	
	public static void scheduleDelay(Context context) {
    	Intent intent = new Intent(context, UpdateService.class);
    	PendingIntent pending = PendingIntent.getService(context, 0, intent, 0);
    	
    	// After 2 minutes
        Calendar c = new GregorianCalendar();
        c.add(Calendar.MINUTE, 2);

        // Repeat every 6 hours
    	AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        alarm.setRepeating(AlarmManager.RTC, c.getTimeInMillis(), UPDATES_CHECK_INTERVAL, pending);
    }
}
