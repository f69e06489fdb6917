/*
 * Robolectric test of the list of one user's questions, opened with that user's data as the DATA
 * extra. An unanswered question opens MainVoteActivity in single-question mode, and after the vote
 * its row is updated from the returned result. An answered question opens the comments screen.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telvovex.StandIn;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.UserInfoData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class UserQuestionsTest {

	@Before
	public void setUp() {
		StandIn.online();
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	// 某人的提问: 回答过的打开评论, 没回答的在单题模式里回答, 回来后那一行变成已回答
	@Test
	public void openAnsweredAndAnswerTheOther() throws Exception {
		StandIn.Account asker = Steps.register("提问者");
		StandIn.Account me = Steps.register("我");
		long answered = StandIn.ask(asker.token, "答过的", 1);
		StandIn.ask(asker.token, "没答的", 1);
		// Only the first question is answered beforehand, so the two rows behave differently.
		Steps.answer(me, answered, 1, "好");
		Steps.signIn(me);
		// 个人资料页和好友列表都把那个用户的资料 (user/get 的结果) 作为 DATA 传进来
		UserInfoData owner = new Gson().fromJson(StandIn.call(me.token, "user/get", "uid", String.valueOf(asker.uid))
				.get("data"), UserInfoData.class);
		UserQuestionListActivity questions = Robolectric.buildActivity(UserQuestionListActivity.class,
				new Intent().putExtra("DATA", owner)).setup().get();
		ListView list = questions.getListView();
		Steps.waitForRows(list, 2);

		// 新的在前: 第 0 行没答过
		Steps.row(list, 0).findViewById(R.id.result_itemParentLayout).performClick();
		// peek does not consume the recorded start, so Flow.next below still finds it.
		Intent single = shadowOf(questions).peekNextStartedActivityForResult().intent;
		assertTrue(single.getBooleanExtra("ANSWER_SINGLE_QUESTION", false));
		final MainVoteActivity vote = Flow.next(questions, MainVoteActivity.class);
		Flow.waitFor(() -> {
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // 载入图片时有延后的消息
			return "没答的".equals(((TextView) vote.findViewById(R.id.main_vote_questionContent)).getText().toString());
		});
		((EditText) vote.findViewById(R.id.main_vote_questionCommentContent)).setText("也不错");
		vote.findViewById(R.id.main_vote_positive).performClick();
		// Voting is done when the positive button stops being clickable and the progress dialog is
		// gone.
		Flow.waitFor(() -> !vote.findViewById(R.id.main_vote_positive).isClickable() && !ShadowDialog.getLatestDialog().isShowing());
		// Advances the clock two seconds so that the delayed step after the vote runs and the
		// activity finishes with its result.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Flow.back(questions, vote);
		// The row's tag holds its QuestionInfoData, which should now reflect the returned result.
		QuestionInfoData now = (QuestionInfoData) Steps.row(list, 0).findViewById(R.id.result_itemParentLayout).getTag();
		assertTrue(now.answered_before && now.commented);

		// Row 1 is the question answered during setup, and it opens the comments instead.
		Steps.row(list, 1).findViewById(R.id.result_itemParentLayout).performClick();
		QuestionCommentsActivity details = Flow.next(questions, QuestionCommentsActivity.class);
		Steps.waitForRows(details.getListView(), 1);
		// The newest question, answered in single mode with the positive button, must have one
		// positive vote on the server.
		assertEquals(1, StandIn.call(asker.token, "question/asked", "page", "1", "count", "10").getAsJsonObject("data")
				.getAsJsonArray("questions").get(0).getAsJsonObject().get("vote_positive").getAsInt());
	}
}
