/*
 * Robolectric tests of email registration started from LoginMenuActivity: the full chain of
 * register, profile and categories back to main, the terms link, and refusing an empty email.
 * setUp opens the menu, clicks its register entry and keeps both activities in fields, so every
 * test starts on UserRegisterActivity. fill types the three fields and submits them. The main path
 * is checked twice: through the activities each step starts and finishes, and through the account
 * data StandIn returns afterwards.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.common.Utils;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
	/**
	 * The menu is kept because the test sends results back to it and checks that it started
	 * MainActivity and is finishing.
	 */
	private LoginMenuActivity mMenu;
	private UserRegisterActivity mRegister;

	@Before
	public void setUp() throws Exception {
		StandIn.online();
		mMenu = Robolectric.buildActivity(LoginMenuActivity.class).setup().get();
		mMenu.findViewById(R.id.logo_registerView).performClick();
		mRegister = Flow.next(mMenu, UserRegisterActivity.class);
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/**
	 * Types nickname, email and password exactly as given, empty strings included, and then taps
	 * the register button.
	 */
	private void fill(String nick, String email, String password) {
		((EditText) mRegister.findViewById(R.id.register_nickName)).setText(nick);
		((EditText) mRegister.findViewById(R.id.register_email)).setText(email);
		((EditText) mRegister.findViewById(R.id.register_password)).setText(password);
		mRegister.findViewById(R.id.user_register).performClick();
	}

	// 注册 -> 完善资料 (下一步) -> 选择类别 -> 结果一路传回 -> 主界面
	@Test
	public void registerThenProfileThenCategoriesThenMain() throws Exception {
		String nick = "新人" + System.nanoTime() % 1000000;
		fill(nick, nick.substring(2) + "@new.cn", "secret1");

		final UserProfileSettingActivity profile = Flow.next(mRegister, UserProfileSettingActivity.class);
		final Button save = (Button) profile.findViewById(R.id.user_profile_save);
		// Waits until the save button's label becomes the next-step string before the form is
		// used.
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return save.getText().toString().equals(profile.getString(R.string.next_step));
			}
		});
		// Opens the gender choice and picks the female option. That choice is checked below as
		// gender 0.
		profile.findViewById(R.id.user_profile_genderText).performClick();
		profile.findViewById(R.id.user_setting_gender_frmael).performClick();
		((EditText) profile.findViewById(R.id.user_setting_sign)).setText("你好");
		save.performClick();

		final UserCategoriesSettingActivity categories = Flow.next(profile, UserCategoriesSettingActivity.class);
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getListAdapter() != null;
			}
		});
		// Reads the token that the registration saved, so the test can query the new account
		// directly.
		String token = Utils.getUserAuthorization(RuntimeEnvironment.getApplication());
		// The category selection before the change, kept for comparison with the selection after
		// it.
		JsonArray before = StandIn.call(token, "category/get").getAsJsonObject("data").getAsJsonArray("categories");
		ListView list = categories.getListView();
		// Lays the list out tall enough that its row views exist; child 0 is the select-all row.
		list.layout(0, 0, 480, 4000);
		// 第一行是"选择全部", 第二行是第一个类别: 改变它
		CheckBox first = (CheckBox) list.getChildAt(1).findViewById(R.id.category_item_checkBox);
		// Toggles the first real category and remembers its name for the server check below.
		first.performClick();
		String firstName = first.getText().toString();
		categories.findViewById(R.id.user_categoriesSetting_save).performClick();
		// Results travel back one step at a time, from categories to profile, from profile to
		// register and from register to menu, and each step goes through Flow.back.
		Flow.back(profile, categories);
		Flow.back(mRegister, profile);
		Flow.back(mMenu, mRegister);
		// The menu, not the register screen, is the one that starts MainActivity and finishes
		// itself.
		assertEquals(MainActivity.class.getName(), shadowOf(mMenu).getNextStartedActivity().getComponent().getClassName());
		assertTrue(mMenu.isFinishing());

		JsonObject me = StandIn.call(token, "user/get").getAsJsonObject("data");
		assertEquals(nick, me.get("name").getAsString());
		assertEquals(0, me.get("gender").getAsInt());
		assertEquals("你好", me.get("bio").getAsString());
		JsonArray after = StandIn.call(token, "category/get").getAsJsonObject("data").getAsJsonArray("categories");
		// Only the toggled category may differ: its selected value after must equal its value
		// before XOR being the toggled one. For example, a category named firstName that was
		// unselected must now be selected. This assumes both lists come back in the same order.
		for (int i = 0; i < after.size(); i++) {
			JsonObject was = before.get(i).getAsJsonObject(), now = after.get(i).getAsJsonObject();
			assertEquals(was.get("selected").getAsBoolean() ^ now.get("name").getAsString().equals(firstName),
					now.get("selected").getAsBoolean());
		}
	}

	// 注册页条款文字中的链接打开服务条款页
	@Test
	public void termsLinkShowsTermsPage() throws Exception {
		TextView term = (TextView) mRegister.findViewById(R.id.register_term);
		// Takes the first clickable span in the terms text and calls its onClick directly, as a
		// tap on the link would.
		ClickableSpan[] links = ((Spanned) term.getText()).getSpans(0, term.getText().length(), ClickableSpan.class);
		links[0].onClick(term);
		TermViewActivity terms = Flow.next(mRegister, TermViewActivity.class);
		String url = shadowOf((WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl();
		// Fetches the URL that the WebView loaded through StandIn.page and checks the page
		// content.
		assertTrue(StandIn.page(url).contains("用户协议"));
	}

	// 邮箱为空: 提示, 不发请求
	@Test
	public void emptyEmailIsRefusedWithItsMessage() throws Exception {
		fill("某人", "", "secret1");
		// Gives a possible request time to run before the checks that nothing happened.
		Flow.idle(300);
		assertEquals(mRegister.getString(R.string.email_bank), ShadowToast.getTextOfLatestToast());
		// No started activity and no login state mean that no registration went through.
		assertNull(shadowOf(mRegister).peekNextStartedActivity());
		assertFalse(Utils.hasLoggedIn(RuntimeEnvironment.getApplication()));
	}
}
