// Stand-in for the app's back end: the in-memory state (users, tokens, questions, answers, replies, friends, notifications) and its JSON views.
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

class Store {
	static final String API = "http://api.askapp.example/";
	// 通知开关顺序: friend_request, comment, reply, friend_question, mark_helpful
	static final String[] NOTIFY = { "friend_request", "comment", "reply", "friend_question", "mark_helpful" };

	static class User {
		long uid;
		String name, email, password, bio = "", prov, city;
		int gender = 2, marital, lock, points, helpful;
		long birthday, photo;
		boolean[] notify = { true, true, true, true, true };
		List<Integer> filter;
		Map<Integer, String[]> bindings = new TreeMap<Integer, String[]>(); // type -> {status, id}
		int loginParty;
		Set<Long> delivered = new HashSet<Long>();
	}

	static class Question {
		long qid, uid, time, image;
		int cid, target = -1, closed, points, event;
		String text, imageUrl, phones, syncWith;
		boolean pub = true, direct, deleted;
		Set<Long> friends = new LinkedHashSet<Long>();
		Set<Long> reporters = new HashSet<Long>();
		Map<Long, Integer> suggestions = new HashMap<Long, Integer>();
	}

	static class Answer {
		long aid, qid, uid, time;
		boolean anonymous, hidden;
		int vote, closed, blocked, helpful, isNew, newForAsker, newForAnswerer;
		String comment = "";
	}

	static class Reply {
		long rid, aid, uid, time;
		String text;
	}

	static class Marker {
		long aid, qid, asker, answerer, time;
		int cid;
	}

	final Gson gson = new Gson();
	final SecureRandom random = new SecureRandom();
	long nextUid = 1000, nextQid = 1, nextAid = 1, nextRid = 1, nextImage = 1;

	final Map<Long, User> users = new LinkedHashMap<Long, User>();
	final Map<String, Long> tokens = new HashMap<String, Long>();
	final Map<Long, Question> questions = new LinkedHashMap<Long, Question>();
	final Map<Long, Answer> answers = new LinkedHashMap<Long, Answer>();
	final List<Reply> replies = new ArrayList<Reply>();
	final List<Marker> markers = new ArrayList<Marker>();
	final Map<Long, Set<Long>> friends = new HashMap<Long, Set<Long>>();
	final Map<Long, Set<Long>> requests = new HashMap<Long, Set<Long>>(); // 被请求者 -> 请求者
	final Map<Long, Set<Long>> inbox = new HashMap<Long, Set<Long>>(); // 好友问题
	final Map<Long, List<JsonObject>> notes = new HashMap<Long, List<JsonObject>>();
	final Map<Long, byte[]> images = new HashMap<Long, byte[]>();
	final Map<String, long[]> oauthStates = new HashMap<String, long[]>(); // state -> {third_party, bind uid}
	final Map<Integer, List<Long>> events = new LinkedHashMap<Integer, List<Long>>();
	final Map<Long, int[]> verified = new HashMap<Long, int[]>(); // uid -> 认证的分类

	Store() {
		Seed.load(this);
	}

	// ---------- 基本操作 ----------

	long now() {
		return System.currentTimeMillis() / 1000;
	}

