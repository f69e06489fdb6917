/*
 * Drives the conversation screen end to end in Robolectric against the server reached through
 * StandIn. Two registered accounts first set up a question, an answer and two replies through
 * direct API calls. The asker then signs in and reaches the conversation from the results tab and
 * the question details. Each UI step (star, send, receive through NotificationService, close) is
 * checked on screen and finally against the server's answer and reply records. tearDown runs
 * Flow.settle so that late callbacks from app requests do not spill into the next test.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.activites.service.NotificationService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConversationTest {

	@Before
	public void setUp() {
		StandIn.online();
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	// 对话 (从结果页进入): 提问者看到回答者的回复, 给回答加星, 回复一句, 收到新回复, 结束对话
	@Test
	public void replyStarAndClose() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		StandIn.Account answerer = Steps.register("回答者");
		long qid = StandIn.ask(asker.token, "去哪儿玩？", 1);
		String aid = String.valueOf(Steps.answer(answerer, qid, 1, "去海边"));
		StandIn.call(asker.token, "reply/add", "aid", aid, "text", "哪个海边？");
		StandIn.call(answerer.token, "reply/add", "aid", aid, "text", "北戴河");
		Steps.signIn(asker);
		QuestionCommentsActivity details = QuestionDetailsTest.openDetails(ResultsTest.openResultsTab(), 1);
		// The first details row carries the conversation link. Flow.next waits until this click
		// has started an activity, then builds that activity from the started intent.
		Steps.row(details.getListView(), 0).findViewById(R.id.conversation_view).performClick();
		final ConversationActivity conversation = Flow.next(details, ConversationActivity.class);
		final ListView list = conversation.getListView();
		Steps.waitForRows(list, 2);
		// Row 1 holds the answerer's later reply, so the two API replies are shown in the order
		// they were posted.
		assertEquals("北戴河", text(Steps.row(list, 1), R.id.reply_content));

		Steps.row(list, -1).findViewById(R.id.conversation_questionInfo_item_addStarLayout).performClick();
		// The star gives no view change to check, so the wait polls until the latest toast equals
		// the addStared string.
		Flow.waitFor(() -> conversation.getString(R.string.addStared).equals(ShadowToast.getTextOfLatestToast()));

		((EditText) conversation.findViewById(R.id.conversation_replyEdit)).setText("好的，谢谢");
		conversation.findViewById(R.id.conversation_send).performClick();
		Steps.waitForRows(list, 3);
		assertEquals("好的，谢谢", text(Steps.row(list, 2), R.id.reply_content));

		// 回答者又回了一句: 通知服务拉到通知, 对话页接着取新的回复
		StandIn.call(answerer.token, "reply/add", "aid", aid, "text", "不客气");
		// Creating and starting NotificationService lets it fetch the new reply, which the open
		// conversation is expected to pick up. The wait for four rows therefore runs while the
		// service is alive. destroy sits in finally so the service stops even when the wait times
		// out.
		ServiceController<NotificationService> service = Robolectric.buildService(NotificationService.class).create()
				.startCommand(0, 1);
		try {
			Steps.waitForRows(list, 4);
		} finally {
			service.destroy();
		}
		assertEquals("不客气", text(Steps.row(list, 3), R.id.reply_content));

		conversation.findViewById(R.id.conversation_closeQuestionButton).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Flow.waitFor(() -> conversation.getString(R.string.conversation_closed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, conversation.findViewById(R.id.conversation_replyLayout).getVisibility());

		// helpful 1 comes from the star and closed 1 from the close. The four replies are the two
		// sent by API, the one sent from the screen and the one that arrived through the service.
		JsonObject answer = StandIn.call(answerer.token, "answer/get", "aid", aid).getAsJsonObject("data");
		assertEquals(1, answer.get("helpful").getAsInt());
		assertEquals(1, answer.get("closed").getAsInt());
		assertEquals(4, StandIn.call(answerer.token, "reply/get", "aid", aid).getAsJsonObject("data")
				.getAsJsonArray("replies").size());
	}

	/**
	 * Reads a row's TextView by id; a missing id gives a NullPointerException and a non-TextView
	 * gives a ClassCastException.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
