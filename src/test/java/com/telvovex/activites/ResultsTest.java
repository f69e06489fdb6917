/*
 * Robolectric tests of the results tab reached through MainActivity: the asked-questions list with
 * paging, delete mode and refresh, per-question notification badges, and the answered-questions
 * list with its conversation screen. Each test creates accounts and content through StandIn, signs
 * in with Steps.signIn, opens the tab with openResultsTab, then waits with Steps and Flow until
 * the list shows the expected rows. StandIn.online runs before every test and Flow.settle after
 * it.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.StandIn;
import com.telvovex.activites.service.NotificationService;
import com.telvovex.data.UserInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@Before
	public void setUp() {
		StandIn.online();
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/**
	 * Builds and sets up a full MainActivity, clicks the results tab button and returns the
	 * activity the tab host now shows. The cast assumes that tab hosts a MainResultsActivity.
	 * Tests sign in before calling it.
	 */
	static MainResultsActivity openResultsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.main_resultTab).performClick();
		return (MainResultsActivity) main.getCurrentActivity();
	}

	// 我的提问: 每页 10 个, 加载更多, 进入删除模式选中一个, 用主界面的删除栏删掉, 刷新后看到新问题
	@Test
	public void myQuestionsPagedAndDeleted() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		// Eleven questions is one more than the ten rows of a first page, so a second page exists
		// and a footer row follows the tenth row.
		for (int i = 1; i <= 11; i++) {
			StandIn.ask(asker.token, "问题" + i, 1);
		}
		Steps.signIn(asker);
		MainResultsActivity results = openResultsTab();
		MainActivity main = (MainActivity) results.getParent();
		ListView list = (ListView) results.findViewById(R.id.result_myQuestionListview);
		// Only the first page of ten arrives at first; the eleventh question waits behind the
		// footer.
		Steps.waitForRows(list, 10);
		Steps.loadMoreFails(list, 10, asker); // 失败的那页下次还要
		// Row index 10 is the footer after the ten data rows; clicking it again after the failed
		// attempt must fetch page two, bringing the count to 11.
		Steps.row(list, 10).performClick();
		Steps.waitForRows(list, 11);

		// Enters delete mode. The delete bar belongs to MainActivity, not to the tab, which is why
		// its views are looked up through main.
		results.findViewById(R.id.main_result_deleteLayout).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.main_deleteLayout).getVisibility());
		// Selects the first row; the click goes to the item's parent layout, not to the row view
		// itself.
		Steps.row(list, 0).findViewById(R.id.result_itemParentLayout).performClick();
		main.findViewById(R.id.main_deletebtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Eleven rows minus the deleted one leaves ten, and the delete bar must be hidden again
		// afterwards.
		Steps.waitForRows(list, 10);
		assertEquals(View.GONE, main.findViewById(R.id.main_deleteLayout).getVisibility());
		// Server-side check: page 1 with count 20 covers every remaining question, so total must
		// be 10.
		assertEquals(10, StandIn.call(asker.token, "question/asked", "page", "1", "count", "20")
				.getAsJsonObject("data").get("total").getAsInt());

		StandIn.ask(asker.token, "新问题", 1);
		// The list does not pick up the new question by itself. The refresh button reloads it, and
		// the newest question comes first, so row 0 must show it.
		results.findViewById(R.id.main_result_refreshBtn).performClick();
		Flow.waitFor(() -> "新问题".equals(((TextView) Steps.row(list, 0)
				.findViewById(R.id.myquestion_item_questonContent)).getText().toString()));
	}

	// 我在结果页时有人评论了我的问题: 通知服务拉到通知, 结果页按 qid 重新取这个问题, 显示新评论数
	@Test
	public void newCommentRefreshesMyQuestion() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		long qid = StandIn.ask(asker.token, "哪个好？", 1);
		Steps.signIn(asker);
		MainResultsActivity results = openResultsTab();
		final ListView list = (ListView) results.findViewById(R.id.result_myQuestionListview);
		Steps.waitForRows(list, 1);
		assertEquals(View.GONE, Steps.row(list, 0).findViewById(R.id.result_itemNotificationLayout).getVisibility());

		Steps.answer(Steps.register("回答者"), qid, 1, "左边的");
		// Starts the notification service by hand (flags 0, start id 1) so it can pick up the
		// answer posted just above.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create()
				.startCommand(0, 1);
		// The service is destroyed in finally, so a failed wait does not leave it running into the
		// next test.
		try {
			Flow.waitFor(() -> Steps.row(list, 0).findViewById(R.id.result_itemNotificationLayout).getVisibility() == View.VISIBLE);
			// The badge shows the number of new comments, here the single answer.
			assertEquals("1", ((TextView) Steps.row(list, 0).findViewById(R.id.myquestion_notificationIcon)).getText().toString());
		} finally {
			service.destroy();
		}
	}

	// 我的回答: 列出回答过的问题和提问者; 提问者回复后按 aid 刷新出新回复数; 对话已被结束, 打开后只能看不能回复
	@Test
	public void myAnswersReplyAndClosedConversation() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		StandIn.Account answerer = Steps.register("回答者");
		long qid = StandIn.ask(asker.token, "今天吃什么？", 1);
		String aid = String.valueOf(Steps.answer(answerer, qid, 0, "面条"));
		Steps.signIn(answerer);
		MainResultsActivity results = openResultsTab();
		results.findViewById(R.id.main_result_myAnswersTab).performClick();
		final ListView list = (ListView) results.findViewById(R.id.result_myAnswerListview);
		Steps.waitForRows(list, 1);
		// Each row tags its asker-name view with the asker's UserInfoData, which lets the test
		// compare uids.
		assertEquals(asker.uid, ((UserInfoData) Steps.row(list, 0).findViewById(R.id.myquestion_item_personName).getTag()).uid);

		// The asker replies and then closes the conversation, and both happen before the
		// notification service starts.
		StandIn.call(asker.token, "reply/add", "aid", aid, "text", "哪家的？");
		StandIn.call(asker.token, "answer/close_reply", "aid", aid);
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create()
				.startCommand(0, 1);
		try {
			Flow.waitFor(() -> Steps.row(list, 0).findViewById(R.id.result_itemNotificationLayout).getVisibility() == View.VISIBLE);
		} finally {
			service.destroy();
		}
		// One new reply gives a badge of 1.
		assertEquals("1", ((TextView) Steps.row(list, 0).findViewById(R.id.myquestion_notificationIcon)).getText().toString());

		Steps.row(list, 0).findViewById(R.id.result_item_replyParentLayout).performClick();
		ConversationActivity conversation = Flow.next(results, ConversationActivity.class);
		Steps.waitForRows(conversation.getListView(), 1);
		// With the conversation closed, the reply input is hidden and the closing prompt at the
		// bottom is shown instead.
		assertEquals(View.GONE, conversation.findViewById(R.id.conversation_replyLayout).getVisibility());
		assertEquals(View.VISIBLE, conversation.findViewById(R.id.conversation_closeBottomPrompt).getVisibility());
	}
}