	String newToken() {
		byte[] b = new byte[16];
		random.nextBytes(b);
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	User newUser(String name, String email, String password) {
		User u = new User();
		u.uid = ++nextUid;
		u.name = name;
		u.email = email;
		u.password = password;
		users.put(u.uid, u);
		return u;
	}

	User byName(String name) {
		for (User u : users.values()) {
			if (u.name != null && u.name.equals(name)) return u;
		}
		return null;
	}

	User byEmail(String email) {
		for (User u : users.values()) {
			if (u.email != null && u.email.equalsIgnoreCase(email)) return u;
		}
		return null;
	}

	/** Authorization 头里找任何一个发出去的 token */
	User byAuthorization(String header) {
		if (header == null) return null;
		for (String piece : header.split("[^A-Za-z0-9]+")) {
			Long uid = tokens.get(piece);
			if (uid != null) return users.get(uid);
		}
		return null;
	}

	long putImage(byte[] bytes) {
		long id = nextImage++;
		images.put(id, bytes);
		return id;
	}

	static Set<Long> set(Map<Long, Set<Long>> map, long key) {
		Set<Long> s = map.get(key);
		if (s == null) {
			s = new LinkedHashSet<Long>();
			map.put(key, s);
		}
		return s;
	}

	boolean areFriends(long a, long b) {
		return set(friends, a).contains(b);
	}

	Answer answerOf(long qid, long uid) {
		for (Answer a : answers.values()) {
			if (a.qid == qid && a.uid == uid) return a;
		}
		return null;
	}

	List<Answer> answersOf(long qid) {
		List<Answer> list = new ArrayList<Answer>();
		for (Answer a : answers.values()) {
			if (a.qid == qid) list.add(a);
		}
		return list;
	}

	/** 按用户的开关把通知放进他的队列 */
	void notify(long to, String action, String alert, long qid, long aid, long uid, long rid, int by) {
		User u = users.get(to);
		for (int i = 0; u != null && i < NOTIFY.length; i++) {
			if (NOTIFY[i].equals(action) && !u.notify[i]) return;
		}
		if (u == null) return;
		JsonObject extra = o("action", action, "qid", qid, "aid", aid, "uid", uid, "rid", rid, "by", by, "timestamp", now());
		List<JsonObject> list = notes.get(to);
		if (list == null) {
			list = new ArrayList<JsonObject>();
			notes.put(to, list);
		}
		list.add(o("aps", o("alert", alert), "extra", extra));
	}

	// ---------- JSON ----------

	JsonObject o(Object... kv) {
		JsonObject j = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v != null) j.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : gson.toJsonTree(v));
		}
		return j;
	}

	JsonArray arr(Iterable<? extends JsonElement> items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items) {
			a.add(e);
		}
		return a;
	}

	JsonObject images(long image, String url) {
		if (image > 0) {
			return o("small", API + "img/" + image + "_s.jpg", "middle", API + "img/" + image + "_m.jpg",
					"large", API + "img/" + image + "_l.jpg");
		}
		return url == null ? null : o("small", url, "middle", url, "large", url);
	}

	JsonObject user(User u, long viewer) {
		int answerCount = 0, questionCount = 0;
		for (Answer a : answers.values()) {
			if (a.uid == u.uid) answerCount++;
		}
		for (Question q : questions.values()) {
			if (q.uid == u.uid && !q.deleted) questionCount++;
		}
		JsonObject n = new JsonObject();
		for (int i = 0; i < NOTIFY.length; i++) {
			n.addProperty(NOTIFY[i], u.notify[i]);
		}
		// 建议人: 按分类数他的回答被选为有用的次数
		Map<Integer, Integer> scores = new TreeMap<Integer, Integer>();
		for (Marker m : markers) {
			if (m.answerer == u.uid) scores.merge(m.cid, 1, Integer::sum);
		}
		JsonArray advisor = new JsonArray(), verifiedCategories = new JsonArray();
		boolean isAdvisor = false;
		for (Map.Entry<Integer, Integer> e : scores.entrySet()) {
			boolean reached = e.getValue() >= Seed.advisorScore;
			isAdvisor |= reached;
			advisor.add(o("cid", e.getKey(), "category_name", Seed.categoryName(e.getKey()), "score", e.getValue(),
					"is_advisor", reached ? 1 : 0));
		}
		int[] cids = verified.get(u.uid);
		for (int i = 0; cids != null && i < cids.length; i++) {
			verifiedCategories.add(o("cid", cids[i], "category_name", Seed.categoryName(cids[i])));
		}
		String[] prov = Seed.province(u.prov), city = Seed.city(u.prov, u.city);
		return o("uid", u.uid, "name", u.name, "gender", u.gender, "bio", u.bio, "verified", cids != null,
				"is_advisor", isAdvisor, "images", images(u.photo, null), "points", u.points,
				"answer_count", answerCount, "helpful_count", u.helpful, "question_count", questionCount,
				"birthday", u.birthday, "marital_status", u.marital, "empty_password", u.password == null,
				"email", viewer == u.uid ? u.email : null, "notifications", n,
				"privacy_settings", o("question_lock", u.lock),
				"verified_categories", verifiedCategories, "advisor_categories", advisor,
				"province", prov == null ? null : o("prov_id", prov[0], "name", prov[1]),
				"city", city == null ? null : o("city_id", city[0], "name", city[1]));
	}

	/** 匿名回答的人: 只留性别 */
	JsonObject answerer(Answer a, long viewer) {
		User u = users.get(a.uid);
		if (a.anonymous && viewer != a.uid) {
			return o("uid", 0, "gender", u.gender, "verified", false, "is_advisor", false);
		}
		return user(u, viewer);
	}

	JsonObject answer(Answer a, long viewer) {
		Question q = questions.get(a.qid);
		boolean hide = a.anonymous && viewer != a.uid;
		return o("aid", a.aid, "qid", a.qid, "uid", hide ? 0 : a.uid, "closed", a.closed, "blocked", a.blocked,
				"comment", a.comment, "time", a.time, "helpful", a.helpful, "is_new", a.isNew,
				"new_replies", viewer == q.uid ? a.newForAsker : viewer == a.uid ? a.newForAnswerer : 0,
				"vote_action", a.vote, "user", answerer(a, viewer));
	}

	JsonObject question(Question q, long viewer) {
		int[] votes = new int[3];
		int updated = 0;
		for (Answer a : answersOf(q.qid)) {
			votes[a.vote]++;
			if (a.isNew == 1 || a.newForAsker > 0) updated++;
		}
		JsonObject j = o("qid", q.qid, "text", q.text, "uid", q.uid, "time", q.time, "cid", q.cid,
				"category_name", Seed.categoryName(q.cid), "vote_neutral", votes[0], "vote_positive", votes[1],
				"vote_negative", votes[2], "user", user(users.get(q.uid), viewer), "images", images(q.image, q.imageUrl),
				"closed", q.closed, "ask_public", q.pub, "direct_question", q.direct, "points", q.points,
				"updated_comments", viewer == q.uid ? updated : 0);
		Answer mine = answerOf(q.qid, viewer);
		if (mine != null) {
			j.add("answer", answer(mine, viewer));
			j.addProperty("aid", mine.aid);
			j.addProperty("vote_action", mine.vote);
			j.addProperty("answered_before", true);
			j.addProperty("commented", mine.comment.length() > 0);
		}
		return j;
	}

	JsonObject reply(Reply r, long viewer) {
		Answer a = answers.get(r.aid);
		return o("rid", r.rid, "aid", r.aid, "time", r.time, "text", r.text,
				"uid", r.uid == a.uid && a.anonymous && viewer != a.uid ? 0 : r.uid);
	}
}
