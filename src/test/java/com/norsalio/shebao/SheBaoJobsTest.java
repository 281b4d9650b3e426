/*
 * Robolectric tests for the app's screens and background jobs. Before each test a local HTTP
 * server starts over a temporary folder, and HTTP is routed to it as a proxy, so files written
 * with serve become the cloud's answers. The tests cover the update-check alarm, the main screen's
 * entries, opening a category list and exiting on back. They also cover UpdateService's version
 * check, retry, download and signature check.
 */
package com.norsalio.shebao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import cloudstub.CloudStub;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SheBaoJobsTest {
	private static final long HOUR = 60 * 60 * 1000;

	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private HttpServer cloud;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startCloud() throws Exception {
		// Port 0 lets the system pick a free port; the proxy properties below send plain HTTP
		// requests to this server whatever host they name.
		cloud = CloudStub.start(0, data.getRoot());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(cloud.getAddress().getPort()));
	}

	@After
	public void stopCloud() {
		cloud.stop(0);
	}

	private void serve(String name, String content) throws Exception {
		Files.write(new File(data.getRoot(), name).toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Polls up to 500 times, 20 ms apart, so about 10 seconds. Each round first runs pending
	 * main-looper work, so results that background tasks post to the main thread arrive before the
	 * check. Throws AssertionError if the condition never turns true.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			Thread.sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private List<ScheduledAlarm> alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
	}

	private void noNetwork() {
		// Makes the shadow ConnectivityManager report the default network as inactive; the tests
		// that call this expect the app to behave as offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
	}

	@Test
	public void appStartSchedulesUpdateCheckEverySixHours() {
		assertTrue(app instanceof SheBaoApplication);
		// The alarm must already exist when the test runs; the first one must repeat every 6 hours
		// (21,600,000 ms) and start UpdateService.
		ScheduledAlarm alarm = alarms().get(0);
		assertEquals(6 * HOUR, alarm.interval);
		assertEquals(UpdateService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void mainScreenShowsSixEntriesAndTheAd() {
		SheBaoActivity activity = Robolectric.setupActivity(SheBaoActivity.class);
		int[] ids = { R.id.enter1, R.id.enter2, R.id.enter3, R.id.enter4, R.id.enter5, R.id.enter6 };
		int[] texts = { R.string.enter_item1, R.string.enter_item2, R.string.enter_item3,
				R.string.enter_item4, R.string.enter_item5, R.string.enter_item6 };
		for (int i = 0; i < 6; i++) {
			assertEquals(activity.getString(texts[i]), ((Button) activity.findViewById(ids[i])).getText().toString());
		}
		assertEquals("住房公积金", activity.getString(R.string.enter_item6));
		// Once set up, the ad slot must hold exactly one child view.
		assertEquals(1, ((LinearLayout) activity.findViewById(R.id.AdLinearLayout)).getChildCount());
	}

	@Test
	public void entryOpensItsCategoryListOnlyWithANetwork() {
		SheBaoActivity activity = Robolectric.setupActivity(SheBaoActivity.class);
		activity.findViewById(R.id.enter5).performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(CateListActivity.class.getName(), started.getComponent().getClassName());
		assertEquals(activity.getString(R.string.enter_item5), started.getStringExtra("Title"));
		assertEquals("get_birth", started.getStringExtra("action"));

		// With no network, the click must start no activity; the latest dialog's title is checked
		// instead.
		noNetwork();
		activity.findViewById(R.id.enter2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.netinfo_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void categoryListShowsTheCloudsGroupsAndItems() throws Exception {
		// Two groups: the first has one item, and the second has an empty items array, which must
		// still count as a group.
		serve("get_medical.json", "[{\"title\":\"门诊\",\"items\":[{\"title\":\"报销\",\"description\":\"比例\"}]},"
				+ "{\"title\":\"住院\",\"items\":[]}]");
		Intent intent = new Intent(app, CateListActivity.class).putExtra("Title", "医疗保险").putExtra("action", "get_medical");
		CateListActivity activity = Robolectric.buildActivity(CateListActivity.class, intent).setup().get();
		assertEquals("医疗保险", ((TextView) activity.findViewById(R.id.head_title)).getText().toString());
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.exp_listview);
		// The adapter is set only after the fetch finishes and its result is posted to the main
		// thread, so the test waits for it.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		TextView group = (TextView) adapter.getGroupView(1, false, null, list).findViewById(R.id.title);
		assertEquals("住院", group.getText().toString());
		assertEquals(1, adapter.getChildrenCount(0));
		TextView item = (TextView) adapter.getChildView(0, 0, true, null, list).findViewById(R.id.description);
		assertEquals("比例", item.getText().toString());
	}

	@Test
	public void backAsksBeforeExitAndOkFinishes() {
		SheBaoActivity activity = Robolectric.setupActivity(SheBaoActivity.class);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back must be consumed and show the exit dialog. The negative button leaves the activity
		// running; a second back followed by the positive button finishes it.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.str_exit_content), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Prepares one update run: it mounts external storage and serves check_update.json with the
	 * given version and a download name. It leaves an empty file at the path of the app's
	 * downloaded apk, then creates and starts UpdateService once.
	 */
	private File startUpdateService(int serverVersion) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		serve("check_update.json", "{\"serverVersion\":" + serverVersion + ",\"downUrl\":\"shebao-2.apk\"}");
		File apk = new File(Environment.getExternalStorageDirectory(), "shebao/.temp/shebao.apk");
		apk.getParentFile().mkdirs();
		apk.createNewFile();
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		return apk;
	}

	@Test
	public void updateCheckAsksOnlyForANewerVersion() throws Exception {
		// With version 1 the test expects the service to delete the leftover apk and show no
		// dialog; version 2 must bring up the update dialog.
		File earlier = startUpdateService(1);
		waitFor(() -> !earlier.exists());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		startUpdateService(2);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app.getString(R.string.update_title),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void updateCheckWithoutNetworkTriesAgainInTwoMinutes() {
		noNetwork();
		long now = System.currentTimeMillis();
		Robolectric.buildService(UpdateService.class).create().startCommand(0, 1);
		// Without a network, a retry alarm must be set about two minutes out; the delay is
		// measured from just before start and allowed 110 to 130 seconds.
		long delay = alarms().get(0).triggerAtTime - now;
		assertTrue(delay >= 110_000 && delay <= 130_000);
	}

	private Notification download(Signature served) throws Exception {
		// Serves the apk body and runs an update check for version 2. The downloaded archive is
		// given the served signature, and the installed package is given "0102". The test then
		// accepts the update dialog and waits until notification 0 carries FLAG_AUTO_CANCEL, which
		// it treats as the download's final notification.
		serve("shebao-2.apk", "new version");
		File apk = startUpdateService(2);
		PackageInfo archive = new PackageInfo();
		archive.packageName = app.getPackageName();
		archive.signatures = new Signature[] { served };
		shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature("0102") };
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> {
			Notification shown = shadowOf(notifications).getNotification(0);
			return shown != null && (shown.flags & Notification.FLAG_AUTO_CANCEL) != 0;
		});
		return shadowOf(notifications).getNotification(0);
	}

	@Test
	public void signedDownloadOffersTheInstall() throws Exception {
		// A matching signature must give a notification whose intent views the downloaded file as
		// an Android package holding the served bytes.
		Notification done = download(new Signature("0102"));
		assertEquals("下载完成,点击安装。", done.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		Intent install = shadowOf(done.contentIntent).getSavedIntent();
		File apk = new File(install.getData().getPath());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("new version", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void downloadSignedByAnotherFailsAndIsDeleted() throws Exception {
		// A different signature must end in a failure notification and the download's deletion.
		Notification failed = download(new Signature("0a0b"));
		assertEquals("下载失败", failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "shebao/.temp/shebao.apk").exists());
	}
}
