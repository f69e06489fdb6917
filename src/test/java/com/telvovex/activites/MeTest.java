/*
 * Tests MainMeActivity for your own profile and for another user's profile, the photo change path
 * through the gallery, ImageCropActivity and the preview dialog, and the crop screen's zoom
 * limits. Profile data is set up on the server with StandIn, and the tests poll TestApp.waitFor
 * until the asynchronous loads fill the views. The crop screen reads its bitmap from the
 * ImageZoomHelper singleton, so the crop tests set that bitmap before building the screen.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.common.ImageZoomHelper;
import com.telvovex.common.Utils;
import com.telvovex.data.UserInfoData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	// 我的资料: user/get 的内容显示出来; 服务器上改了昵称, 刷新后显示新的; 设置、好友、找好友、加星回答各开各的界面
	@Test
	public void myProfileShowsAndRefreshes() throws Exception {
		StandIn.Account a = TestApp.login(TestApp.newUser("甲"));
		// Profile fields are set on the server, and the test expects them shown as the display
		// strings asserted below.
		StandIn.post(a.token, "user/update", "bio", "爱旅行", "marital_status", "2", "province", "11", "city", "1105");
		StandIn.Account asker = TestApp.newUser("戊");
		long qid = StandIn.ask(asker.token, "好吃吗？", 2);
		// a answers the asker's question and the asker marks that answer helpful, which puts one
		// entry with count "(1)" in a's advisor list.
		StandIn.call(asker.token, "answer/mark_helpful", "aid", String.valueOf(Steps.answer(a, qid, 1, "好吃")));
		final MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
		// A non-empty signature is the signal that the profile load has finished.
		TestApp.waitFor(() -> text(me, R.id.me_signature).length() > 0);
		assertEquals("爱旅行", text(me, R.id.me_signature));
		assertEquals("女", text(me, R.id.me_gender));
		assertEquals("已婚", text(me, R.id.me_releationship));
		assertEquals("北京,朝阳区", text(me, R.id.me_adress));
		// a has asked no questions, so the total is "0".
		assertEquals("0", text(me, R.id.main_me_totalQuestions));
		ListView advisor = me.getListView(); // 擅长领域: 回答被选为有用的分类和次数
		assertEquals("美食 (1)", ((TextView) Steps.row(advisor, 0).findViewById(R.id.advisor_categories_item_categoryName)).getText().toString());

		// The uid suffix makes the new name unique, so waiting on it proves the refresh reloaded
		// the profile.
		final String renamed = "新名" + a.uid;
		StandIn.post(a.token, "user/update", "name", renamed);
		me.findViewById(R.id.main_me_refreshLayout).performClick();
		TestApp.waitFor(() -> text(me, R.id.me_name).equals(renamed));

		// Parallel arrays: each layout id must start the screen at the same index.
		int[] views = { R.id.main_me_settingLayout, R.id.main_me_myFriendLayout, R.id.main_me_findFriendLayout, R.id.main_me_starAnswerLayout };
		Class<?>[] screens = { UserProfileSettingActivity.class, FriendsTabActivity.class, SearchFriendsActivity.class, MyStarAnswersActivity.class };
		for (int i = 0; i < views.length; i++) {
			me.findViewById(views[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(me).getNextStartedActivity().getComponent().getClassName());
		}
	}

	// 换头像: 相册选图 -> 裁剪成正方形 -> 预览里"使用" -> user/update 带 icon, 服务器上有了头像
	@Test
	public void changePhoto() throws Exception {
		StandIn.Account a = TestApp.login(TestApp.newUser("乙"));
		final MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
		TestApp.waitFor(() -> text(me, R.id.me_name).length() > 0);

		// The photo view opens a popup, and its local option starts a gallery pick for result with
		// ACTION_GET_CONTENT.
		me.findViewById(R.id.me_image).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.picture_select_popupLocal).performClick();
		Intent gallery = shadowOf(me).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The StandIn.photo bytes are written to a real file so that the URI returned from the
		// gallery points to readable data.
		File picked = new File(RuntimeEnvironment.getApplication().getFilesDir(), "picked.jpg");
		FileOutputStream out = new FileOutputStream(picked);
		out.write(StandIn.photo());
		out.close();
		// Delivers the gallery result to me, which then starts the crop screen for result.
		shadowOf(me).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent cropIntent = shadowOf(me).getNextStartedActivityForResult().intent;
		// The crop screen is built with the intent me started, so it gets the same extras.
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, cropIntent).setup().get();
		TestApp.idle(100);
		crop.findViewById(R.id.imageprocess_cropBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		// The cropped bitmap is left in the ImageZoomHelper singleton, 480 px wide.
		assertEquals(480, ImageZoomHelper.getInstance().getResizeBmp().getWidth());
		shadowOf(me).receiveResult(cropIntent, Activity.RESULT_OK, null);

		// Using the preview uploads the photo; once the toast appears, the server's user data
		// includes images.middle.
		ShadowDialog.getLatestDialog().findViewById(R.id.picturePreview_use).performClick();
		TestApp.waitFor(() -> "更新完成".equals(ShadowToast.getTextOfLatestToast()));
		JsonObject images = StandIn.call(a.token, "user/get").getAsJsonObject("data").getAsJsonObject("images");
		assertTrue(images.has("middle"));
	}

	// 裁剪时缩小到屏幕较短边的一半为止, 缩小按钮随之不可用 (ImageCropActivity 曾遮住父类的屏幕尺寸, 限制失效)
	@Test
	public void cropZoomOutStopsAtHalfTheScreen() throws Exception {
		// The bitmap must be in the helper before the crop screen is built, because the screen
		// reads it during setup.
		ImageZoomHelper.getInstance().setResizeBmp(Bitmap.createBitmap(600, 900, Bitmap.Config.ARGB_8888));
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
		View zoomOut = crop.findViewById(R.id.imageprocess_smallBtn);
		// Ten clicks go past the limit, so the image ends at the minimum size; for example, a
		// 480×800 screen gives a height of 240.
		for (int i = 0; i < 10; i++) {
			zoomOut.performClick();
		}
		TestApp.idle(50);
		int[] screen = Utils.getScreenSize(crop);
		assertEquals(Math.min(screen[0], screen[1]) / 2, crop.findViewById(R.id.myImageView).getHeight());
		assertFalse(zoomOut.isEnabled());
	}

	// 没有可裁剪的图片时裁剪页照样打开, 缩放按钮不可用
	@Test
	public void cropWithoutBitmapDisablesZoom() throws Exception {
		// With no bitmap, the screen still opens and both zoom buttons are disabled.
		ImageZoomHelper.getInstance().setResizeBmp(null);
		ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class).setup().get();
		assertFalse(crop.findViewById(R.id.imageprocess_smallBtn).isEnabled());
		assertFalse(crop.findViewById(R.id.imageprocess_magnifyBtn).isEnabled());
	}

	// 别人的资料: 加好友 (等对方确认), 对方接受后可以向 TA 提问, 删除好友; TA 的提问锁上后看不了
	@Test
	public void otherUsersProfile() throws Exception {
		StandIn.Account a = TestApp.login(TestApp.newUser("丙"));
		StandIn.Account b = TestApp.newUser("丁");
		// Only the uid is set; the page loads the rest of the profile from the server.
		UserInfoData other = new UserInfoData();
		other.uid = b.uid;
		final MainMeActivity page = Robolectric.buildActivity(MainMeActivity.class, new Intent().putExtra("DATA", other)).setup().get();
		final Button add = (Button) page.findViewById(R.id.main_me_addFriendView);
		// Also waits, via reflection, for the private friendRelationResponseData, so the relation
		// has loaded before the button is clicked.
		TestApp.waitFor(() -> ReflectionHelpers.getField(page, "friendRelationResponseData") != null
				&& add.getText().toString().equals("加为好友") && text(page, R.id.me_name).startsWith("丁"));
		add.performClick();
		TestApp.waitFor(() -> add.getText().toString().equals("等待确认"));
		// Before the request is accepted, the ask menu only shows the not-agreed toast.
		page.findViewById(R.id.otherPerson_menu).performClick();
		assertEquals(page.getString(R.string.mainMeActivity_ask_notAgreed_pormpt), ShadowToast.getTextOfLatestToast());

		StandIn.call(b.token, "friend/accept", "friend_uids", String.valueOf(a.uid));
		// After accepting, b also locks its questions, so viewing b's questions should show the
		// lock message.
		StandIn.post(b.token, "user/update", "question_lock", "3");
		// A fresh page is built so the relation and profile are loaded again.
		final MainMeActivity again = Robolectric.buildActivity(MainMeActivity.class, new Intent().putExtra("DATA", other)).setup().get();
		final Button delete = (Button) again.findViewById(R.id.main_me_addFriendView);
		TestApp.waitFor(() -> delete.getText().toString().equals("删除好友") && text(again, R.id.me_name).startsWith("丁"));
		again.findViewById(R.id.otherPerson_menu).performClick();
		Intent ask = shadowOf(again).getNextStartedActivity();
		assertEquals(MainAskActivity.class.getName(), ask.getComponent().getClassName());
		// Asking a friend starts MainAskActivity with ask_friend set to true.
		assertTrue(ask.getBooleanExtra("ask_friend", false));
		again.findViewById(R.id.main_me_totalAskCountLayout).performClick();
		assertEquals(again.getString(R.string.question_lockall_message), ShadowToast.getTextOfLatestToast());

		// Deleting needs the dialog confirmed; afterwards the button reads "加为好友" again and the
		// server status is 0.
		delete.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> delete.getText().toString().equals("加为好友"));
		assertEquals(0, StandIn.call(a.token, "friend/status", "uid", String.valueOf(b.uid)).getAsJsonObject("data").get("status").getAsInt());
	}
}
