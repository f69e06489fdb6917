/*
 * Static helpers shared by the activity tests: they create and sign in accounts, post answers
 * through StandIn, wait for a list's data-row count, fetch a laid-out row view, and force one
 * load-more request to fail. row and waitForRows both leave header rows out of their counts, so
 * callers index data rows from 0.
 */
package com.telvovex.activites;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.StandIn;
import com.telvovex.common.Utils;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** 测试用 (Flow 之外): 注册和登录已有的用户, 另一个用户回答, 等列表的行, 摆好列表取一行 */
class Steps {
	/** 等列表里 (不算表头) 有 n 行 */
	static void waitForRows(final ListView list, final int n) throws Exception {
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Takes the adapter count minus header and footer views and waits until it is
				// exactly n, so too many rows keep it waiting too.
				return list.getAdapter() != null
						&& list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == n;
			}
		});
	}

	/** 列表第 position 行 (不算表头) 的视图 */
	static View row(ListView list, int position) {
		// Measures and lays out at 480x4000 so the ListView creates child views for its visible
		// rows; without a layout, getChildAt finds no child.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Child views exist only for visible positions, so the index is shifted by the first
		// visible one. For example, with one header, position 10 and first visible 0, this gives
		// child 11.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** 凭证失效时点列表底部第 n 行的"加载更多" (请求失败), 等底部回到"加载更多", 再换回凭证 */
	static void loadMoreFails(ListView list, int n, StandIn.Account account) throws Exception {
		// Stores a token the server rejects, keeping the real uid, so the next page request fails.
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), "bad-token", "", account.uid);
		final TextView footer = (TextView) row(list, n).findViewById(R.id.loading_text);
		row(list, n).performClick();
		// The footer text returning to its load-more label marks the failure as handled.
		Flow.waitFor(() -> "加载更多".equals(footer.getText().toString()));
		// Restores the real token so that the retry succeeds.
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), account.token, "", account.uid);
	}

	static void signIn(StandIn.Account account) {
		// Logs out first and then saves the token, as a login would.
		Utils.logOut(RuntimeEnvironment.getApplication());
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), account.token, "", account.uid);
	}

	static StandIn.Account register(String nick) {
		// Nanosecond time modulo 10000000 keeps nicknames and emails distinct between calls.
		long n = System.nanoTime() % 10000000;
		return StandIn.register(nick + n, "u" + n + "@test.cn", "secret1");
	}

	/** 另一个用户回答 (1 赞成, 2 反对) 并评论, 返回 aid */
	static long answer(StandIn.Account who, long qid, int vote, String comment) {
		// Reads data.aid from the answer/add reply.
		return StandIn.call(who.token, "answer/add", "qid", String.valueOf(qid), "vote_action", String.valueOf(vote),
				"comment", comment).getAsJsonObject("data").get("aid").getAsLong();
	}
}
