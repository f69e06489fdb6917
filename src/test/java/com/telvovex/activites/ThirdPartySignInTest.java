/*
 * Robolectric tests of third-party OAuth sign-in from LoginMenuActivity. authorize takes the
 * WebView activity the menu started, fetches its authorization page through StandIn, picks a link
 * by its label and hands that link to the WebViewClient as if the page had navigated there. It
 * then returns the OAuth activity's result to the menu. A new account must then go through profile
 * and category setup, while an account that is already bound goes straight to MainActivity.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.telvovex.StandIn;
import com.telvovex.common.Utils;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartySignInTest {

	@Before
	public void setUp() {
		StandIn.online();
		// Each test starts logged out so that the menu's login path runs.
		Utils.logOut(RuntimeEnvironment.getApplication());
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/** 授权页上的链接 (文字为 label) */
	static String link(String page, String label) {
		// Matches an anchor whose text starts with label and captures its href. The label is
		// quoted so that spaces and other characters match literally.
		Matcher m = Pattern.compile("href=\"([^\"]+)\">" + Pattern.quote(label)).matcher(page);
		// The result of find is not checked, so a missing link makes group throw
		// IllegalStateException.
		m.find();
		// The href is HTML-escaped in the page, so &amp; is turned back into & to get the real
		// URL.
		return m.group(1).replace("&amp;", "&");
	}

	/** 在授权页上点 label 的链接: 授权页到回调地址时结束, 把回调地址交回 from */
	static void authorize(android.app.Activity from, String label) throws Exception {
		WebViewOAthActivity oauth = Flow.next(from, WebViewOAthActivity.class);
		WebView web = (WebView) oauth.findViewById(R.id.webviewoauth);
		String page = StandIn.page(shadowOf(web).getLastLoadedUrl());
		// Calling shouldOverrideUrlLoading with the link stands for the user clicking it.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link(page, label));
		Flow.back(from, oauth);
	}

	// 新用户用新浪微博登录: 授权 -> 回调 -> 完善资料 -> 选择类别 -> 主界面
	@Test
	public void newUserGoesThroughProfileAndCategories() throws Exception {
		final LoginMenuActivity menu = Robolectric.buildActivity(LoginMenuActivity.class).setup().get();
		menu.findViewById(R.id.logo_sinaWeiboLogin).performClick();
		authorize(menu, "授权新帐号");
		// The latest dialog right after authorization is the login progress dialog; it is kept to
		// check later that it closed.
		Dialog progress = ShadowDialog.getLatestDialog();

		UserProfileSettingActivity profile = Flow.next(menu, UserProfileSettingActivity.class);
		// 转到完善资料时, 登录的进度框已关闭
		assertFalse(progress.isShowing());
		// Only gender is set; everything else stays at its default.
		profile.findViewById(R.id.user_setting_gender_male).performClick();
		profile.findViewById(R.id.user_profile_save).performClick();
		UserCategoriesSettingActivity categories = Flow.next(profile, UserCategoriesSettingActivity.class);
		categories.findViewById(R.id.user_categoriesSetting_save).performClick();
		Flow.back(profile, categories);
		Flow.back(menu, profile);
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		// A new third-party account gets a default name with a trailing number; stripping trailing
		// digits leaves the fixed part to compare.
		assertEquals("新浪微博用户", StandIn.call(Utils.getUserAuthorization(menu), "user/get")
				.getAsJsonObject("data").get("name").getAsString().replaceAll("\\d+$", ""));
	}

	// 已绑定新浪微博且有密码的用户: 授权后直接进入主界面
	@Test
	public void knownUserGoesStraightToMain() throws Exception {
		// Time modulo 1000000 makes the account name unique, and the same n is used to find this
		// account's authorization link.
		long n = System.nanoTime() % 1000000;
		StandIn.Account known = StandIn.register("微博老友" + n, "wb" + n + "@test.cn", "secret1");
		// Binds the account on the server: the new-account link from the bind page is passed to
		// oauth/callback, which ties a third-party identity to this account.
		String bind = StandIn.call(known.token, "oauth/bind", "third_party", "1").getAsJsonObject("data")
				.get("authorize_url").getAsString();
		StandIn.call(known.token, "oauth/callback", "callback_url", link(StandIn.page(bind), "授权新帐号"));

		final LoginMenuActivity menu = Robolectric.buildActivity(LoginMenuActivity.class).setup().get();
		menu.findViewById(R.id.logo_sinaWeiboLogin).performClick();
		// The authorization page now offers a link labelled with the bound account's name, and
		// that link is chosen here.
		authorize(menu, "以 微博老友" + n + " 的帐号授权");
		// The menu finishes once the login has succeeded, and the test waits for that.
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return menu.isFinishing();
			}
		});
		assertEquals(MainActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		assertEquals(menu.getString(R.string.loginSuccess), ShadowToast.getTextOfLatestToast());
		// The stored uid matches the bound account, so the login resolved to it and not to a new
		// account.
		assertEquals(String.valueOf(known.uid), Utils.getUserUID(menu));
	}
}
