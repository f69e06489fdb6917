/*
 * Checks how NotificationService delivers server events under Robolectric. Each test registers
 * accounts through StandIn, causes events on the server with its calls, then starts the service.
 * It then waits, pumping the main looper, until the open screen or the NotificationManager shows
 * those events. setUp aligns the receiver priority before any broadcast is sent. tearDown destroys
 * the service kept in the field. The file also covers a restarted service, the upgrade-info
 * request and MockupConnection's replies from assets, all of which hand their results back through
 * main-looper Handlers.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.activites.service.NotificationReceiver;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.MockupConnection;
import com.telvovex.common.Utils;
import com.telvovex.data.ExtraInfoData;
import com.telvovex.data.entity.UpgradeInfo;
import com.telvovex.data.response.ClientUpgradeInfoResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
	private Application app;
	private NotificationManager nm;
	/**
	 * Holds the controller of the service a test started, so tearDown can destroy it; it stays
	 * null in tests that start none.
	 */
	private ServiceController<NotificationService> service;

	@Before
	public void setUp() {
		StandIn.online();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric 登记清单里的接收器时丢了 <intent-filter android:priority>; 按清单补上, 像设备上那样排在界面的接收器之后
		int priority = app.getPackageManager().queryBroadcastReceivers(new Intent(NotificationService.NOTIFICATION_ACTION), 0).get(0).priority;
		// The priority comes from the first receiver that the package manager resolves for the
		// action, and it is copied onto every registered NotificationReceiver's filter.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.getBroadcastReceiver() instanceof NotificationReceiver) w.getIntentFilter().setPriority(priority);
		}
	}

	@After
	public void tearDown() throws Exception {
		// Destroying the service ends its polling, so a service started by one test does not keep
		// posting into the next.
		if (service != null) service.destroy();
		Flow.settle();
	}

	// 主界面开着: 别的用户加我为好友、向我提问、把我的建议选为有用 -> 服务拉到通知 -> "我"和"投票"的角标、星星提示, 状态栏不出通知
	@Test
	public void screenListeningReactsAndNoNotificationIsPosted() throws Exception {
		StandIn.Account me = signedIn("甲");
		// Taking nanoTime modulo 100000 gives a suffix below 100000, so repeated runs register
		// fresh names and emails on the same server.
		String name = "乙" + System.nanoTime() % 100000;
		StandIn.Account other = StandIn.register(name, System.nanoTime() % 100000 + "b@test.cn", "secret1");
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View badge = main.findViewById(R.id.main_meNotificationLayout);
		final View voteBadge = main.findViewById(R.id.main_btn_voteNotificationLayout);
		// Lets the screen's startup work run first, so the hidden badges are checked after any
		// initial load and not before it.
		idle();
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(View.GONE, voteBadge.getVisibility());

		long qid = StandIn.ask(other.token, "哪件好看?", 1);
		JsonObject answer = StandIn.post(me.token, "answer/add", "qid", "" + qid, "vote_action", "1", "comment", "左边的");
		// Marking my answer as helpful is what produces the star popup, whose text must start with
		// this account's name.
		StandIn.post(other.token, "answer/mark_helpful", "aid", answer.getAsJsonObject("data").get("aid").getAsString());
		StandIn.post(other.token, "friend/add", "friend_uids", "" + me.uid);
		// The third account becomes a mutual friend first, so it can address a non-public question
		// to me with friend_uids.
		StandIn.Account friend = StandIn.register("丙" + System.nanoTime() % 100000, System.nanoTime() % 100000 + "c@test.cn", "secret1");
		StandIn.post(me.token, "friend/add", "friend_uids", "" + friend.uid);
		StandIn.post(friend.token, "friend/accept", "friend_uids", "" + me.uid);
		StandIn.ask(friend.token, "帮我看看", 1, "ask_public", "0", "friend_uids", "" + me.uid);
		// The service starts only after every event exists on the server.
		service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// All three conditions must hold together, because the badges and the popup may appear in
		// any order.
		waitFor(() -> badge.getVisibility() == View.VISIBLE && voteBadge.getVisibility() == View.VISIBLE
				&& shadowOf(app).getLatestPopupWindow() != null);

		assertEquals("1", ((TextView) main.findViewById(R.id.main_btn_meNotificationIcon)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.main_btn_voteNotificationIcon)).getText().toString());
		PopupWindow star = shadowOf(app).getLatestPopupWindow();
		assertTrue(star.isShowing());
		assertEquals(name + " 把你的建议选为有用",
				((TextView) star.getContentView().findViewById(R.id.addStarNotification_MessageTextView)).getText().toString());
		assertEquals(0, shadowOf(nm).size());
		// 广播只发给本应用
		for (Intent sent : shadowOf(app).getBroadcastIntents()) {
			if (NotificationService.NOTIFICATION_ACTION.equals(sent.getAction())) assertEquals(app.getPackageName(), sent.getPackage());
		}
	}

	// 服务在请求途中被销毁又重新启动: 旧实例收到回复后不再接着轮询, 只剩新实例在轮询
	@Test
	public void restartedServiceLeavesTheOldOneStopped() throws Exception {
		signedIn("甲");
		// The first instance is started and then destroyed at once, while its first request is
		// still pending; the new instance gets start id 2.
		NotificationService old = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1).destroy().get();
		service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 2);
		final NotificationService now = service.get();
		waitFor(() -> polling(now));
		// Gives the destroyed instance time to receive its pending reply, so that a rescheduled
		// poll would be visible in the next check.
		Flow.idle(1000);
		assertFalse(polling(old));
	}

	/**
	 * A service counts as polling while its mNotificationRunnable is queued on its mHandler; both
	 * are private fields read by reflection, so renaming either breaks this helper.
	 */
	private static boolean polling(NotificationService s) {
		Handler h = ReflectionHelpers.getField(s, "mHandler");
		return h.hasCallbacks((Runnable) ReflectionHelpers.getField(s, "mNotificationRunnable"));
	}

	// 没有界面在听: 另一用户回答了我的问题 -> 状态栏通知; 点开 -> MainActivity 切到"结果"页并打开这个问题
	@Test
	public void withNoScreenTheNotificationIsPostedAndItsTapOpensTheQuestion() throws Exception {
		StandIn.Account me = signedIn("甲");
		String name = "乙" + System.nanoTime() % 100000;
		StandIn.Account other = StandIn.register(name, System.nanoTime() % 100000 + "b@test.cn", "secret1");
		long qid = StandIn.ask(me.token, "哪件好看?", 1);
		StandIn.post(other.token, "answer/add", "qid", "" + qid, "vote_action", "1", "comment", "左边的");
		service = Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
		// The notification is looked up under the id R.string.app_name, the id these assertions
		// expect it to be posted with.
		waitFor(() -> shadowOf(nm).getNotification(R.string.app_name) != null);

		Notification posted = shadowOf(nm).getNotification(R.string.app_name);
		assertEquals(name + " 评论了你的问题: 左边的", posted.tickerText.toString());
		// 点开: 意图经 Parcel 送到 MainActivity, 如同设备上跨进程
		Parcel parcel = Parcel.obtain();
		// The shadow keeps the Intent the PendingIntent wraps; writing it out and reading it back
		// makes its extras survive only if they are truly parcelable.
		parcel.writeParcelable(shadowOf(posted.contentIntent).getSavedIntent(), 0);
		parcel.setDataPosition(0);
		Intent tap = parcel.readParcelable(getClass().getClassLoader(), Intent.class);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();

		// Opening from the notification must select the results tab and cancel the notification.
		assertTrue(main.getCurrentActivity() instanceof MainResultsActivity);
		assertNull(shadowOf(nm).getNotification(R.string.app_name));
		// Intents started before QuestionCommentsActivity are drained and dropped while searching.
		Intent opened = started(QuestionCommentsActivity.class);
		assertEquals(qid, ((ExtraInfoData) opened.getParcelableExtra("EXTRA_DATA")).qid);

		// 问题已被删除: 详情页说"问题不存在", 加载对话框关掉
		StandIn.post(me.token, "question/delete", "qid", "" + qid);
		Robolectric.buildActivity(QuestionCommentsActivity.class, opened).setup();
		// The dialog is captured right after setup, while the load is still running, so the
		// assertion below sees that same dialog closed.
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> "问题不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(loading.isShowing());
	}

	// 升级信息: misc/get_upgrade_info 的结果交给调用者的 Handler
	@Test
	public void upgradeInfoReachesTheCallersHandler() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		// The recorder Handler runs on the main looper, so nothing arrives until waitFor pumps it.
		UpgradeInfo.getInstance().getClientUpgradeInfo(app, recorder(got), true);
		waitFor(() -> !got.isEmpty());

		// The expected values come from the same endpoint called directly, so the test does not
		// depend on what the server currently returns.
		JsonObject client = StandIn.call(null, "misc/get_upgrade_info").getAsJsonObject("data").getAsJsonObject("client");
		ClientUpgradeInfoResponseData data = (ClientUpgradeInfoResponseData) got.get(0).obj;
		assertEquals(client.get("version").getAsString(), data.client.version);
		assertEquals(client.get("download_url").getAsString(), data.client.download_url);
	}

	// 模拟连接: 按 URL 读 assets 里的文件, 消息 0 然后 2 (带内容); 没有这个文件时 0 然后 1
	@Test
	public void mockupConnectionAnswersFromAssets() throws Exception {
		final List<Message> got = new ArrayList<Message>();
		new MockupConnection(recorder(got), app.getAssets()).get("misc/get_upgrade_info");
		waitFor(() -> got.size() == 2);
		assertEquals(0, got.get(0).what);
		assertEquals(2, got.get(1).what);
		// The second message's obj is the raw asset text, which is parsed here; the bundled asset
		// carries version 1.0.
		assertEquals("1.0", new Gson().fromJson((String) got.get(1).obj, ClientUpgradeInfoResponseData.class).client.version);

		got.clear();
		new MockupConnection(recorder(got), app.getAssets()).get("misc/no_such_file");
		waitFor(() -> got.size() == 2);
		assertEquals(0, got.get(0).what);
		assertEquals(1, got.get(1).what);
	}

	/**
	 * Registers a unique account and installs its token, logging out first so no session from an
	 * earlier test remains. The empty string is passed as the second token argument.
	 */
	private static StandIn.Account signedIn(String nick) {
		long n = System.nanoTime() % 1000000;
		StandIn.Account account = StandIn.register(nick + n, "u" + n + "@test.cn", "secret1");
		Utils.logOut(RuntimeEnvironment.getApplication());
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), account.token, "", account.uid);
		return account;
	}

	private static Handler recorder(final List<Message> got) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// The message is copied because the Looper recycles the original after
				// handleMessage returns, which would clear its what and obj.
				got.add(Message.obtain(msg));
			}
		};
	}

	/**
	 * Consumes the started-activity queue until an intent for cls appears, and throws
	 * AssertionError once the queue runs out.
	 */
	private Intent started(Class<?> cls) {
		for (Intent i = shadowOf(app).getNextStartedActivity(); i != null; i = shadowOf(app).getNextStartedActivity()) {
			if (i.getComponent().getClassName().equals(cls.getName())) return i;
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/**
	 * Twenty rounds of pumping with 50 ms sleeps, at least about one second, give asynchronous
	 * loads time to post their results.
	 */
	private static void idle() throws Exception {
		for (int i = 0; i < 20; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
	}

	/**
	 * The condition is checked before each sleep, so a condition that is already true returns at
	 * once. After 30 seconds assertTrue fails with "timed out"; each round sleeps 20 ms and then
	 * runs what the main looper has queued.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!done.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}
}
