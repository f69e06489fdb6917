/*
 * Exercises the event screens in Robolectric with a paused main looper. It covers the events web
 * page, the per-event question list shown two photos per row, the swipeable vote pager, sharing,
 * photo zoom and save, paging through more questions, and NewEventQuestionCache called directly.
 * setUp registers a new account for each test, drops any saved login and stores the new token, so
 * the app's requests run as that user. Because the looper is paused, nothing posted to the main
 * thread runs until a helper idles it: waitFor polls a condition, row and page force measure and
 * layout so rows and pages exist, and next builds the activity a click started. Results are then
 * read back from the server through StandIn.call.
 */
package com.telvovex.activites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvovex.StandIn;
import com.telvovex.common.CommonListener;
import com.telvovex.common.EventQuestionListener;
import com.telvovex.common.Utils;
import com.telvovex.data.QuestionInfoData;
import com.telvovex.data.entity.NewEventQuestionCache;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 活动: 活动页、活动的问题 (两个一行)、在活动里投票 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class EventsTest {
	/**
	 * The events list page. The WebView loads it, and firstEventLink resolves the event link it
	 * finds against the /mobile/ directory of this URL.
	 */
	private static final String LIST = "http://events.example/mobile/list";
	private Application app;
	private StandIn.Account me;

	@Before
	public void setUp() {
		StandIn.online();
		app = RuntimeEnvironment.getApplication();
		// The nanoTime modulo 1e9 gives up to nine digits, so each setUp registers a nickname and
		// email not used before.
		long n = System.nanoTime() % 1000000000L;
		me = StandIn.register("活动" + n, "event" + n + "@test.cn", "secret1");
		// Logging out first removes any credentials left by an earlier test before the new token
		// is stored.
		Utils.logOut(app);
		Utils.saveAccessToken(app, me.token, "", me.uid);
	}

	@After
	public void tearDown() throws Exception {
		Flow.settle();
	}

	/**
	 * Differs from Flow.waitFor in two ways: it idles once before the first check, and it puts the
	 * latest toast in the timeout message. It polls every 20 ms for up to 30 s.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		ShadowLooper.idleMainLooper();
		while (!done.call()) {
			assertTrue("timed out, last toast: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
	}

	/**
	 * Does not wait. It only works when the click has already started an activity synchronously.
	 * It asserts the class, then builds the activity through setup (create, start, resume).
	 */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * A ListView creates child views only during layout. The list is laid out at a fixed 480x4000
	 * px so that every row in these tests gets a view. The child index is the header count plus
	 * the position minus the first visible position. For example, with no headers and first
	 * visible 0, position 3 becomes child 3. getChildAt returns null for an index outside the
	 * laid-out children.
	 */
	static View row(ListView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** 活动页里第一个活动链接 (相对于页面地址) */
	static String firstEventLink() {
		// The regex captures the first href ending in events?id=<digits>; the capture is relative,
		// so it is appended to the /mobile/ base.
		Matcher m = Pattern.compile("href=\"([^\"]*events\\?id=\\d+)\"").matcher(StandIn.page(LIST));
		assertTrue(m.find());
		return "http://events.example/mobile/" + m.group(1);
	}

	/** 打开活动 eid 的问题列表, 等到有 rows 行 */
	EventQuestionListActivity openEvent(int eid, final int rows) throws Exception {
		// The event id travels as the int extra DATA, which the list activity reads to choose the
		// event.
		final EventQuestionListActivity list = Robolectric.buildActivity(EventQuestionListActivity.class,
				new Intent(app, EventQuestionListActivity.class).putExtra("DATA", eid)).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				ListView lv = list.getListView();
				// Only item rows are counted, without headers and footers. Because photos sit two
				// to a row, 3 questions make 2 rows and 6 make 3.
				return lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() - lv.getHeaderViewsCount() == rows;
			}
		});
		return list;
	}

	/** 从问题列表点第 index 张照片打开投票页, 等照片到来 */
	EventVoteActivity openVote(EventQuestionListActivity list, int index) throws Exception {
		// A question index becomes a row and a slot: row index/2, with even indexes in the first
		// image and odd indexes in the second. For example, 11 maps to row 5, second image.
		View item = row(list.getListView(), index / 2);
		item.findViewById(index % 2 == 0 ? R.id.event_vote_item_firstWebImageView : R.id.event_vote_item_secondWebImageView).performClick();
		final EventVoteActivity vote = next(list, EventVoteActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// A page counts as loaded once its image progress bar is GONE.
				return page(vote).findViewById(R.id.event_vote_imageProgress).getVisibility() == View.GONE;
			}
		});
		return vote;
	}

	/** 投票页当前显示的那一页 */
	static View page(EventVoteActivity vote) {
		ViewPager pager = (ViewPager) vote.findViewById(R.id.eventvote_viewpager);
		// 按窗口给的大小量: 滑动中换了宽度, 这版 ViewPager 会把滑动的终点算错 (窗口随后再排版时又换回来)
		int w = pager.getWidth() > 0 ? pager.getWidth() : 480, h = pager.getHeight() > 0 ? pager.getHeight() : 800;
		pager.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		pager.layout(pager.getLeft(), pager.getTop(), pager.getLeft() + w, pager.getTop() + h);
		for (int i = 0; i < 3; i++) {
			pager.computeScroll(); // 平滑滚动走完 (平时由绘制推动)
		}
		// The shown page is the child whose left edge equals the scroll offset. If the scroll
		// stopped between pages, no child matches and an AssertionError is thrown.
		int x = pager.getScrollX();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == x) return child;
		}
		throw new AssertionError("no page at " + x);
	}

	/** 手指从右向左划过 */
	static void swipeLeft(ViewPager pager) {
		// The gesture goes down at x 400, makes five moves of 60 px each to x 100 over 50 ms, then
		// lifts at x 100. This is a fast 300 px leftward drag, which the tests expect to move the
		// pager forward one page.
		long t = SystemClock.uptimeMillis();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 400, 0));
		for (int i = 1; i <= 5; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 400 - i * 60, 400, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, 400, 0));
		// Advances the paused looper by one second so the settling scroll and any posted work can
		// run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** 服务器眼中我看到的活动 1 第 index 个问题 */
	JsonObject question(int index) {
		// Fetched fresh from the server on each call, so vote_action and answer reflect votes made
		// through the app. The index selects a question within the first six of event 1.
		return StandIn.call(me.token, "question/event", "event_id", "1", "count", "6", "order", "1").getAsJsonObject("data")
				.getAsJsonArray("questions").get(index).getAsJsonObject();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	// 活动页载入活动列表; 点一个 events?id=N 链接打开该活动的问题列表
	@Test
	public void eventsPageOpensEventQuestions() throws Exception {
		EventWebViewActivity events = Robolectric.buildActivity(EventWebViewActivity.class,
				new Intent(app, EventWebViewActivity.class).putExtra(EventWebViewActivity.GOTOWEBURL, LIST)).setup().get();
		WebView web = (WebView) events.findViewById(R.id.event_webview);
		assertEquals(LIST, shadowOf(web).getLastLoadedUrl());
		String link = firstEventLink();
		// A true return means the client handles the link itself. It does so by starting
		// EventQuestionListActivity with the event id as DATA.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent intent = shadowOf(events).getNextStartedActivity();
		assertEquals(EventQuestionListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(1, intent.getIntExtra("DATA", -1));
	}

	// 活动的问题两个一行 (3 个问题两行, 第二行只有一张), 刷新回到顶部, 点一张照片在该位置打开投票页
	@Test
	public void eventQuestionsTwoARowOpenVoteAtIndex() throws Exception {
		EventQuestionListActivity list = openEvent(1, 2);
		View first = row(list.getListView(), 0), second = row(list.getListView(), 1);
		assertEquals(View.VISIBLE, first.findViewById(R.id.event_vote_item_secondWebImageView).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.event_vote_item_firstWebImageView).getVisibility());
		assertEquals(View.GONE, second.findViewById(R.id.event_vote_item_secondWebImageView).getVisibility());
		final ViewSwitcher photo = (ViewSwitcher) second.findViewById(R.id.event_vote_item_firstWebImageView);
		// The photo counts as downloaded once the ViewSwitcher shows its second child and that
		// ImageView holds a drawable.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return photo.getDisplayedChild() == 1 && ((ImageView) photo.getChildAt(1)).getDrawable() != null;
			}
		});
		list.getListView().setSelection(1);
		assertEquals(1, list.getListView().getSelectedItemPosition());
		// Refresh moves the selection back to the top, from 1 to 0.
		list.findViewById(R.id.event_vote_refreshBtn).performClick();
		assertEquals(0, list.getListView().getSelectedItemPosition());
		second.findViewById(R.id.event_vote_item_firstWebImageView).performClick();
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(EventVoteActivity.class.getName(), intent.getComponent().getClassName());
		// The first image of row 1 is question index 2 (row 1 × 2 + slot 0), which is passed as
		// DATA.
		assertEquals(2, intent.getIntExtra("DATA", -1));
	}

	// 投票页: 滑到下一题, 写评论、选匿名、点认同; 服务器记下这一票, 两秒后显示结果条
	@Test
	public void swipeAndVoteWithCommentAnonymously() throws Exception {
		EventQuestionListActivity list = openEvent(1, 2);
		final EventVoteActivity vote = openVote(list, 0);
		ViewPager pager = (ViewPager) vote.findViewById(R.id.eventvote_viewpager);
		String firstText = text(page(vote), R.id.event_vote_questionContent);
		swipeLeft(pager);
		assertEquals(1, pager.getCurrentItem());
		// page(vote) is read again after the swipe so it returns the new page, whose question text
		// must differ from the first one.
		final View p = page(vote);
		assertTrue(!firstText.equals(text(p, R.id.event_vote_questionContent)));
		((EditText) p.findViewById(R.id.event_vote_questionCommentContent)).setText("好看");
		p.findViewById(R.id.event_vote_anonymousLayout).performClick();
		p.findViewById(R.id.event_vote_positive).performClick();
		// The comment box being cleared signals that the vote request has completed.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((EditText) p.findViewById(R.id.event_vote_questionCommentContent)).getText().length() == 0;
			}
		});
		JsonObject mine = question(1);
		assertEquals(1, mine.get("vote_action").getAsInt());
		assertEquals("好看", mine.getAsJsonObject("answer").get("comment").getAsString());
		// A second account reads the answers. uid 0 shows the anonymous option hid the voter while
		// the comment stayed visible.
		StandIn.Account other = StandIn.register("旁人" + me.uid, "other" + me.uid + "@test.cn", "secret1");
		JsonObject answer = StandIn.call(other.token, "question/answers", "qid", mine.get("qid").getAsString())
				.getAsJsonObject("data").getAsJsonArray("answers").get(0).getAsJsonObject();
		assertEquals("好看", answer.get("comment").getAsString());
		assertEquals(0, answer.get("uid").getAsLong());
		// The result bar appears only after a two-second delay, so the looper is advanced that
		// far. One positive vote gives 100% agreement.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		assertEquals(View.VISIBLE, p.findViewById(R.id.event_vote_voteResultLayout).getVisibility());
		assertEquals(View.GONE, p.findViewById(R.id.event_vote_voteLayout).getVisibility());
		assertEquals(100, ((ProgressBar) p.findViewById(R.id.event_vote_bottomResultAgreeProgressView)).getProgress());
		assertEquals("100%", text(p, R.id.event_vote_bottomResultAgreePercentView));
		assertEquals(View.VISIBLE, p.findViewById(R.id.event_vote_bottomResultAgreeCommentView).getVisibility());
	}

	// 分享到已绑定的新浪微博 (question/share)
	@Test
	public void shareToBoundWeibo() throws Exception {
		// Binds Weibo on the server. The s= parameter of the authorize URL is taken as state, and
		// the callback is completed with an openid built from the uid. The share popup then shows
		// the Sina button.
		String state = StandIn.call(me.token, "oauth/bind", "third_party", "1").getAsJsonObject("data").get("authorize_url")
				.getAsString().replaceAll(".*s=", "");
		StandIn.call(me.token, "oauth/callback", "callback_url", "http://api.askapp.example/oauth/cb?s=" + state + "&openid=weibo" + me.uid);
		EventVoteActivity vote = openVote(openEvent(1, 2), 1);
		page(vote).findViewById(R.id.event_vote_shareLayout).performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View sina = popup.getContentView().findViewById(R.id.myquestion_shareView_sinaBtn);
		assertEquals(View.VISIBLE, sina.getVisibility());
		sina.performClick();
		// The expected toast is synchronization_success formatted with the sina_weibo name.
		final String shared = String.format(vote.getString(R.string.synchronization_success), vote.getString(R.string.sina_weibo));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shared.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	// 点照片出现放大/保存; 放大把照片交给看图页, 保存写到 SD 卡
	@Test
	public void zoomAndSavePhoto() throws Exception {
		// Saving needs external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EventVoteActivity vote = openVote(openEvent(1, 2), 0);
		View p = page(vote);
		p.performClick();
		assertEquals(View.VISIBLE, p.findViewById(R.id.event_vote_magnifier_saveLayout).getVisibility());
		p.findViewById(R.id.event_vote_galleryViewmagnifier_icon).performClick();
		Intent viewer = shadowOf(vote).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The bitmap is not placed in the intent. BMP_DATA flags that it was left in BitmapCache
		// under SOURCE_FLAG.
		assertTrue(viewer.getBooleanExtra("BMP_DATA", false));
		assertNotNull(com.telvovex.common.BitmapCache.popBmp(ImageViewerActivity.SOURCE_FLAG));
		p.findViewById(R.id.event_vote_saveimage_icon).performClick();
		assertEquals(vote.getString(R.string.save_image_success), ShadowToast.getTextOfLatestToast());
		// The save is expected to have written at least one file into QAsk under external storage.
		File[] saved = new File(Environment.getExternalStorageDirectory(), "QAsk").listFiles();
		assertTrue(saved != null && saved.length > 0);
	}

	// 评论过的问题, 右上角打开评论页
	@Test
	public void openCommentsOfCommentedQuestion() throws Exception {
		// Answering through the API before the page opens makes question 2 a commented one. Its
		// comment view then opens QuestionCommentsActivity with a QuestionInfoData carrying the
		// same qid.
		StandIn.post(me.token, "answer/add", "qid", question(2).get("qid").getAsString(), "vote_action", "2", "comment", "一般");
		EventVoteActivity vote = openVote(openEvent(1, 2), 2);
		page(vote).findViewById(R.id.event_vote_galleryview_commentView).performClick();
		Intent comments = shadowOf(vote).getNextStartedActivity();
		assertEquals(QuestionCommentsActivity.class.getName(), comments.getComponent().getClassName());
		assertEquals(question(2).get("qid").getAsLong(), ((com.telvovex.data.QuestionInfoData) comments.getSerializableExtra("DATA")).qid);
	}

	// 13 个问题, 每页 6 个: 列表"加载更多"取第二页; 投票页滑过已取到的问题时取第三页 (page/start)
	@Test
	public void moreQuestionsLoadByPage() throws Exception {
		StandIn.Account editor = StandIn.register("小编" + me.uid, "editor" + me.uid + "@test.cn", "secret1");
		// Questions are added until event 2 has at least 13, so the test works whatever count the
		// server already holds.
		while (StandIn.call(me.token, "question/event", "event_id", "2").getAsJsonObject("data").get("total").getAsInt() < 13) {
			StandIn.ask(editor.token, "活动新问题", 2, "event_id", "2");
		}
		// With pages of 6, the first page fills 3 rows. The single footer is the load-more item.
		final EventQuestionListActivity list = openEvent(2, 3);
		final ListView lv = list.getListView();
		assertEquals(1, lv.getFooterViewsCount());
		// Rows 0 to 2 are items, so position 3 is the footer. Clicking it loads the second page,
		// giving 12 questions in 6 rows.
		row(lv, 3).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return lv.getAdapter().getCount() - lv.getFooterViewsCount() == 6;
			}
		});
		// Index 11 is the last question loaded. Swiping to 12 makes the pager request the third
		// page, and the wait ends when that page shows the expected question text.
		final EventVoteActivity vote = openVote(list, 11);
		ViewPager pager = (ViewPager) vote.findViewById(R.id.eventvote_viewpager);
		swipeLeft(pager);
		assertEquals(12, pager.getCurrentItem());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "这碗面看起来好吃吗？".equals(text(page(vote), R.id.event_vote_questionContent));
			}
		});
	}

	// 在别处已经投过的问题再投: 服务器回 -30, 投票页改为显示结果
	@Test
	public void voteOnAnsweredQuestionShowsResults() throws Exception {
		final EventVoteActivity vote = openVote(openEvent(1, 2), 0);
		View p = page(vote);
		// The vote is recorded through the API after the page has opened. The screen still offers
		// vote buttons, but the server now rejects the app's neutral vote.
		StandIn.post(me.token, "answer/add", "qid", question(0).get("qid").getAsString(), "vote_action", "2", "comment", "");
		p.findViewById(R.id.event_vote_neutral).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(vote).findViewById(R.id.event_vote_voteResultLayout).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.GONE, p.findViewById(R.id.event_vote_voteLayout).getVisibility());
	}

	/** 记下活动问题缓存给的题 (index) 和错误 */
	static class Got implements EventQuestionListener, CommonListener {
		final List<String> calls = new ArrayList<String>();
		public void onStartWaiting() {}
		public void onGetQuestionData(int index, QuestionInfoData questionInfo) { calls.add("题" + index); }
		public void onGetQuestionImageData(int index, byte[] image) {}
		public void onGetQuestionError(int index, String errorMsg) { calls.add("错" + index); }
		public void onGetImageError(int index, String errorMsg) {}
		public void onResponse() { calls.add("到了"); }
		public void onError(String errorMsg) { calls.add("错"); }
	}

	// 活动问题缓存: 换活动时上一个活动的回应不混进来; 取一页时排队要的题、排队要的下一页都有着落
	@Test
	public void questionCacheServesWhatWasQueued() throws Exception {
		// getInstance returns one shared cache; initialize sets the event and the page size.
		final NewEventQuestionCache cache = NewEventQuestionCache.getInstance(app);
		cache.initialize(1, 6);
		cache.getNewQuestions(null);
		ShadowLooper.idleMainLooper();
		// Polls for up to 30 s (1500 × 20 ms) until the main looper has a pending message, meaning
		// event 1's response is queued but not yet processed. Re-initializing for event 2 at that
		// point then requires the cache to drop that response.
		for (int i = 0; i < 1500 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			Thread.sleep(20); // 活动 1 的回应已到, 还没处理
		}
		cache.initialize(2, 6);
		final Got list = new Got();
		cache.getNewQuestions(null, list);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !list.calls.isEmpty();
			}
		});
		JsonArray page = StandIn.call(me.token, "question/event", "event_id", "2", "count", "6", "order", "1")
				.getAsJsonObject("data").getAsJsonArray("questions");
		// The cache must hold exactly event 2's first page, matching in count and in the first
		// qid.
		assertEquals(page.size(), cache.questionList.size());
		assertEquals(page.get(0).getAsJsonObject().get("qid").getAsLong(), cache.questionList.get(0).qid);

		// 列表取下一页时投票页要第 1 题: 这一页到了就给它
		cache.initialize(1, 2);
		final Got more = new Got(), vote = new Got();
		cache.getNewQuestions(null, more);
		// Asks for question 1 while the 2-question page is still in flight. The vote listener must
		// receive exactly one 题1 once the page arrives.
		cache.getQuestion(1, vote);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !more.calls.isEmpty();
			}
		});
		assertEquals(Arrays.asList("题1"), vote.calls);

		// 取第 0 题时又要下一页 (不带序号): 随后取到第二页
		cache.initialize(1, 2);
		// getQuestion(0) starts a fetch, and the page request without an index is queued behind
		// it. Event 1 has 3 questions, so the first page gives 2 and the second gives 1, which
		// reaches 3.
		cache.getQuestion(0, new Got());
		cache.getNewQuestions(more);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cache.questionList.size() == 3;
			}
		});
	}
}
