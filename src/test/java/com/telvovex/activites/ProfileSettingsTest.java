/*
 * Drives the profile, notification and category settings screens for a fresh account that setUp
 * signs in through Flow.signedIn. Tests press views by id and wait for asynchronous loads with
 * Flow.waitFor. They then confirm the outcome by reading the user back from the server with
 * StandIn.call. The loaded and pick helpers make sure data has arrived before any view is touched.
 * The binding helper reports a third-party account's server-side status.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.entity.LoginUserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsTest {
	/**
	 * A new account is created for every test, so server-side edits never carry over between
	 * tests.
	 */
	private StandIn.Account mAccount;

	@Before
	public void setUp() {
		StandIn.online();
		mAccount = Flow.signedIn("资料");
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/** 资料页读完当前用户 (昵称已填入) */
	private static void loaded(final UserProfileSettingActivity profile) throws Exception {
		// Both fields must be non-empty, so the wait ends only after the user's data has been
		// applied to the screen, binding label included.
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) profile.findViewById(R.id.user_setting_nickName)).length() > 0
						&& ((TextView) profile.findViewById(R.id.setting_sinaIsBinding)).length() > 0;
			}
		});
	}

	/** 点省份或城市, 在列表里选第 row 行 */
	private static CheckBox pick(final UserProfileSettingActivity profile, int field, int row) throws Exception {
		// Clicking the province or city field opens the shared location list, whose items load
		// asynchronously.
		profile.findViewById(field).performClick();
		final ListView list = (ListView) profile.findViewById(R.id.location_listView);
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		// A ListView has no child views until it is laid out; the 4000-pixel height creates enough
		// rows for getChildAt(row) to return the requested one.
		list.layout(0, 0, 480, 4000);
		return (CheckBox) list.getChildAt(row).findViewById(R.id.radioitem_checkbox);
	}

	private static void click(UserProfileSettingActivity profile, int id) {
		profile.findViewById(id).performClick();
	}

	// 从"我"进入设置, 改昵称/邮箱/签名/性别/生日/情感/省市/提醒/提问权限/密码, 保存后服务器上都是新的
	@Test
	public void editFromMeScreenSavesEveryField() throws Exception {
		MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
		me.findViewById(R.id.main_me_settingLayout).performClick();
		UserProfileSettingActivity profile = Flow.next(me, UserProfileSettingActivity.class);
		loaded(profile);
		// The traffic figure must show two decimals and a trailing M, for example 12.34M.
		assertTrue(((TextView) profile.findViewById(R.id.setting_dayWifiTrafficStatsTextview)).getText().toString()
				.matches("\\d+\\.\\d\\dM"));

		// Putting the uid in the nickname keeps it unique, so the login at the end can use it as
		// the account name.
		String nick = "改名" + mAccount.uid;
		((EditText) profile.findViewById(R.id.user_setting_nickName)).setText(nick);
		((EditText) profile.findViewById(R.id.user_setting_email)).setText("n" + mAccount.uid + "@new.cn");
		((EditText) profile.findViewById(R.id.user_setting_sign)).setText("新签名");
		// The first click opens the gender chooser and the second picks male, which the server
		// later reports as gender 1.
		click(profile, R.id.user_profile_genderText);
		click(profile, R.id.user_setting_gender_male);
		click(profile, R.id.user_setting_birthday);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 means May. The server returns seconds, which are
		// multiplied by 1000 into milliseconds and formatted as 1990-05-20 in the default time
		// zone.
		date.updateDate(1990, 4, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		click(profile, R.id.profile_relationshipLayouot);
		click(profile, R.id.user_setting_relationMarried);
		// Province row 2 and city row 1 must read 江苏 and 无锡, and the saved city id is then
		// expected to be 3202.
		pick(profile, R.id.user_setting_userProvince, 2).performClick();
		pick(profile, R.id.user_setting_userCity, 1).performClick();
		assertEquals("江苏", ((TextView) profile.findViewById(R.id.user_setting_userProvince)).getText().toString());
		assertEquals("无锡", ((TextView) profile.findViewById(R.id.user_setting_userCity)).getText().toString());
		click(profile, R.id.profile_notificationSwitchText);
		// After the master switch and the five sub-switches are clicked, the master label reads
		// close and all five server flags are expected to be false.
		for (int layout : new int[] { R.id.profile_commentSwitchLayout, R.id.profile_replySwitchLayout,
				R.id.profile_friendRequestSwitchLayout, R.id.profile_friendQuestionSwitchLayout, R.id.profile_addStartSwitchLayout }) {
			click(profile, layout);
		}
		assertEquals(profile.getString(R.string.close), ((TextView) profile.findViewById(R.id.profile_notificationSwitchText)).getText().toString());
		click(profile, R.id.profile_questionLockSwitchText);
		click(profile, R.id.profile_questionFriendLockSwitchLayout);
		((EditText) profile.findViewById(R.id.user_setting_oldPassword)).setText("secret1");
		((EditText) profile.findViewById(R.id.user_setting_newPassword)).setText("secret2");
		// Recorded service starts are cleared before saving, so the service records checked after
		// the save come from the save itself.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		click(profile, R.id.user_profile_save);
		Flow.back(me, profile);

		// Saving must finish the screen with result code 333.
		assertEquals(333, shadowOf(profile).getResultCode());
		assertEquals(NotificationService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		JsonObject user = StandIn.call(mAccount.token, "user/get").getAsJsonObject("data");
		assertEquals(nick, user.get("name").getAsString());
		assertEquals("n" + mAccount.uid + "@new.cn", user.get("email").getAsString());
		assertEquals("新签名", user.get("bio").getAsString());
		assertEquals(1, user.get("gender").getAsInt());
		assertEquals("1990-05-20", new SimpleDateFormat("yyyy-MM-dd").format(new Date(user.get("birthday").getAsLong() * 1000)));
		assertEquals(2, user.get("marital_status").getAsInt());
		assertEquals("3202", user.getAsJsonObject("city").get("city_id").getAsString());
		assertEquals(2, user.getAsJsonObject("privacy_settings").get("question_lock").getAsInt());
		for (String n : new String[] { "comment", "reply", "friend_request", "friend_question", "mark_helpful" }) {
			assertEquals(n, false, user.getAsJsonObject("notifications").get(n).getAsBoolean());
		}
		// Logging in with the new nickname and new password confirms both were saved; code 0 is
		// the success code this test expects.
		assertEquals(0, StandIn.post(null, "user/login", "account", nick, "password", "secret2").get("code").getAsInt());
	}

	// 提醒在别处全关了: 刷新当前用户 (不带回调) 就停下提醒服务
	@Test
	public void refreshUserInfoStopsNotificationsTurnedOff() throws Exception {
		// All five notify flags are turned off directly on the server, bypassing the settings
		// screen.
		StandIn.post(mAccount.token, "user/update", "notify_friend_request", "0", "notify_comment", "0", "notify_reply", "0",
				"notify_friend_question", "0", "notify_mark_helpful", "0");
		final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		app.clearStartedServices();
		LoginUserInfo.setUserInfoChanged(true); // 读到用户后置为 false
		LoginUserInfo.getInstance().refreshUserInfo(RuntimeEnvironment.getApplication());
		// The flag turning false marks that the refresh has read the user, and only then is the
		// stopped service inspected.
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !LoginUserInfo.isUserInfoChanged();
			}
		});
		assertEquals(NotificationService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
	}

	// 绑定新浪微博 (授权页 -> 回调), 再解除绑定
	@Test
	public void bindThenUnbindSinaWeibo() throws Exception {
		UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
		loaded(profile);
		final TextView sina = (TextView) profile.findViewById(R.id.setting_sinaIsBinding);
		assertEquals(profile.getString(R.string.not_binding), sina.getText().toString());
		click(profile, R.id.user_setting_synchroSina);
		ThirdPartySignInTest.authorize(profile, "授权新帐号");
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sina.getText().toString().equals(sina.getContext().getString(R.string.bindinged));
			}
		});
		// Status 1 for type 1 is the bound state the binding helper documents.
		assertEquals(1, binding(1));

		// Clicking the bound account again asks for confirmation, and the positive button confirms
		// the unbinding.
		click(profile, R.id.user_setting_synchroSina);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return sina.getText().toString().equals(sina.getContext().getString(R.string.not_binding));
			}
		});
		assertEquals(2, binding(1));
	}

	/** 服务器上第三方帐号 type 的绑定状态 (1 已绑定, 2 已解除) */
	private int binding(int type) {
		// Scans the server's bindings array for the first entry of the given type; 0 means no
		// entry of that type exists.
		for (com.google.gson.JsonElement b : StandIn.call(mAccount.token, "user/bindings").getAsJsonObject("data")
				.getAsJsonArray("bindings")) {
			if (b.getAsJsonObject().get("type").getAsInt() == type) return b.getAsJsonObject().get("status").getAsInt();
		}
		return 0;
	}

	// 一个类别也不选: 提示, 不保存
	@Test
	public void categoriesRefuseEmptySelection() throws Exception {
		final UserCategoriesSettingActivity categories = Robolectric.buildActivity(UserCategoriesSettingActivity.class).setup().get();
		// The adapter is set asynchronously, so the list cannot be laid out until it exists.
		Flow.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return categories.getListAdapter() != null;
			}
		});
		ListView list = categories.getListView();
		list.layout(0, 0, 480, 4000);
		CheckBox all = (CheckBox) list.getChildAt(0).findViewById(R.id.category_item_checkBox);
		// If row 0 starts unchecked it is checked first, so the next click always leaves it
		// unchecked. That unchecking click must leave no category selected, as the toast assertion
		// requires.
		if (!all.isChecked()) all.performClick();
		all.performClick();
		categories.findViewById(R.id.user_categoriesSetting_save).performClick();
		assertEquals(categories.getString(R.string.categories_unSelectMessage), ShadowToast.getTextOfLatestToast());
		// The screen must stay open, which shows that nothing was saved.
		assertFalse(categories.isFinishing());
	}

	// 已保存的省份和城市, 再打开列表时显示为选中
	@Test
	public void savedProvinceAndCityShowCheckedInLists() throws Exception {
		// Province 33 and city 3302 are stored on the server before the screen opens, so the
		// screen must show them from the loaded data.
		StandIn.post(mAccount.token, "user/update", "name", "资料" + mAccount.uid, "province", "33", "city", "3302");
		UserProfileSettingActivity profile = Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get();
		loaded(profile);
		assertEquals("浙江", ((TextView) profile.findViewById(R.id.user_setting_userProvince)).getText().toString());
		assertTrue(pick(profile, R.id.user_setting_userCity, 1).isChecked());
		// The back key closes the city list, so the province field can be clicked next.
		profile.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(pick(profile, R.id.user_setting_userProvince, 3).isChecked());
		// 换成还没有城市的省份: 原来的城市不能留着
		((ListView) profile.findViewById(R.id.location_listView)).getChildAt(6).findViewById(R.id.radioitem_checkbox).performClick();
		assertEquals("香港", ((TextView) profile.findViewById(R.id.user_setting_userProvince)).getText().toString());
		assertEquals(profile.getString(R.string.no_select_city), ((TextView) profile.findViewById(R.id.user_setting_userCity)).getText().toString());
	}

	// 用户数据里没有提问权限设置: 资料页照样打开并填好
	@Test
	public void userWithoutPrivacySettingsOpens() throws Exception {
		// Only the local copy loses privacy_settings; the test passes if loading completes without
		// throwing.
		UserInfoData user = new Gson().fromJson(StandIn.call(mAccount.token, "user/get").get("data"), UserInfoData.class);
		user.privacy_settings = null;
		LoginUserInfo.getInstance().setUserInfoData(user);
		loaded(Robolectric.buildActivity(UserProfileSettingActivity.class).setup().get());
	}
}
