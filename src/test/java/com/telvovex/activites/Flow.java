/*
 * Helpers for tests that walk through the app screen by screen. waitFor and idle pump the paused
 * main looper while background requests finish. next and back pass intents and results between
 * activities, settle drains the request executor, and signedIn creates a logged-in account.
 * sStartedBy links each activity built by next to the intent that started it, so back can deliver
 * the child's result with that intent. Entries are removed in back, so back must follow next for
 * the same child.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.telvovex.StandIn;
import com.telvovex.common.Utils;
import com.telvovex.http.ConnectionManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/** 测试用: 像应用那样一屏接一屏地走, 等后台请求的结果回到主线程 */
class Flow {
	private static final Map<Activity, Intent> sStartedBy = new HashMap<Activity, Intent>();

	/** 等到条件成立 (期间让主线程处理消息) */
	static void waitFor(Callable<Boolean> done) throws Exception {
		// Idles before every check, then polls every 20 ms and fails after 30 s.
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (done.call()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** 让主线程处理一会儿消息 (等一个不该发生的结果) */
	static void idle(long ms) throws Exception {
		// Runs for ms of wall-clock time, whatever the queue holds.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}

	/** 等应用发出的请求都回来、回调在主线程处理完: Robolectric 换测试时清空主线程的队列, 晚到的回调 (如关掉加载框) 会落进下一个测试 */
	static void settle() throws Exception {
		// Reads ConnectionManager's static executor by reflection. The outer loop repeats because
		// a callback run on the main thread may queue another request.
		final ThreadPoolExecutor requests = ReflectionHelpers.getStaticField(ConnectionManager.class, "executor");
		while (requests != null && (requests.getActiveCount() > 0 || !requests.getQueue().isEmpty())) {
			waitFor(() -> requests.getActiveCount() == 0 && requests.getQueue().isEmpty());
			ShadowLooper.idleMainLooper();
		}
	}

	/** 等 from 启动下一屏, 并把它打开 */
	static <T extends Activity> T next(final Activity from, Class<T> cls) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(from).peekNextStartedActivityForResult() != null;
			}
		});
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		// Also takes the plain started-activity entry, so a later getNextStartedActivity call does
		// not return this same intent.
		shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), started.intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, started.intent).setup().get();
		sStartedBy.put(activity, started.intent);
		return activity;
	}

	/** 等 child 结束, 把它的结果交回 from */
	static void back(Activity from, final Activity child) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child.isFinishing();
			}
		});
		// Hands back the result code and intent the child set, together with the intent it was
		// started with, which is removed from the map at this point.
		shadowOf(from).receiveResult(sStartedBy.remove(child), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
	}

	/** 替身服务器上注册一个新用户, 并像登录成功后那样保存凭证 */
	static StandIn.Account signedIn(String nick) {
		// The nanoTime modulo 1e6 gives a suffix of up to six digits, keeping the nickname and
		// email distinct between calls.
		long n = System.nanoTime() % 1000000;
		StandIn.Account account = StandIn.register(nick + n, "u" + n + "@test.cn", "secret1");
		Utils.logOut(RuntimeEnvironment.getApplication());
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), account.token, "", account.uid);
		return account;
	}
}
