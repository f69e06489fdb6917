/*
 * Robolectric tests of the ask flow against the StandInServer, with the looper paused so queued
 * work runs only when a test idles it or waits. setUp registers two fresh users with unique names,
 * makes them friends through the API, logs the app in as the first and drops the cached
 * ContactManager. Tests open the ask tab through MainActivity and answer every Activity the page
 * starts by handing a result Intent back through its shadow. They then check both the screen and
 * what the server recorded. PhoneContacts and MediaScanner are content providers that single tests
 * register under the contacts and media store authorities.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.common.Utils;
import com.telvovex.adapter.ContactManager;
import com.telvovex.data.SendQuestionBySms;
import com.telvovex.data.UserInfoData;
import com.telvovex.smiley.SmileyResource;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** 提问: 选图(相册、相机、网络搜索)、写问题、选分类和对象、发布、分享、向好友提问 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AskTest {
	private Application app;
	/**
	 * me is the logged-in asker and friend an accepted friend; both are registered fresh in each
	 * setUp.
	 */
	private StandIn.Account me;
	private StandIn.Account friend;
	private String friendName;

	@Before
	public void setUp() {
		StandIn.online();
		app = RuntimeEnvironment.getApplication();
		// The server lives for the whole JVM, so a nanosecond-based suffix keeps nicknames and
		// emails distinct from earlier tests.
		long n = System.nanoTime() % 1000000000L;
		me = StandIn.register("提问者" + n, "ask" + n + "@test.cn", "secret1");
		friendName = "好友" + n;
		friend = StandIn.register(friendName, "friend" + n + "@test.cn", "secret1");
		// A request from me and an acceptance from friend make the two friends before the app is
		// opened.
		StandIn.post(me.token, "friend/add", "friend_uids", String.valueOf(friend.uid));
		StandIn.post(friend.token, "friend/accept", "friend_uids", String.valueOf(me.uid));
		// Any login left by an earlier test is cleared first, then me's token and uid are saved as
		// the current login.
		Utils.logOut(app);
		Utils.saveAccessToken(app, me.token, "", me.uid);
		// Without this the singleton would keep the contacts read in an earlier test.
		ReflectionHelpers.setStaticField(ContactManager.class, "sInstance", null); // 通讯录按本测试的内容重新读取
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		Flow.waitFor(done);
	}

	/**
	 * Lays the list out at 480 by 4000 pixels so the rows are bound as children, then maps adapter
	 * position to child index by subtracting the first visible position. With first visible
	 * position 0, position 3 is child 3.
	 */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * The tab click starts MainAskActivity as a child through RealTabs.Manager; idling lets the
	 * switch finish before the current tab Activity is read.
	 */
	private MainAskActivity openAskTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_askTab).performClick();
		ShadowLooper.idleMainLooper();
		return (MainAskActivity) main.getCurrentActivity();
	}

	/**
	 * Returns the content of the picture-source popup so a caller can choose gallery, camera or
	 * net search from it.
	 */
	private View pictureMenu(View clicked) {
		clicked.performClick();
		ShadowLooper.idleMainLooper();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup.getContentView();
	}

	/** 相册应用: 返回所选图片的 file: 地址 */
	private void pickFromGallery(Activity ask) throws Exception {
		pictureMenu(ask.findViewById(R.id.main_ask_picSelectLy)).findViewById(R.id.picture_select_popupLocal).performClick();
		Intent pick = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Writes a JPEG into the cache dir and hands its file: Uri back as the result; idling lets
		// the page load and show it.
		File file = new File(app.getCacheDir(), "gallery-pick.jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(StandIn.photo());
		out.close();
		shadowOf(ask).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowLooper.idleMainLooper();
	}

	/** 分类页: 选中第 position 个分类并返回 */
	private void chooseCategory(Activity ask, int position) throws Exception {
		// Builds the category Activity from the Intent the ask page started, waits until its list
		// has more than position entries, clicks that row and copies its result back to the ask
		// page.
		ask.findViewById(R.id.ask_select_category).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		final CategorySelectionActivity categories = Robolectric.buildActivity(CategorySelectionActivity.class, intent).setup().get();
		final ListView list = categories.getListView();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > position;
			}
		});
		row(list, position).findViewById(R.id.radio_itemLayout).performClick();
		assertTrue(categories.isFinishing());
		shadowOf(ask).receiveResult(intent, shadowOf(categories).getResultCode(), shadowOf(categories).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	private static Bitmap questionImage(Activity ask) {
		Drawable d = ((ImageView) ask.findViewById(R.id.main_ask_questionImage)).getDrawable();
		// Null when the view holds no drawable, or one that is not a bitmap.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	private static JsonObject friendQuestion(StandIn.Account who) {
		// Reads friend questions as who; exactly one is expected, which holds because every setUp
		// registers new users.
		JsonArray questions = StandIn.call(who.token, "question/friend").getAsJsonObject("data").getAsJsonArray("questions");
		assertEquals(1, questions.size());
		return questions.get(0).getAsJsonObject();
	}

	// 选图: 相册选一张, 问题图片显示; 再点图片是预览, 从预览里改用相机拍一张
	@Test
	public void choosePhotoFromGalleryThenCamera() throws Exception {
		// 设备上的媒体扫描: 相机意图里的文件地址经它转换 (这里原样返回)
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		MainAskActivity ask = openAskTab();
		pickFromGallery(ask);
		View image = ask.findViewById(R.id.main_ask_questionImage);
		assertEquals(View.VISIBLE, image.getVisibility());
		Bitmap fromGallery = questionImage(ask);
		assertNotNull(fromGallery);

		// With a picture already chosen, the same click opens a preview dialog instead of the
		// source popup.
		ask.findViewById(R.id.main_ask_picSelectLy).performClick();
		Dialog preview = ShadowDialog.getLatestDialog();
		assertTrue(preview.isShowing());
		pictureMenu(preview.findViewById(R.id.picturePreview_select)).findViewById(R.id.picture_select_popupCamera).performClick();
		Intent capture = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// 相机应用把照片写到 EXTRA_OUTPUT
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		FileOutputStream out = new FileOutputStream(output.getPath());
		out.write(StandIn.photo());
		out.close();
		// The camera result carries no data; the page reads the picture from the file it named in
		// EXTRA_OUTPUT.
		shadowOf(ask).receiveResult(capture, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(!preview.isShowing());
		assertNotNull(questionImage(ask));
		// A different bitmap object shows the camera picture replaced the gallery one.
		assertTrue(questionImage(ask) != fromGallery);
	}

	// 网络搜索: 搜索框里的词在别人的问题里找到照片, 选中后回到提问页成为问题图片, 发布时用的是这张图片的地址
	@Test
	public void searchImageFromNet() throws Exception {
		// The friend posts a question whose text contains the search word, giving the search
		// exactly one photo to find.
		StandIn.ask(friend.token, "周末去海边看日落", 7);
		MainAskActivity ask = openAskTab();
		pictureMenu(ask.findViewById(R.id.main_ask_picSelectLy)).findViewById(R.id.picture_select_popupSearchFromNet).performClick();
		Intent searchIntent = shadowOf(app).getNextStartedActivity();
		final ImageSearchActivity search = Robolectric.buildActivity(ImageSearchActivity.class, searchIntent).setup().get();
		((EditText) search.findViewById(R.id.google_image_search_inputEdit)).setText("日落");
		search.findViewById(R.id.google_image_searchOk).performClick();
		final GridView grid = (GridView) search.findViewById(R.id.people_grid);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return grid.getAdapter().getCount() == 1;
			}
		});
		// The popup with the use button appears asynchronously after the item click, hence the
		// wait below.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				PopupWindow p = shadowOf(app).getLatestPopupWindow();
				return p != null && p.isShowing() && p.getContentView().findViewById(R.id.picture_search_popupUse) != null;
			}
		});
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.picture_search_popupUse).performClick();
		assertTrue(search.isFinishing());
		shadowOf(ask).receiveResult(searchIntent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		ShadowLooper.idleMainLooper();
		assertNotNull(questionImage(ask));

		((EditText) ask.findViewById(R.id.ask_questionContent)).setText("这里的日落美吗");
		chooseCategory(ask, 6);
		ask.findViewById(R.id.ask_startAsk).performClick();
		// Flipper child 1 is the page shown after a successful publish, so waiting for it means
		// the upload finished.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ViewFlipper) ask.findViewById(R.id.flipper)).getDisplayedChild() == 1;
			}
		});
		// The result Intent's DATA extra holds the chosen picture's address; the newest of me's
		// asked questions must use it as its large image.
		String searched = shadowOf(search).getResultIntent().getStringExtra("DATA");
		JsonArray mine = StandIn.call(me.token, "question/asked").getAsJsonObject("data").getAsJsonArray("questions");
		assertEquals(searched, mine.get(0).getAsJsonObject().getAsJsonObject("images").get("large").getAsString());
	}

	// 写问题、选分类、只问男生、选好友和通讯录联系人, 发布: 好友收到问题, 服务器给的短信对象对得上所选联系人
	@Test
	public void composeAndPublishToFriendsAndContacts() throws Exception {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);

		final MainAskActivity ask = openAskTab();
		pickFromGallery(ask);
		EditText content = (EditText) ask.findViewById(R.id.ask_questionContent);
		content.setText("这件衬衫好看吗");
		chooseCategory(ask, 2);
		// Category position 2 shows this name, and the server later reports cid 3 for the
		// question.
		assertEquals("男士服饰", ((TextView) ask.findViewById(R.id.ask_categoryName)).getText().toString());

		ask.findViewById(R.id.ask_select_personTab).performClick();
		ask.findViewById(R.id.main_justAskMalePersonLy).performClick();
		assertEquals(ask.getString(R.string.just_ask_male), ((TextView) ask.findViewById(R.id.ask_ask_targetPerson)).getText().toString());

		ask.findViewById(R.id.ask_friendTab).performClick();
		final ListView friends = (ListView) ask.findViewById(R.id.ask_askfriendsListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return friends.getAdapter() != null && friends.getAdapter().getCount() == 2;
			}
		});
		row(friends, 1).findViewById(R.id.friend_item_parentView).performClick();
		assertEquals("1", ((TextView) ask.findViewById(R.id.ask_isFriendSelectedCount)).getText().toString());

		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		final ListView phoneList = (ListView) ask.findViewById(R.id.ask_askcontactsListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// One entry is expected even though the Data query also returns a second row for
				// the same contact.
				return phoneList.getAdapter() != null && phoneList.getAdapter().getCount() == 1;
			}
		});
		row(phoneList, 0).findViewById(R.id.contact_item_parentView).performClick();
		assertEquals("1", ((TextView) ask.findViewById(R.id.ask_isContactSelectedCount)).getText().toString());
		ask.findViewById(R.id.ask_selectPersonComplete).performClick();
		// Finishing the selection brings up a prompt, confirmed here with its OK button.
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_contact_select_ok).performClick();

		ask.findViewById(R.id.ask_startAsk).performClick();
		// Publishing asks again and is confirmed with the same button.
		ShadowDialog.getLatestDialog().findViewById(R.id.ask_contact_select_ok).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ViewFlipper) ask.findViewById(R.id.flipper)).getDisplayedChild() == 1;
			}
		});

		JsonObject q = friendQuestion(friend);
		assertEquals("这件衬衫好看吗", q.get("text").getAsString());
		assertEquals(3, q.get("cid").getAsInt());
		// 服务器回的短信对象按联系人号码的加盐散列找回通讯录里的联系人 (发短信要用它的号码)
		SendQuestionBySms[] receivers = ReflectionHelpers.getField(ask, "newQuestionsms_receiver");
		assertEquals(1, receivers.length);
		assertTrue(receivers[0].getUrl().endsWith("/q/" + q.get("qid").getAsLong()));
		// The mobile id from the server maps back through ContactManager to the contact's number
		// with its separators removed.
		assertEquals("13800138000", ContactManager.getInstance(ask).mobileIdToContactDetail(receivers[0].getMobile_id()).phone);
	}

	// 通讯录两人都选上 (进最近联系人), 通讯录变动重新读取后在下面取消张三: 最近联系人里留下李四;
	// 第一次按字母条的第一个字母: 显示这个字母
	@Test
	public void contactsReloadedAndLetterStrip() throws Exception {
		PhoneContacts contacts = Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// Keeps the first contact and adds a second, so the list starts with two contacts.
		contacts.phones = new Object[][] { contacts.phones[0], { 13L, 23L, "李四", "13700137000", null, "k2" } };
		MainAskActivity ask = openAskTab();
		ask.findViewById(R.id.ask_select_personTab).performClick();
		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		final ListView phoneList = (ListView) ask.findViewById(R.id.ask_askcontactsListView);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return phoneList.getAdapter() != null && phoneList.getAdapter().getCount() == 2;
			}
		});
		row(phoneList, 1).findViewById(R.id.contact_item_parentView).performClick(); // 张三
		// Position 1 again, because the list has changed after the first selection.
		row(phoneList, 1).findViewById(R.id.contact_item_parentView).performClick(); // 李四
		app.getContentResolver().notifyChange(ContactsContract.Data.CONTENT_URI, null);
		// The change notification comes first so the refresh has a change to react to.
		ContactManager.getInstance(ask).refreshContacts(); // 回到页面时这样做
		row(phoneList, 3).findViewById(R.id.contact_item_parentView).performClick(); // 下面的张三
		// After the reload and deselecting the lower copy, three rows remain and the top one is
		// the contact still selected.
		assertEquals(3, phoneList.getAdapter().getCount());
		assertEquals("李四", ((TextView) row(phoneList, 0).findViewById(R.id.contact_item_userName)).getText().toString());

		View letters = ask.findViewById(R.id.contact_list_letter);
		// The strip has no size until laid out; at 30 by 300 pixels a touch at y=5 lands on its
		// first letter.
		letters.layout(0, 0, 30, 300);
		letters.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 5, 0));
		TextView letter = ReflectionHelpers.getField(ask, "mDialogLetterText");
		assertEquals(View.VISIBLE, letter.getVisibility());
		assertEquals("*", letter.getText().toString());
	}

	// 通讯录: 选了联系人再点开着的标签, 勾"不再提示"确定, 菜单收起; 之后再点开着的标签不再问, 菜单照样收起; 离开后字母提示浮层从窗口移走
	@Test
	public void contactTabClosesAfterDontRemindAndOverlaysLeaveWithTheScreen() throws Exception {
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
		// The controller is kept so the main screen can be taken through pause, stop and destroy
		// at the end.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.main_askTab).performClick();
		ShadowLooper.idleMainLooper();
		final MainAskActivity ask = (MainAskActivity) main.get().getCurrentActivity();
		final View tabPage = ask.findViewById(R.id.ask_tabPageLayout);
		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		final ListView phoneList = (ListView) ask.findViewById(R.id.ask_askcontactsListView);
		// Also waits for the tab page, which the first click on the contact tab opens.
		waitFor(() -> phoneList.getAdapter() != null && phoneList.getAdapter().getCount() == 1 && tabPage.getVisibility() == View.VISIBLE);
		row(phoneList, 0).findViewById(R.id.contact_item_parentView).performClick();
		// Clicking the open tab while a contact is selected brings up a prompt instead of closing
		// straight away.
		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		// Ticks the don't-remind choice before confirming.
		prompt.findViewById(R.id.contact_select_choice_layout).performClick();
		prompt.findViewById(R.id.ask_contact_select_ok).performClick();
		assertEquals(View.GONE, tabPage.getVisibility());

		// Reopens, then closes again; the second close must happen with no prompt.
		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		assertEquals(View.VISIBLE, tabPage.getVisibility());
		ask.findViewById(R.id.ask_contactLayoutTab).performClick();
		assertEquals(View.GONE, tabPage.getVisibility());

		View letters = ReflectionHelpers.getField(ask, "mDialogLetterText"), contacts = ReflectionHelpers.getField(ask, "mDialogContactText");
		assertTrue(letters.isAttachedToWindow() && contacts.isAttachedToWindow());
		main.pause().stop().destroy();
		ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(ask); // 标签页随主界面销毁 (RealTabs 不转发)
		ShadowLooper.idleMainLooper();
		// Both overlays must be gone from the window once the screens are destroyed.
		assertFalse(letters.isAttachedToWindow() || contacts.isAttachedToWindow());
	}

	/** 表情面板上显示着的那一页 */
	static GridView findGrid(View root) {
		// Depth-first search for the first GridView whose left edge is 0, taken as the page on
		// screen; null if none is found.
		if (root instanceof GridView && root.getLeft() == 0) return (GridView) root;
		if (root instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				GridView found = findGrid(g.getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Extends PhoneContacts only for its provider methods; call answers any method with a file:
	 * Uri of arg in EXTRA_STREAM, so the path comes back unchanged.
	 */
	public static class MediaScanner extends PhoneContacts {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}

	/** 手机通讯录: 一个联系人; 数据表里除了电话还有别的数据 (备注) */
	public static class PhoneContacts extends ContentProvider {
		/**
		 * Each row must match the app's projection column for column (two ids, name, number, a
		 * null, key); a length mismatch makes addRow throw. Tests may replace the array before the
		 * provider is queried.
		 */
		Object[][] phones = { { 11L, 21L, "张三", "138-0013-8000", null, "k1" } };

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor rows = new MatrixCursor(projection);
			for (Object[] phone : phones) rows.addRow(phone);
			// Only Data queries get the extra row, a second entry for the same contact whose value
			// is not a plain phone number.
			if (uri.equals(ContactsContract.Data.CONTENT_URI)) rows.addRow(new Object[] { 12L, 21L, "张三", "备用 139 0013 9000", null, "k1" });
			return rows;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	// 发布后在成功页把问题分享到已绑定的新浪微博
	@Test
	public void shareToBoundWeibo() throws Exception {
		// The state value is cut from the authorize address after "s=", then sent back in a
		// callback address with an openid, which binds the account on the server before the app
		// starts.
		String state = StandIn.call(me.token, "oauth/bind", "third_party", "1").getAsJsonObject("data").get("authorize_url")
				.getAsString().replaceAll(".*s=", "");
		StandIn.call(me.token, "oauth/callback", "callback_url", "http://api.askapp.example/oauth/cb?s=" + state + "&openid=weibo1");
		final MainAskActivity ask = openAskTab();
		pickFromGallery(ask);
		((EditText) ask.findViewById(R.id.ask_questionContent)).setText("今天的晚饭");
		chooseCategory(ask, 1);
		ask.findViewById(R.id.ask_startAsk).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((android.widget.ViewFlipper) ask.findViewById(R.id.flipper)).getDisplayedChild() == 1;
			}
		});
		// Tapping the share icon on the success page; the toast text built from the same resources
		// shows that sharing succeeded.
		ask.findViewById(R.id.ask_success_sinaSynchroIconLy).performClick();
		final String shared = String.format(ask.getString(R.string.synchronization_success), ask.getString(R.string.sina_weibo));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shared.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	// 从好友的个人页向他提问(问题里带一个表情): 只发给这个好友, 发完关闭
	@Test
	public void askOneFriendFromProfile() throws Exception {
		// The friend's profile is passed in the DATA extra.
		UserInfoData target = new UserInfoData();
		target.uid = friend.uid;
		target.name = "好友";
		final MainMeActivity profile = Robolectric.buildActivity(MainMeActivity.class,
				new Intent(app, MainMeActivity.class).putExtra("DATA", target)).setup().get();
		final Intent[] started = new Intent[1];
		// The menu click is repeated inside the wait until it starts an Activity, and that Intent
		// is kept.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				profile.findViewById(R.id.otherPerson_menu).performClick();
				started[0] = shadowOf(app).getNextStartedActivity();
				return started[0] != null;
			}
		});
		final MainAskActivity ask = Robolectric.buildActivity(MainAskActivity.class, started[0]).setup().get();
		// The prompt uses the friend's registered name from the server, not the name set on
		// target.
		assertEquals(String.format(ask.getString(R.string.ask_askForPerson_prompt), friendName),
				((TextView) ask.findViewById(R.id.ask_ask_someonePerson)).getText().toString());
		pickFromGallery(ask);
		EditText content = (EditText) ask.findViewById(R.id.ask_questionContent);
		content.setText("只问你");
		// Cursor at the end, so the chosen smiley is appended after the text.
		content.setSelection(content.length());
		ask.findViewById(R.id.ask_expressionButton).performClick();
		ShadowLooper.idleMainLooper();
		GridView smileys = findGrid(ask.getWindow().getDecorView());
		smileys.performItemClick(smileys.getChildAt(0), 0, 0);
		chooseCategory(ask, 0);
		ask.findViewById(R.id.ask_startAsk).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Asking a single friend closes the page when done instead of showing the success
				// page.
				return ask.isFinishing();
			}
		});
		JsonObject q = friendQuestion(friend);
		assertEquals("只问你" + SmileyResource.getInstance().getSmileyTextByPosition(0), q.get("text").getAsString());
		assertTrue(q.get("direct_question").getAsBoolean());
	}

	// 没选图片就发布: 提示选图, 什么也不发
	@Test
	public void publishWithoutPhotoIsRefused() throws Exception {
		MainAskActivity ask = openAskTab();
		((EditText) ask.findViewById(R.id.ask_questionContent)).setText("没有图片的问题");
		chooseCategory(ask, 0);
		ask.findViewById(R.id.ask_startAsk).performClick();
		// Idling lets the toast show before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(ask.getString(R.string.ask_pleaseSelectImage), ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((android.widget.ViewFlipper) ask.findViewById(R.id.flipper)).getDisplayedChild());
		// me is new in each test, so zero asked questions proves nothing was sent.
		assertEquals(0, StandIn.call(me.token, "question/asked").getAsJsonObject("data").getAsJsonArray("questions").size());
	}
}
