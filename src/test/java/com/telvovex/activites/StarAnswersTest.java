/*
 * Robolectric tests of the starred-answers list reached from the me screen: its rows show who
 * starred, they open the question and the conversation, and a failed load-more retries the same
 * page. The asker stars answers through answer/mark_helpful before the answerer signs in, so the
 * list has content when it first loads.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvovex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StarAnswersTest {

	@Before
	public void setUp() {
		StandIn.online();
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	// 被加星的回答 (从"我"进入): 列出加星的提问者, 打开那个问题, 再打开那次对话
	@Test
	public void starredAnswersOpenQuestionAndConversation() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		StandIn.Account answerer = Steps.register("回答者");
		long qid = StandIn.ask(asker.token, "买哪个？", 2);
		long aid = Steps.answer(answerer, qid, 1, "买大的");
		StandIn.call(asker.token, "answer/mark_helpful", "aid", String.valueOf(aid));
		Steps.signIn(answerer);
		MainMeActivity me = Robolectric.buildActivity(MainMeActivity.class).setup().get();
		final View starAnswers = me.findViewById(R.id.main_me_starAnswerLayout);
		Flow.waitFor(() -> starAnswers.hasOnClickListeners()); // 资料到了才可点
		starAnswers.performClick();
		MyStarAnswersActivity stars = Flow.next(me, MyStarAnswersActivity.class);
		ListView list = stars.getListView();
		Steps.waitForRows(list, 1);
		// The row must show the asker's name as the server reports it.
		assertEquals(((TextView) Steps.row(list, 0).findViewById(R.id.starAnswer_item_userName)).getText().toString(),
				StandIn.call(asker.token, "user/get").getAsJsonObject("data").get("name").getAsString());
		// 提问者没有头像: 显示按性别的默认头像
		ImageView photo = (ImageView) ((ViewGroup) Steps.row(list, 0).findViewById(R.id.starAnswer_item_personPhoto)).getChildAt(1);
		// Compares the resource the drawable was built from; the female default icon is expected
		// for this asker.
		assertEquals(R.drawable.icon_small_female_2x, shadowOf(photo.getDrawable()).getCreatedFromResId());

		// The row's parent layout opens the question comments, and its reply layout opens the
		// conversation.
		Steps.row(list, 0).findViewById(R.id.star_answerItem_parentLayout).performClick();
		QuestionCommentsActivity details = Flow.next(stars, QuestionCommentsActivity.class);
		Steps.waitForRows(details.getListView(), 1);
		assertEquals("买哪个？", ((TextView) details.findViewById(R.id.myQuestion_content)).getText().toString());

		Steps.row(list, 0).findViewById(R.id.star_answer_itemReplyLayout).performClick();
		ConversationActivity conversation = Flow.next(stars, ConversationActivity.class);
		// The conversation has no replies yet, so zero rows are expected while the answer's
		// comment is still shown.
		Steps.waitForRows(conversation.getListView(), 0);
		assertEquals("买大的", ((TextView) conversation.findViewById(R.id.myquesion_item_commentContent)).getText().toString());
	}

	// 加载更多失败 (凭证失效) 后再加载: 还是第 2 页, 第 11 个加星的回答出现
	@Test
	public void failedLoadMoreLoadsSamePageAgain() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		StandIn.Account answerer = Steps.register("回答者");
		// Eleven starred answers, one more than a page of ten.
		for (int i = 1; i <= 11; i++) {
			long aid = Steps.answer(answerer, StandIn.ask(asker.token, "问题" + i, 2), 1, "好");
			StandIn.call(asker.token, "answer/mark_helpful", "aid", String.valueOf(aid));
		}
		Steps.signIn(answerer);
		// Opens the list activity directly, without going through the me screen.
		ListView list = Robolectric.buildActivity(MyStarAnswersActivity.class).setup().get().getListView();
		Steps.waitForRows(list, 10);
		Steps.loadMoreFails(list, 10, answerer);
		// Row 10 is the footer; clicking it after the failure must load page two and show the
		// eleventh answer.
		Steps.row(list, 10).performClick();
		Steps.waitForRows(list, 11);
	}
}
