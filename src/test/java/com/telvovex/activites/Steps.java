package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.telvovex.StandIn;
import com.telvovex.common.Utils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 测试用: 等后台请求回到主线程, 打开下一屏, 摆好列表, 以某个用户登录 */
class Steps {
	/** 等到条件成立; 其间主线程的时钟每次走 50ms, 延后的消息也会执行 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		ShadowLooper.idleMainLooper();
		while (!done.call()) {
			assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
	}

	/** 等列表里 (不算表头) 有 n 行 */
	static void waitForRows(final ListView list, final int n) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	/** 列表第 position 行 (不算表头) 的视图 */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** from 刚启动的下一屏, 像系统那样把它打开 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static void signIn(StandIn.Account account) {
		Utils.logOut(RuntimeEnvironment.getApplication());
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), account.token, "", account.uid);
	}

	static StandIn.Account register(String nick) {
		long n = System.nanoTime() % 10000000;
		return StandIn.register(nick + n, "u" + n + "@test.cn", "secret1");
	}

	/** 另一个用户回答 (1 赞成, 2 反对) 并评论, 返回 aid */
	static long answer(StandIn.Account who, long qid, int vote, String comment) {
		return StandIn.call(who.token, "answer/add", "qid", String.valueOf(qid), "vote_action", String.valueOf(vote),
				"comment", comment).getAsJsonObject("data").get("aid").getAsLong();
	}
}
