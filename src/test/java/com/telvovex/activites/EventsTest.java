package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.entity.NewEventQuestionCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.net.URI;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	static final String EVENTS_PAGE = "http://events.example/mobile/list";

	// 活动页: WebView 打开活动列表; 点一个活动的链接 (events?id=N) 打开该活动的问题列表
	@Test
	public void eventsPageOpensAnEvent() throws Exception {
		TestApp.login(TestApp.newUser("甲"));
		EventWebViewActivity page = Robolectric.buildActivity(EventWebViewActivity.class,
				new Intent().putExtra("GO_TO_WEB_URL", EVENTS_PAGE)).setup().get();
		WebView web = (WebView) page.findViewById(R.id.event_webview);
		assertEquals(EVENTS_PAGE, shadowOf(web).getLastLoadedUrl());

		// WebView 在 Robolectric 下不显示网页: 取同一页面, 像点击那样把第一个链接交给 WebViewClient
		Matcher link = Pattern.compile("href=\"(events\\?id=(\\d+))\"").matcher(StandIn.page(EVENTS_PAGE));
		assertTrue(link.find());
		String url = URI.create(EVENTS_PAGE).resolve(link.group(1)).toString();
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
		Intent event = shadowOf(page).getNextStartedActivityForResult().intent;
		assertEquals(EventQuestionListActivity.class.getName(), event.getComponent().getClassName());
		assertEquals(Integer.parseInt(link.group(2)), event.getIntExtra("DATA", -1));
	}

	private static EventQuestionListActivity openEvent(int eid) throws Exception {
		final EventQuestionListActivity list = Robolectric.buildActivity(EventQuestionListActivity.class,
				new Intent().putExtra("DATA", eid)).setup().get();
		TestApp.waitFor(() -> list.getListView().getAdapter() != null);
		shadowOf(list.getListView()).populateItems();
		return list;
	}

	// 活动的问题: 每行两张图 (question/event); 点一张打开投票界面, 从这个问题开始
	@Test
	public void eventQuestionsTwoPerRow() throws Exception {
		TestApp.login(TestApp.newUser("乙"));
		EventQuestionListActivity list = openEvent(1);
		assertEquals(3, NewEventQuestionCache.getInstance(list).questionList.size());
		ListView rows = list.getListView();
		View second = rows.getChildAt(0).findViewById(R.id.event_vote_item_secondWebImageView);
		View lone = rows.getChildAt(1).findViewById(R.id.event_vote_item_secondWebImageView);
		assertEquals(View.GONE, lone.getVisibility());
		second.performClick();
		Intent vote = shadowOf(list).getNextStartedActivity();
		assertEquals(EventVoteActivity.class.getName(), vote.getComponent().getClassName());
		assertEquals(1, vote.getIntExtra("DATA", -1));
		list.findViewById(R.id.event_vote_refreshBtn).performClick();
	}

	// 在活动里投票: 写评论, 选匿名, 点"赞同" -> answer/add; 结果条显示出来
	@Test
	public void voteInEvent() throws Exception {
		TestApp.login(TestApp.newUser("丙"));
		EventQuestionListActivity list = openEvent(2);
		list.getListView().getChildAt(0).findViewById(R.id.event_vote_item_firstWebImageView).performClick();
		final EventVoteActivity vote = Robolectric.buildActivity(EventVoteActivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		final QuestionInfoData first = NewEventQuestionCache.getInstance(list).questionList.get(0);
		ViewPager pager = (ViewPager) vote.findViewById(R.id.eventvote_viewpager);
		assertEquals(0, pager.getCurrentItem());
		View pageView = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView t = (TextView) pager.getChildAt(i).findViewById(R.id.event_vote_questionContent);
			if (t.getText().toString().equals(first.getText())) pageView = pager.getChildAt(i);
		}
		final View page = pageView;
		((TextView) page.findViewById(R.id.event_vote_questionCommentContent)).setText("好看");
		page.findViewById(R.id.event_vote_anonymousLayout).performClick();
		assertTrue(((CheckBox) page.findViewById(R.id.event_vote_anonymousCheckBox)).isChecked());
		page.findViewById(R.id.event_vote_positive).performClick();
		TestApp.waitFor(() -> first.answered_before);
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, page.findViewById(R.id.event_vote_voteResultLayout).getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.event_vote_voteLayout).getVisibility());
		assertEquals("100%", ((TextView) page.findViewById(R.id.event_vote_bottomResultAgreePercentView)).getText().toString());

		StandIn.Account other = TestApp.newUser("丁");
		JsonObject answer = StandIn.call(other.token, "question/answers", "qid", String.valueOf(first.qid))
				.getAsJsonObject("data").getAsJsonArray("answers").get(0).getAsJsonObject();
		assertEquals("好看", answer.get("comment").getAsString());
		assertEquals(0, answer.get("uid").getAsLong()); // 匿名: 别人看不到是谁
	}
}
