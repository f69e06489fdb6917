/*
 * Tests the account login path and logout against the server reached through StandIn. openLogin
 * goes from LoginMenuActivity to UserLoginActivity with Flow.next, fills in the credentials and
 * presses login. Each test then follows the outcome: the result returned to the menu and the
 * stored uid and user data, a server error toast, or the confirmed logout from the home tab. Flow
 * helpers take care of waiting, of handing results back, and of preparing a signed-in user.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;

import com.telvovex.StandIn;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.entity.LoginUserInfo;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInTest {

	@Before
	public void setUp() {
		StandIn.online();
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/**
	 * Presses login and returns at once without waiting, so each caller decides what to wait for:
	 * success via Flow.back, or an error toast.
	 */
	private UserLoginActivity openLogin(LoginMenuActivity menu, String account, String password) throws Exception {
		menu.findViewById(R.id.logo_loginView).performClick();
		UserLoginActivity login = Flow.next(menu, UserLoginActivity.class);
		((EditText) login.findViewById(R.id.login_email)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.user_login_loginView).performClick();
		return login;
	}

	// 帐号密码登录: 保存凭证, 之后的请求带上它; 进入主界面
	@Test
	public void logInWithAccountAndPasswordOpensMain() throws Exception {
		long n = System.nanoTime() % 1000000;
		StandIn.Account account = StandIn.register("老用户" + n, "old" + n + "@test.cn", "secret1");
		// Starts the test from a logged-out app so that the saved uid checked below comes from
		// this login.
		Utils.logOut(RuntimeEnvironment.getApplication());
		LoginMenuActivity menu = Robolectric.buildActivity(LoginMenuActivity.class).setup().get();
		UserLoginActivity login = openLogin(menu, "old" + n + "@test.cn", "secret1");
		// Flow.back returns the login screen's result to the menu, after which the menu is
		// expected to start MainActivity.
		Flow.back(menu, login);
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(String.valueOf(account.uid), Utils.getUserUID(RuntimeEnvironment.getApplication()));

		// A one-element array lets the anonymous Handler pass its result out, because captured
		// locals must be effectively final.
		final UserInfoData[] me = new UserInfoData[1];
		LoginUserInfo.getInstance().getCurrentUserData(menu, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				me[0] = (UserInfoData) msg.obj;
			}
		});
		// Polls until the handler has delivered the user data, then checks that the name matches
		// the registered one.
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return me[0] != null;
			}
		});
		assertEquals("老用户" + n, me[0].name);
	}

	// 密码错误: 显示服务器的提示, 留在登录页
	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		long n = System.nanoTime() % 1000000;
		StandIn.register("某用户" + n, "some" + n + "@test.cn", "secret1");
		Utils.logOut(RuntimeEnvironment.getApplication());
		LoginMenuActivity menu = Robolectric.buildActivity(LoginMenuActivity.class).setup().get();
		final UserLoginActivity login = openLogin(menu, "some" + n + "@test.cn", "wrong-one");
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The server's wrong-password message is shown as a toast.
				return "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// On failure the login screen stays open and no login is stored.
		assertFalse(login.isFinishing());
		assertFalse(Utils.hasLoggedIn(login));
	}

	// 首页注销: 确认后清除凭证, 停止通知服务, 回到登录菜单
	@Test
	public void logOutFromHomeReturnsToLoginMenu() throws Exception {
		Flow.signedIn("要走的人");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MainHomeActivity home = (MainHomeActivity) main.getCurrentActivity();
		// Clears the intents recorded while MainActivity started, so the check after logout sees
		// only the activity that logout started.
		shadowOf((Activity) main).clearNextStartedActivities();
		home.findViewById(R.id.home_logout).performClick();
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.logout_message), shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Gives the confirmed logout time to run before the stored credentials and service are
		// checked.
		Flow.idle(100);

		assertFalse(Utils.hasLoggedIn(main));
		// Services stopped from any context are recorded on the application's shadow.
		Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
		assertEquals(NotificationService.class.getName(), stopped.getComponent().getClassName());
		assertEquals(LoginMenuActivity.class.getName(), shadowOf((Activity) main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}
}
