/*
 * Robolectric tests of the voting screen MainVoteActivity: voting on public questions until the
 * finished page, the error page, category filtering, friends' questions with answering and
 * deleting, reporting, photo zoom and save, single-question mode, and offline categories. setUp
 * clears the QuestionCache singleton and creates two accounts. The voter then answers every public
 * question left over, so each test sees only the questions it asks itself. Screens are told apart
 * by the ViewFlipper child, read by page. After a vote the next step waits on a two-second delay,
 * which later advances past.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.github.droidfu.cachefu.ImageCache;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.common.ImageUtils;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;
import com.telvovex.data.common.Gender;
import com.telvovex.data.entity.LoginUserInfo;
import com.telvovex.data.entity.QuestionCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {
	/**
	 * The asker posts the questions; the voter is the signed-in user in most tests.
	 */
	private StandIn.Account mAsker, mVoter;
	/**
	 * Set by voteTab. The delete bar and the delete button live on this activity.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() {
		StandIn.online();
		// Clears the cached singleton so that questions cached by an earlier test are not reused.
		ReflectionHelpers.setStaticField(QuestionCache.class, "instance", null);
		mAsker = TestApp.newUser("问");
		mVoter = TestApp.newUser("投");
		// 投票者先把别的测试留下的公开问题都答掉, 公开问题里只剩本测试的
		for (JsonElement q; (q = first(StandIn.call(mVoter.token, "question/public", "cids", "1,2,3,4,5,6,7,8", "count", "1"))) != null;) {
			StandIn.post(mVoter.token, "answer/add", "qid", q.getAsJsonObject().get("qid").getAsString(), "vote_action", "0");
		}
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	// 公开问题: 写评论, 匿名, 赞成 -> answer/add -> 百分比提示 -> 下一个问题; 都答完显示完成页
	@Test
	public void votePublicQuestionsThenFinishedPage() throws Exception {
		// The two questions can come in either order; await returns whichever one is shown first.
		long q1 = StandIn.ask(mAsker.token, "先问的", 1);
		long q2 = StandIn.ask(mAsker.token, "后问的", 1);
		MainVoteActivity vote = voteTab();
		String first = await(vote, "先问的", "后问的");
		((EditText) vote.findViewById(R.id.main_vote_questionCommentContent)).setText("不错");
		// The checkbox makes the answer anonymous, which shows up as uid 0 below.
		vote.findViewById(R.id.vote_checkBoxIcon).performClick();
		vote.findViewById(R.id.main_vote_positive).performClick();
		TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		View toast = ShadowToast.getLatestToast().getView();
		// There is only one vote and it is positive, so the toast shows 100 %.
		assertEquals("100 %", ((TextView) toast.findViewById(R.id.toast_positivePercent)).getText().toString());
		// Picks the qid of the question that was actually shown first.
		JsonObject answer = StandIn.call(mAsker.token, "question/answers", "qid", String.valueOf(first.equals("先问的") ? q1 : q2))
				.getAsJsonObject("data").getAsJsonArray("answers").get(0).getAsJsonObject();
		assertEquals("不错", answer.get("comment").getAsString());
		assertEquals(1, answer.get("vote_action").getAsInt());
		assertEquals(0, answer.get("uid").getAsLong()); // 匿名

		// Lets the two-second delay pass so that the other question comes up.
		later();
		await(vote, first.equals("先问的") ? "后问的" : "先问的");
		vote.findViewById(R.id.main_vote_negative).performClick();
		// The negative vote went to the second question shown. The sum over both questions being 1
		// confirms that the server recorded it, without the test needing to know which question it
		// was.
		TestApp.waitFor(() -> StandIn.call(mAsker.token, "question/get", "qid", String.valueOf(q1)).getAsJsonObject("data").get("vote_negative")
				.getAsInt() + StandIn.call(mAsker.token, "question/get", "qid", String.valueOf(q2)).getAsJsonObject("data").get("vote_negative").getAsInt() == 1);
		// Waiting for the toast ensures the app has the result before the delay is advanced.
		TestApp.waitFor(() -> ShadowToast.getLatestToast() != null); // 应用收到了结果: 提示出来, 2 秒后换题的任务已排上
		later();
		// With no questions left, the finished page, child 3, must show.
		TestApp.waitFor(() -> page(vote) == 3);
	}

	// 取问题失败 (凭证失效): 显示出错页
	@Test
	public void failedLoadShowsErrorPage() throws Exception {
		TestApp.login(mVoter);
		// A rejected token makes the first question request fail.
		Utils.saveAccessToken(RuntimeEnvironment.getApplication(), "bad-token", "", mVoter.uid);
		MainVoteActivity vote = Robolectric.buildActivity(MainVoteActivity.class).setup().get();
		// Child 2 is the error page.
		TestApp.waitFor(() -> page(vote) == 2);
	}

	// 按类别过滤: 右上角打开类别层, 只选"美食", 完成 -> 只来美食问题, 下一次取题也只有美食
	@Test
	public void filterByCategory() throws Exception {
		StandIn.ask(mAsker.token, "美食问题", 2);
		StandIn.ask(mAsker.token, "生活问题", 1);
		MainVoteActivity vote = voteTab();
		await(vote, "美食问题", "生活问题");
		// Waits until the first batch and its images have fully arrived, so that a late reply
		// cannot land on the request the filter starts.
		TestApp.waitFor(VoteTest::settled);
		vote.findViewById(R.id.main_vote_rightBtnLayout).performClick();
		assertTrue(vote.findViewById(R.id.main_vote_categoriesParentView).getVisibility() == View.VISIBLE);
		ListView list = vote.findViewById(R.id.main_vote_categoriesListView);
		ListAdapter adapter = list.getAdapter();
		// Index 0 is the select-all row. Every other row is clicked only if its checked state
		// differs from whether it is 美食, so that category ends up as the only one checked.
		for (int i = 1; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, list);
			TextView box = item.findViewById(R.id.category_item_checkBox);
			if (((android.widget.CheckBox) box).isChecked() != box.getText().toString().equals("美食")) {
				item.findViewById(R.id.category_itemParentLayout).performClick();
			}
		}
		vote.findViewById(R.id.main_vote_filterCategoriesComplete).performClick();
		// Once the filter is applied, only the 美食 question may come.
		await(vote, "美食问题");
		TestApp.waitFor(VoteTest::settled);
		vote.findViewById(R.id.main_vote_positive).performClick();
		TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		later();
		// After that vote no question in the filter remains, so the finished page shows.
		TestApp.waitFor(() -> page(vote) == 3);
	}

	// 好友的问题: 左上角打开列表 (question/friend), 答一个, 回到列表; 删除模式选中另一个, 主界面删除栏删除 (question/friend/remove)
	@Test
	public void friendQuestionsAnswerAndDelete() throws Exception {
		// The friendship goes both ways so that the asker can address questions to the voter.
		befriend();
		// A public question gives the vote screen something to show; friendList waits for it
		// before it opens the list.
		StandIn.ask(mAsker.token, "公开问题", 1);
		// The extra arguments make the question non-public and address it only to the voter.
		long q1 = StandIn.ask(mAsker.token, "好友问题一", 1, "ask_public", "0", "friend_uids", String.valueOf(mVoter.uid));
		StandIn.ask(mAsker.token, "好友问题二", 1, "ask_public", "0", "friend_uids", String.valueOf(mVoter.uid));
		MainVoteActivity vote = voteTab();
		ListView list = friendList(vote);
		// Adapter position 0 is not a question row, so the count minus 1 is the number of friend
		// questions.
		assertEquals(2, list.getAdapter().getCount() - 1);
		View item = item(list, "好友问题一");
		item.findViewById(R.id.firendquestion_item_parentView).performClick();
		await(vote, "好友问题一");
		vote.findViewById(R.id.main_vote_neutral).performClick();
		TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(1, StandIn.call(mAsker.token, "question/get", "qid", String.valueOf(q1)).getAsJsonObject("data").get("vote_neutral").getAsInt());
		// After the vote delay the screen stays on the friend list, child 1, and the answered
		// question has left it.
		later();
		assertEquals(1, page(vote));
		assertEquals(1, list.getAdapter().getCount() - 1);

		// On the friend list the right button enters delete mode, which shows MainActivity's
		// delete bar.
		vote.findViewById(R.id.main_vote_rightBtnLayout).performClick();
		assertTrue(mMain.findViewById(R.id.main_deleteLayout).isShown());
		item(list, "好友问题二").findViewById(R.id.firendquestion_item_parentView).performClick();
		mMain.findViewById(R.id.main_deletebtn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Only the extra row at position 0 remains.
		TestApp.waitFor(() -> list.getAdapter().getCount() == 1);
		// On the server the voter has no friend questions left, so the deletion was sent and not
		// only removed locally.
		assertEquals(0, StandIn.call(mVoter.token, "question/friend/count").getAsJsonObject("data").get("total").getAsInt());
	}

	// 好友问题列表里点提问者的名字: 打开他的资料页 (MainMeActivity, DATA)
	@Test
	public void askerNameOpensProfile() throws Exception {
		befriend();
		StandIn.ask(mAsker.token, "公开问题", 1);
		StandIn.ask(mAsker.token, "看看我", 1, "ask_public", "0", "friend_uids", String.valueOf(mVoter.uid));
		MainVoteActivity vote = voteTab();
		// The name view inside a friend row opens the asker's profile.
		item(friendList(vote), "看看我").findViewById(R.id.friend_name).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainMeActivity.class.getName(), intent.getComponent().getClassName());
		// The profile receives the asker's UserInfoData as DATA.
		assertEquals(mAsker.uid, ((UserInfoData) intent.getSerializableExtra("DATA")).uid);
	}

	// 举报: 原因来自 marker/get, 选一个确认 -> question/mark (问题被关闭); 再建议换个类别 -> question/category/suggest
	@Test
	public void reportAndSuggestCategory() throws Exception {
		long qid = StandIn.ask(mAsker.token, "不合适的问题", 1);
		MainVoteActivity vote = voteTab();
		await(vote, "不合适的问题");
		vote.findViewById(R.id.vote_questionView).performClick();
		vote.findViewById(R.id.vote_report).performClick();
		// The report panel is read from the private field mReportContentView by reflection.
		View report = ReflectionHelpers.getField(vote, "mReportContentView");
		assertTrue(report.isShown());
		report.findViewById(R.id.main_vote_reportCategoryView).performClick();
		ListView categories = report.findViewById(R.id.main_vote_reportCategoryPage_categoriesListView);
		TestApp.waitFor(() -> categories.getAdapter().getCount() > 0);
		// Category row 1 is expected to be 美食; clicking it opens a confirmation.
		View food = categories.getAdapter().getView(1, null, categories).findViewById(R.id.report_categoryitem_textView);
		assertEquals("美食", ((TextView) food).getText().toString());
		food.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> vote.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));

		// Clears the last toast so the second wait cannot match the first success message.
		ShadowToast.reset();
		vote.findViewById(R.id.vote_report).performClick();
		report.findViewById(R.id.main_vote_reportContentView).performClick();
		ListView markers = report.findViewById(R.id.main_vote_reportContentPage_markersListView);
		TestApp.waitFor(() -> markers.getAdapter().getCount() > 0);
		// Picks the first marker reason in the list.
		markers.getAdapter().getView(0, null, markers).findViewById(R.id.marker_reason_itemView).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestApp.waitFor(() -> vote.getString(R.string.report_success).equals(ShadowToast.getTextOfLatestToast()));
		// The report closes the question on the server, which shows as closed equal to 1.
		assertEquals(1, StandIn.call(mAsker.token, "question/get", "qid", String.valueOf(qid)).getAsJsonObject("data").get("closed").getAsInt());
	}

	// 点图片: 出现放大和保存; 放大经 BitmapCache 打开 ImageViewerActivity, 保存把图片写到外部存储
	@Test
	public void zoomAndSavePhoto() throws Exception {
		StandIn.ask(mAsker.token, "看图", 1);
		MainVoteActivity vote = voteTab();
		await(vote, "看图");
		// Tapping the top layer shows the magnifier and save icons.
		vote.findViewById(R.id.main_vote_topLayer).performClick();
		assertTrue(vote.findViewById(R.id.vote_magnifier_saveLayout).isShown());
		vote.findViewById(R.id.vote_magnifier_icon).performClick();
		Intent zoom = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), zoom.getComponent().getClassName());
		ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, zoom).setup().get();
		// The viewer got a bitmap for the image, so sourceBitmap is set.
		assertNotNull(ReflectionHelpers.getField(viewer, "sourceBitmap"));

		// Saving needs external storage to be mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		vote.findViewById(R.id.vote_saveimage_icon).performClick();
		assertEquals(vote.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
		// Exactly one file in the QAsk folder, which is the saved image.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "QAsk").list().length);
	}

	// 单题模式 (ANSWER_SINGLE_QUESTION, 来自 UserQuestionListActivity): 投票后带回答过的问题返回
	@Test
	public void singleQuestionModeReturnsAnsweredQuestion() throws Exception {
		long qid = StandIn.ask(mAsker.token, "单独回答", 1);
		TestApp.login(mVoter);
		// The question as the voter sees it, parsed into the type the activity expects as DATA.
		QuestionInfoData question = new Gson().fromJson(StandIn.call(mVoter.token, "question/get", "qid", String.valueOf(qid)).get("data"),
				QuestionInfoData.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainVoteActivity.class)
				.putExtra(MainVoteActivity.ANSWER_SINGLE_QUESTION, true).putExtra("DATA", question);
		MainVoteActivity vote = Robolectric.buildActivity(MainVoteActivity.class, intent).setup().get();
		await(vote, "单独回答");
		vote.findViewById(R.id.main_vote_positive).performClick();
		TestApp.waitFor(() -> ShadowToast.getLatestToast() != null);
		// After the vote delay, single-question mode finishes instead of showing a next question.
		later();
		assertTrue(vote.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(vote).getResultCode());
		QuestionInfoData answered = (QuestionInfoData) shadowOf(vote).getResultIntent().getSerializableExtra("DATA");
		assertTrue(answered.answered_before);
		assertEquals(qid, answered.qid);
		// A non-zero aid shows that the answer id was stored in the returned question.
		assertFalse(answered.aid == 0);
	}

	// 取类别失败时用本地存的类别全选, 再按性别去掉一类: 女用户去掉"男士服饰"(cid 3), 按 id 而不是按下标
	@Test
	public void offlineCategoriesDropMenswearForWoman() throws Exception {
		TestApp.login(mVoter);
		// A first online run lets the activity load its categories before the offline run.
		TestApp.waitFor(() -> categories(Robolectric.buildActivity(MainVoteActivity.class).setup().get()).getAdapter() != null);
		UserInfoData woman = new UserInfoData();
		// Sets FEMALE by its ordinal on the logged-in user held by LoginUserInfo.
		woman.gender = Gender.FEMALE.ordinal();
		LoginUserInfo.getInstance().setUserInfoData(woman);
		// A connected Wi-Fi network with no type name, installed as the active network.
		NetworkInfo nameless = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
				NetworkInfo.State.CONNECTED); // 没有类型名: 这里的每个请求都失败
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(nameless);
		ListView list = categories(Robolectric.buildActivity(MainVoteActivity.class).setup().get());
		TestApp.waitFor(() -> list.getAdapter() != null);
		// Every category except 男士服饰 must be checked, and the assertion message names the category
		// that failed.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			android.widget.CheckBox box = list.getAdapter().getView(i, null, list).findViewById(R.id.category_item_checkBox);
			assertEquals(box.getText().toString(), !box.getText().toString().equals("男士服饰"), box.isChecked());
		}
	}

	private static ListView categories(Activity vote) {
		return vote.findViewById(R.id.main_vote_categoriesListView);
	}

	/**
	 * Signs in the voter, builds MainActivity, switches to the vote tab and runs the queued
	 * main-thread work before returning the tab's activity.
	 */
	private MainVoteActivity voteTab() throws Exception {
		TestApp.login(mVoter);
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		mMain.findViewById(R.id.main_voteTab).performClick();
		ShadowLooper.idleMainLooper();
		return (MainVoteActivity) mMain.getCurrentActivity();
	}

	private void befriend() {
		StandIn.call(mAsker.token, "friend/add", "friend_uids", String.valueOf(mVoter.uid));
		StandIn.call(mVoter.token, "friend/accept", "friend_uids", String.valueOf(mAsker.uid));
	}

	/**
	 * Waits for the public question first so the initial load is done, then opens the friend list
	 * and waits for child 1.
	 */
	private static ListView friendList(MainVoteActivity vote) throws Exception {
		await(vote, "公开问题");
		vote.findViewById(R.id.main_vote_leftBtnLayout).performClick();
		TestApp.waitFor(() -> page(vote) == 1);
		return vote.findViewById(R.id.vote_friendQuestionListView);
	}

	/**
	 * Searches adapter positions from 1, building each row fresh with getView, and fails the test
	 * with the text if no row matches.
	 */
	private static View item(ListView list, String text) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View item = list.getAdapter().getView(i, null, list);
			if (((TextView) item.findViewById(R.id.friendquestion_content)).getText().toString().equals(text)) return item;
		}
		throw new AssertionError(text);
	}

	/** 等问题显示出来, 返回显示的是哪个 */
	private static String await(Activity vote, String... texts) throws Exception {
		// Waits until the question text equals any one of the given texts.
		TestApp.waitFor(() -> java.util.Arrays.asList(texts).contains(text(vote, R.id.main_vote_questionContent)));
		return text(vote, R.id.main_vote_questionContent);
	}

	/** 投票提示显示 2 秒后才换下一题 */
	private static void later() throws Exception {
		// Advances the main looper two seconds to run the delayed next-question step. It then
		// resets toasts so the next wait sees only new ones and idles 200 ms for background work.
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		ShadowToast.reset();
		TestApp.idle(200);
	}

	/**
	 * Index of the ViewFlipper child that is showing. The tests expect 1 for the friend list, 2
	 * for the error page and 3 for the finished page.
	 */
	private static int page(Activity vote) {
		return ((ViewFlipper) vote.findViewById(R.id.flipper)).getDisplayedChild();
	}

	/** 取题的请求和这一批的图片都回来了: 迟到的图片或取题结果会替之后正等着的取题报错或把它吞掉 (QuestionCache 只有一个等着的监听) */
	private static boolean settled() {
		// Reads private fields by reflection: the large image of every cached question must be in
		// the image cache under its file name, and no question request may still be running.
		QuestionCache cache = QuestionCache.getInstance(RuntimeEnvironment.getApplication());
		ImageCache images = ReflectionHelpers.getField(cache, "imageCache");
		for (QuestionInfoData q : ReflectionHelpers.<List<QuestionInfoData>>getField(cache, "questionList")) {
			if (!images.containsKey(ImageUtils.getImageNameFromUrl(q.images.large))) return false;
		}
		return !ReflectionHelpers.<Boolean>getField(cache, "isRequestingQuestions");
	}

	/**
	 * Returns the first question of a question/public reply, or null when the list is empty.
	 */
	private static JsonElement first(JsonObject reply) {
		JsonArray questions = reply.getAsJsonObject("data").getAsJsonArray("questions");
		return questions.size() == 0 ? null : questions.get(0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
