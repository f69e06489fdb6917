/*
 * Tests the question details screen as the asker reaches it: from the results screen's list of my
 * questions. Each test creates a question and answers on the server, signs the asker in through
 * Steps, and opens the first question with openDetails. The screen's actions (star, swipe to
 * delete, share, zoom) are then checked against toasts and the answer's server record. bindSina
 * does the third-party binding on the server side, without any screen.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvovex.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class QuestionDetailsTest {
	/**
	 * The asker is registered anew for every test in setUp.
	 */
	private StandIn.Account mAsker;

	@Before
	public void setUp() {
		StandIn.online();
		mAsker = Steps.register("提问者");
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/** 从结果页的"我的提问"点开第一个问题的详情, 等 rows 个回答 */
	static QuestionCommentsActivity openDetails(MainResultsActivity results, int rows) throws Exception {
		ListView questions = (ListView) results.findViewById(R.id.result_myQuestionListview);
		Steps.waitForRows(questions, 1);
		Steps.row(questions, 0).findViewById(R.id.result_itemParentLayout).performClick();
		QuestionCommentsActivity details = Flow.next(results, QuestionCommentsActivity.class);
		Steps.waitForRows(details.getListView(), rows);
		return details;
	}

	private static MainResultsActivity results() {
		return Robolectric.buildActivity(MainResultsActivity.class).setup().get();
	}

	/**
	 * Reads an answer back as the asker, so its helpful and blocked flags can be checked.
	 */
	private JsonObject answerOnServer(long aid) {
		return StandIn.call(mAsker.token, "answer/get", "aid", String.valueOf(aid)).getAsJsonObject("data");
	}

	// 问题详情: 票数和回答, 给一个回答加星, 向右滑动删掉另一个, 分享到绑定的微博, 放大图片
	@Test
	public void detailsStarSwipeShareZoom() throws Exception {
		long qid = StandIn.ask(mAsker.token, "穿哪件好？", 1);
		long liked = Steps.answer(Steps.register("回答者"), qid, 1, "红的好看");
		long rude = Steps.answer(Steps.register("捣乱者"), qid, 2, "都难看");
		bindSina(mAsker);
		Steps.signIn(mAsker);
		final QuestionCommentsActivity details = openDetails(results(), 2);
		// Two answers are expected to count as two votes.
		assertEquals(details.getString(R.string.total_vote) + " 2",
				((TextView) details.findViewById(R.id.myquestion_item_voteTotalCount)).getText().toString());
		ListView list = details.getListView();

		// 新的回答在前: 第 0 行是 rude, 第 1 行是 liked
		Steps.row(list, 1).findViewById(R.id.question_details_answer_item_addStarLayout).performClick();
		// The star is confirmed by the toast first, and then by the answer's helpful count on the
		// server.
		Flow.waitFor(() -> details.getString(R.string.addStared).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, answerOnServer(liked).get("helpful").getAsInt());

		View rudeRow = Steps.row(list, 0);
		// The 300-pixel rightward fling is expected to reveal the row's delete layout; the
		// one-second idle lets the looper finish the reveal before visibility is checked.
		fling(rudeRow.findViewById(R.id.question_details_answer_item_gsetureFrameLy));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		View delete = rudeRow.findViewById(R.id.question_details_answer_item_deleteView);
		assertEquals(View.VISIBLE, rudeRow.findViewById(R.id.question_details_answer_item_deleteLayout).getVisibility());
		delete.performClick();
		Flow.waitFor(() -> details.getString(R.string.all_friends_deleted).equals(ShadowToast.getTextOfLatestToast()));
		// Deleting marks the answer blocked on the server and replaces the row's text with the
		// asker-deleted message.
		assertEquals(1, answerOnServer(rude).get("blocked").getAsInt());
		assertEquals(details.getString(R.string.comment_delete_byAsker), ((TextView) Steps.row(list, 0)
				.findViewById(R.id.question_details_answer_item_commentContent)).getText().toString());

		details.findViewById(R.id.myquestion_sharLayout).performClick();
		final String shared = String.format(details.getString(R.string.synchronization_success), details.getString(R.string.sina_weibo));
		// Sharing succeeds only because bindSina bound the asker's Weibo account before sign-in.
		Flow.waitFor(() -> shared.equals(ShadowToast.getTextOfLatestToast()));

		details.findViewById(R.id.myQuestion_image).performClick();
		Intent zoom = shadowOf(details).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), zoom.getComponent().getClassName());
	}

	// 不公开的问题不能加星: 只提示, 不请求
	@Test
	public void noStarOnPrivateQuestion() throws Exception {
		// ask_public 0 makes the question private, which is why starring its answer must be
		// refused.
		long qid = StandIn.ask(mAsker.token, "只问你", 1, "ask_public", "0");
		long aid = Steps.answer(Steps.register("回答者"), qid, 1, "好");
		Steps.signIn(mAsker);
		QuestionCommentsActivity details = openDetails(results(), 1);
		Steps.row(details.getListView(), 0).findViewById(R.id.question_details_answer_item_addStarLayout).performClick();
		// Idling runs the click's posted work, so the toast is in place before it is read.
		ShadowLooper.idleMainLooper();
		assertEquals(details.getString(R.string.not_addStar_forPrivateQuestion), ShadowToast.getTextOfLatestToast());
		assertEquals(0, answerOnServer(aid).get("helpful").getAsInt());
	}

	/** 像第三方授权页那样给 who 绑定新浪微博 */
	private static void bindSina(StandIn.Account who) {
		// The greedy pattern removes everything up to the last "s=", so an authorize URL ending in
		// "&s=abc" yields the state "abc". That state is echoed back to the callback together with
		// an openid built from the uid.
		JsonObject bind = StandIn.call(who.token, "oauth/bind", "third_party", "1").getAsJsonObject("data");
		String state = bind.get("authorize_url").getAsString().replaceAll(".*s=", "");
		StandIn.call(who.token, "oauth/callback", "callback_url",
				bind.get("callback_url").getAsString() + "?s=" + state + "&openid=1-t" + who.uid);
	}

	/** 手指在 v 上快速向右划过 */
	private static void fling(View v) {
		// Four events 10 ms apart move x from 20 to 320 in 100-pixel steps at a fixed y, which is
		// 300 pixels in 30 ms, fast enough to count as a fling.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 220, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 320, 10, 0));
	}
}
