/*
 * Robolectric tests for the friend screens that check both the screen and the server. Each test
 * creates users through TestApp and sets up friend relations on the server with StandIn calls made
 * under each user's own token. It then builds FriendsTabActivity or SearchFriendsActivity, clicks
 * views, and polls with TestApp.waitFor, because lists and toasts arrive asynchronously. Server
 * state is checked afterwards through the friend/status endpoint. The row helper finds a list
 * entry by its displayed name so a test can click it.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.StandIn;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {

	@After
	public void tearDown() throws Exception {
		// Runs after every test, failed ones included, so whatever Flow.settle finishes is done
		// before the next test starts.
		Flow.settle();
	}

	/** 列表里名字为 name 的一行 (点击区域) */
	private static View row(ListView list, String name) {
		// Makes the ListView create its child rows from the adapter; without this, getChildCount
		// and getChildAt may not reflect the adapter's contents.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView n = (TextView) list.getChildAt(i).findViewById(R.id.friend_item_userName);
			// Matches the full text of friend_item_userName and returns that row's
			// friend_item_parentView, the view that takes the click; rows without a name view are
			// skipped.
			if (n != null && n.getText().toString().equals(name)) return list.getChildAt(i).findViewById(R.id.friend_item_parentView);
		}
		// An unmatched name becomes an assertion failure that names the missing row, not a null
		// pointer later on.
		throw new AssertionError("no row " + name);
	}

	private static int status(StandIn.Account me, StandIn.Account other) {
		// Reads data.status from friend/status, asked with me's token about other's uid; the tests
		// expect 1 once a request is accepted and 0 after a reject or delete.
		return StandIn.call(me.token, "friend/status", "uid", String.valueOf(other.uid)).getAsJsonObject("data").get("status").getAsInt();
	}

	// 好友请求: 列出来 (标签上有新请求数), 接受选中的一个, 拒绝另一个
	@Test
	public void acceptAndRejectRequests() throws Exception {
		// Only a is logged into the app; b and c exist only on the server and act through their
		// own tokens.
		StandIn.Account a = TestApp.login(TestApp.newUser("甲"));
		StandIn.Account b = TestApp.newUser("乙"), c = TestApp.newUser("丙");
		// Names are read back from user/get so that row() matches the exact text the list
		// displays.
		String bName = StandIn.call(b.token, "user/get").getAsJsonObject("data").get("name").getAsString();
		String cName = StandIn.call(c.token, "user/get").getAsJsonObject("data").get("name").getAsString();
		// Both b and c send a request to a, so a starts with two pending requests.
		StandIn.post(b.token, "friend/add", "friend_uids", String.valueOf(a.uid));
		StandIn.post(c.token, "friend/add", "friend_uids", String.valueOf(a.uid));

		// The CommitFriends extra makes the tab host open on the requests page, which the cast on
		// the next line relies on; without it, the current page is AllFriendsActivity, as in
		// listRefreshAndDeleteFriends.
		final FriendsTabActivity tabs = Robolectric.buildActivity(FriendsTabActivity.class,
				new Intent().putExtra("CommitFriends", true)).setup().get();
		final FriendsRequestActivity requests = (FriendsRequestActivity) tabs.getCurrentActivity();
		// The badge is only checked after the asynchronous load has filled the list.
		TestApp.waitFor(() -> requests.getListAdapter().getCount() == 2);
		assertEquals("2", tabs.mNewRequestCountView.getText().toString());

		row(requests.getListView(), bName).performClick();
		// Outside delete mode this bottom button accepts the selected request; the expected toast
		// is the friend-added message and the server status becomes 1.
		requests.findViewById(R.id.friends_request_bottomDelete).performClick();
		TestApp.waitFor(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, status(a, b));
		// Accepting lowers the badge from 2 to 1.
		assertEquals("1", tabs.mNewRequestCountView.getText().toString());
		assertEquals(1, requests.getListAdapter().getCount()); // 接受的那行离开列表

		// The tab host's delete toggle switches the page into delete mode, so the same bottom
		// button now rejects, after a confirmation dialog.
		tabs.findViewById(R.id.delete_friendsLayout).performClick();
		row(requests.getListView(), cName).performClick();
		requests.findViewById(R.id.friends_request_bottomDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> "已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, status(a, c));
		// Once no requests are left, the empty-state layout is shown.
		assertEquals(View.VISIBLE, requests.findViewById(R.id.friends_notFirendsRequestLayout).getVisibility());
	}

	// 注销后换一个用户登录: 好友请求页要取新用户的请求, 不能沿用上一个用户已取过的 (空) 结果
	@Test
	public void requestsOfTheNextUserAfterLogout() throws Exception {
		TestApp.login(TestApp.newUser("壬"));
		final FriendsTabActivity first = Robolectric.buildActivity(FriendsTabActivity.class,
				new Intent().putExtra("CommitFriends", true)).setup().get();
		// The first user has no requests, so the empty layout appears; this empty result must not
		// be reused for the next user.
		TestApp.waitFor(() -> first.getCurrentActivity().findViewById(R.id.friends_notFirendsRequestLayout).getVisibility() == View.VISIBLE);

		StandIn.Account next = TestApp.login(TestApp.newUser("癸"));
		// A third user sends a request to the new user only.
		StandIn.post(TestApp.newUser("子").token, "friend/add", "friend_uids", String.valueOf(next.uid));
		final FriendsTabActivity tabs = Robolectric.buildActivity(FriendsTabActivity.class,
				new Intent().putExtra("CommitFriends", true)).setup().get();
		final FriendsRequestActivity requests = (FriendsRequestActivity) tabs.getCurrentActivity();
		// A count of 1 shows that the page fetched the new user's requests rather than keeping the
		// first user's empty result.
		TestApp.waitFor(() -> requests.getListAdapter().getCount() == 1);
	}

	// 取好友请求失败 (会话已失效): 不留空白页, 显示"没有好友请求"
	@Test
	public void failedLoadShowsTheEmptyLayout() throws Exception {
		StandIn.Account a = TestApp.login(TestApp.newUser("丑"));
		// Logging out and then saving the token "expired" for a's uid gives the app a session the
		// server rejects, so the request load fails.
		Utils.logOut(RuntimeEnvironment.getApplication());
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), "expired", "", a.uid);
		final FriendsTabActivity tabs = Robolectric.buildActivity(FriendsTabActivity.class,
				new Intent().putExtra("CommitFriends", true)).setup().get();
		TestApp.waitFor(() -> tabs.getCurrentActivity().findViewById(R.id.friends_notFirendsRequestLayout).getVisibility() == View.VISIBLE);
	}

	// 好友列表: 列出好友, 刷新后有新加的好友; 删除模式下选中一个删除
	@Test
	public void listRefreshAndDeleteFriends() throws Exception {
		StandIn.Account a = TestApp.login(TestApp.newUser("丁"));
		StandIn.Account b = TestApp.newUser("戊"), c = TestApp.newUser("己");
		String bName = StandIn.call(b.token, "user/get").getAsJsonObject("data").get("name").getAsString();
		StandIn.post(b.token, "friend/add", "friend_uids", String.valueOf(a.uid));
		// a accepts b, so the friend list starts with exactly one entry.
		StandIn.call(a.token, "friend/accept", "friend_uids", String.valueOf(b.uid));

		// Without the CommitFriends extra the tab host opens on AllFriendsActivity.
		final FriendsTabActivity tabs = Robolectric.buildActivity(FriendsTabActivity.class).setup().get();
		final AllFriendsActivity friends = (AllFriendsActivity) tabs.getCurrentActivity();
		TestApp.waitFor(() -> friends.getListAdapter().getCount() == 1);
		// c becomes a friend after the first load, so it appears only once friendTab_refresh
		// reloads the list.
		StandIn.post(c.token, "friend/add", "friend_uids", String.valueOf(a.uid));
		StandIn.call(a.token, "friend/accept", "friend_uids", String.valueOf(c.uid));
		tabs.findViewById(R.id.friendTab_refresh).performClick();
		TestApp.waitFor(() -> friends.getListAdapter().getCount() == 2);
		assertEquals("共有2位好友", ((TextView) friends.findViewById(R.id.friends_totalCount)).getText().toString());

		// Delete mode makes a row click select the row for removal, and friends_bottomDelete
		// removes it after the dialog is confirmed.
		tabs.findViewById(R.id.delete_friendsLayout).performClick();
		row(friends.getListView(), bName).performClick();
		friends.findViewById(R.id.friends_bottomDelete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> friends.getListAdapter().getCount() == 1);
		assertEquals(0, status(a, b));
		// Only the selected friend is removed; c stays a friend.
		assertEquals(1, status(a, c));
		// Delete mode is switched off once the deletion has finished.
		assertFalse(friends.isDeleteMode);
	}

	// 找好友: user/search 按昵称找到别人, 点一行打开 TA 的资料; 空的查询只提示
	@Test
	public void searchUsers() throws Exception {
		TestApp.login(TestApp.newUser("庚"));
		StandIn.Account b = TestApp.newUser("辛");
		String bName = StandIn.call(b.token, "user/get").getAsJsonObject("data").get("name").getAsString();
		final SearchFriendsActivity search = Robolectric.buildActivity(SearchFriendsActivity.class).setup().get();
		// An empty query only shows the hint toast and starts no search, so the list stays empty.
		search.findViewById(R.id.search_friendsbutton).performClick();
		assertEquals(search.getString(R.string.search_frends_hint), ShadowToast.getTextOfLatestToast());
		assertEquals(0, search.getListAdapter().getCount());

		((TextView) search.findViewById(R.id.search_user_inputEdit)).setText(bName);
		search.findViewById(R.id.search_friendsbutton).performClick();
		TestApp.waitFor(() -> search.getListAdapter().getCount() == 1);
		row(search.getListView(), bName).performClick();
		// Clicking a result starts MainMeActivity with a UserInfoData under "DATA" that carries
		// the found user's uid.
		Intent profile = shadowOf(search).getNextStartedActivity();
		assertEquals(MainMeActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(b.uid, ((UserInfoData) profile.getSerializableExtra("DATA")).uid);
		// The search input is cleared after a result is opened.
		assertTrue(((TextView) search.findViewById(R.id.search_user_inputEdit)).getText().length() == 0);
	}
}
