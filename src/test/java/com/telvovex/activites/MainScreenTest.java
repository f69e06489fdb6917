/*
 * Tests the MainActivity tab host: bottom-bar switching and tab styling, badges loaded from the
 * server, the help screen and vote-tab overlay shown once, the home buttons, and the exit
 * confirmation. setUp logs out first. Each test registers fresh users with user(), and start()
 * saves a token as a login would and builds MainActivity. Asynchronous loads are awaited by
 * running the main looper and sleeping in await; idle always waits the full time.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.StandIn;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.Utils;

import java.security.Permission;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Static, so the counter keeps rising across test instances in one JVM and, with nanoTime,
	 * keeps usernames distinct.
	 */
	private static int sUsers;
	private Application mApp;

	@Before
	public void setUp() {
		StandIn.online();
		mApp = RuntimeEnvironment.getApplication();
		Utils.logOut(mApp);
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	// 五个标签: 首页默认选中, 点底栏切换标签页, 选中格换按下图标和白字, 上一个换回普通图标和灰字; 通知服务被启动
	@Test
	public void bottomBarSwitchesTabsAndSwapsIconAndLabel() throws Exception {
		MainActivity main = start(user());
		// Starting MainActivity also starts NotificationService.
		assertEquals(NotificationService.class.getName(), shadowOf(mApp).getNextStartedService().getComponent().getClassName());
		assertTrue(main.getCurrentActivity() instanceof MainHomeActivity);
		// Home is selected by default, with its pressed icon and a white label.
		assertTab(main, R.id.main_homeTab, R.id.main_hometab_text, R.drawable.icon_home_press_2x, Color.WHITE);

		// Each row holds: tab cell id, label id, pressed icon, normal icon. The last row returns
		// to home, so the me tab is also checked while being deselected.
		int[][] tabs = { { R.id.main_askTab, R.id.main_asktab_text, R.drawable.icon_anw_press_2x, R.drawable.icon_anw_2x },
				{ R.id.main_voteTab, R.id.main_votetab_text, R.drawable.icon_ser_press_2x, R.drawable.icon_ser_2x },
				{ R.id.main_resultTab, R.id.main_resulttab_text, R.drawable.icon_results_press_2x, R.drawable.icon_results_2x },
				{ R.id.main_meTab, R.id.main_metab_text, R.drawable.icon_my_press_2x, R.drawable.icon_my_2x },
				{ R.id.main_homeTab, R.id.main_hometab_text, R.drawable.icon_home_press_2x, R.drawable.icon_home_2x } };
		Class<?>[] screens = { MainAskActivity.class, MainVoteActivity.class, MainResultsActivity.class, MainMeActivity.class,
				MainHomeActivity.class };
		// Holds the tab expected to be deselected: cell, label and normal icon. Trace: at i=0 ask
		// becomes pressed and white, home must show its normal icon and #cccccc, and then previous
		// becomes ask.
		int[] previous = { R.id.main_homeTab, R.id.main_hometab_text, R.drawable.icon_home_2x };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i][0]).performClick();
			idle();
			assertSame(screens[i], main.getCurrentActivity().getClass());
			assertTab(main, tabs[i][0], tabs[i][1], tabs[i][2], Color.WHITE);
			assertTab(main, previous[0], previous[1], previous[2], Color.parseColor("#cccccc"));
			previous = new int[] { tabs[i][0], tabs[i][1], tabs[i][3] };
		}
	}

	// 角标: 好友问我的问题数在"投票"上, 好友请求数在"我"上 (经 LoginUserInfo 从服务器取)
	@Test
	public void voteAndMeBadgesShowFriendQuestionsAndRequests() throws Exception {
		StandIn.Account me = user(), friend = user(), stranger = user();
		StandIn.call(friend.token, "friend/add", "friend_uids", String.valueOf(me.uid));
		StandIn.call(me.token, "friend/accept", "friend_uids", String.valueOf(friend.uid));
		// The friend asks a question directed at me, which the vote badge counts; the stranger's
		// request stays unaccepted, which the me badge counts.
		StandIn.ask(friend.token, "哪件好看?", 1, "ask_public", "0", "friend_uids", String.valueOf(me.uid));
		StandIn.call(stranger.token, "friend/add", "friend_uids", String.valueOf(me.uid));
		MainActivity main = start(me);
		View voteBadge = main.findViewById(R.id.main_btn_voteNotificationLayout);
		View meBadge = main.findViewById(R.id.main_meNotificationLayout);
		// Both badges are expected to be hidden right after start and to appear only after their
		// tab is selected and the load returns.
		assertFalse(voteBadge.isShown() || meBadge.isShown());

		main.findViewById(R.id.main_voteTab).performClick();
		await(voteBadge::isShown);
		assertEquals("1", text(main, R.id.main_btn_voteNotificationIcon));
		main.findViewById(R.id.main_meTab).performClick();
		await(meBadge::isShown);
		assertEquals("1", text(main, R.id.main_btn_meNotificationIcon));
	}

	// 帮助: 每个版本第一次启动打开 HelpActivity (翻页换圆点, 翻过最后一页就关闭), 再启动不打开;
	// 首页的帮助按钮再打开它; 第一次进投票页盖上 help_answer_view 提示, 点一下关掉, 以后不再出现
	@Test
	public void helpOnFirstStartHelpButtonAndFirstVoteVisit() throws Exception {
		StandIn.Account me = user();
		start(me);
		// The first start for this version records an intent for HelpActivity; it is built
		// separately because Robolectric records started intents rather than launching them.
		assertEquals(HelpActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
		LinearLayout dots = help.findViewById(R.id.help_spotLayout);
		ViewPager pager = help.findViewById(R.id.help_viewpager);
		pager.setCurrentItem(1);
		// On page 1, dot 1 uses the white spot and dot 0 the black one.
		assertTrue(same(dots.getChildAt(1), R.drawable.help_white_spot_2x) && same(dots.getChildAt(0), R.drawable.help_black_spot_2x));
		pager.setCurrentItem(4);
		assertFalse(help.isFinishing());
		// Page 4 leaves the help screen open; moving to page 5 finishes it.
		pager.setCurrentItem(5);
		assertTrue(help.isFinishing());

		// Drains all recorded intents so that the assertNull below sees only what the second start
		// records.
		while (shadowOf(mApp).getNextStartedActivity() != null) {
		}
		MainActivity main = start(me);
		// A second start for the same version does not open help.
		assertNull(shadowOf(mApp).getNextStartedActivity());
		main.getCurrentActivity().findViewById(R.id.home_helpView).performClick();
		assertEquals(HelpActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());

		main.findViewById(R.id.main_voteTab).performClick();
		View overlay = main.findViewById(R.id.fr_help_answer_v);
		// The overlay covers the vote tab on its first visit, a click hides it, and it does not
		// return on a later visit.
		assertTrue(overlay.isShown());
		overlay.performClick();
		assertFalse(overlay.isShown());
		main.findViewById(R.id.main_homeTab).performClick();
		main.findViewById(R.id.main_voteTab).performClick();
		assertFalse(main.findViewById(R.id.fr_help_answer_v).isShown());
	}

	// 首页: "开始提问"/"开始投票"切换父窗口的标签, "活动"打开活动网页, 显示版本号
	@Test
	public void homeButtonsSwitchTabsOpenEventsAndShowVersion() throws Exception {
		MainActivity main = start(user());
		Activity home = main.getCurrentActivity();
		// The version label starts with "版本号:1.0".
		assertTrue(text(home, R.id.home_version_name).startsWith("版本号:1.0"));
		// home_ask and home_vote switch the parent's tab rather than starting a new activity.
		home.findViewById(R.id.home_ask).performClick();
		idle();
		assertTrue(main.getCurrentActivity() instanceof MainAskActivity);
		main.findViewById(R.id.main_homeTab).performClick();
		home.findViewById(R.id.home_vote).performClick();
		idle();
		assertTrue(main.getCurrentActivity() instanceof MainVoteActivity);

		// Drains earlier intents so the next one read is the events screen.
		while (shadowOf(mApp).getNextStartedActivity() != null) {
		}
		home.findViewById(R.id.home_eventbtn).performClick();
		Intent events = shadowOf(mApp).getNextStartedActivity();
		assertEquals(EventWebViewActivity.class.getName(), events.getComponent().getClassName());
		// The events screen receives its page address in the GO_TO_WEB_URL extra.
		assertEquals("http://events.example/mobile/list", events.getStringExtra("GO_TO_WEB_URL"));
	}

	// 返回键: 先问是否退出, 确定后停掉通知服务并关闭主界面
	@Test
	public void backAsksAndLeavingStopsNotificationService() throws Exception {
		MainActivity main = start(user());
		// Back is sent to the current child activity, which then shows the exit dialog.
		main.getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.exit_app_message), shadowOf(dialog).getMessage().toString());
		// No service is stopped before the exit is confirmed.
		assertNull(shadowOf(mApp).getNextStoppedService());
		SecurityManager saved = System.getSecurityManager();
		// While the button is clicked, any System.exit call throws SecurityException instead of
		// ending the test JVM; checkPermission allows everything else, and the finally block
		// restores the previous manager.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Runs work posted to the main looper by the click before the stopped service is
			// checked.
			ShadowLooper.idleMainLooper();
		} finally {
			System.setSecurityManager(saved);
		}
		assertEquals(NotificationService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	private StandIn.Account user() {
		// Produces names such as "main4_3_<nanoTime>", which are also used as the email prefix.
		String name = "main4_" + (++sUsers) + "_" + System.nanoTime();
		return StandIn.register(name, name + "@example.com", "secret1");
	}

	/** 像登录后那样: 存下 token, 启动 MainActivity */
	private MainActivity start(StandIn.Account account) throws Exception {
		Utils.saveAccessToken(mApp, account.token, "", account.uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lets the initial server loads run; idle always takes about 3 s.
		idle();
		return main;
	}

	private static void assertTab(Activity main, int cell, int label, int icon, int color) {
		assertTrue(same(main.findViewById(cell), icon));
		assertEquals(color, ((TextView) main.findViewById(label)).getCurrentTextColor());
	}

	private static boolean same(View view, int drawable) {
		// Drawables inflated from the same resource share a ConstantState, so identity shows
		// whether the view's background came from that resource.
		return view.getBackground().getConstantState() == view.getResources().getDrawable(drawable, null).getConstantState();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle() throws InterruptedException {
		// The condition is never true, so await runs all 60 rounds of looper processing and
		// sleeping.
		await(() -> false);
	}

	/** 等后台请求回来 (最多约 3 秒) */
	private static void await(BooleanSupplier done) throws InterruptedException {
		// At most 60 rounds of 50 ms, about 3 s; it returns silently on timeout, so a later
		// assertion is what reports a load that never arrived.
		for (int i = 0; i < 60; i++) {
			ShadowLooper.idleMainLooper();
			if (done.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
	}
}
