// Stand-in for the app's back end (api.askapp.example, n.api.askapp.example): every API call, answered from the in-memory state.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import standin.StandInServer.Fail;
import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Answer;
import standin.Store.Marker;
import standin.Store.Question;
import standin.Store.Reply;
import standin.Store.User;

class Api implements StandInServer.Host {
	static final String[] PARTIES = { "", "新浪微博", "腾讯微博", "QQ", "人人网", "开心网" };

	private final Store s;
	private final Pages mPages;

	Api(Store store, Pages pages) {
		s = store;
		mPages = pages;
	}

	@Override
	public Resp handle(Req r) throws Exception {
		String path = r.path.replaceAll("^/+|/+$", "");
		User me = s.byAuthorization(r.headers.getFirst("Authorization"));
		JsonElement data;
		try {
			data = call(path, r, me);
		} catch (Fail f) {
			return Resp.json(s.o("code", f.code, "message", f.getMessage()));
		}
		if (data == null) return mPages.handle(r);
		return Resp.json(s.o("code", 0, "message", "", "data", data));
	}

	private static User need(User me) {
		if (me == null) throw new Fail(-13, "请先登录");
		return me;
	}

	private JsonElement call(String path, Req r, User me) {
		switch (path) {
			// ---------- 用户 ----------
			case "user/register": {
				String name = trim(r.p("name")), email = trim(r.p("email")), password = r.p("password");
				if (name.isEmpty()) throw new Fail(-2, "昵称不能为空");
				checkEmail(email);
				checkPassword(password);
				if (s.byName(name) != null) throw new Fail(-22, "昵称已存在");
				if (s.byEmail(email) != null) throw new Fail(-23, "邮箱已被注册");
				User u = s.newUser(name, email, password);
				u.gender = r.i("gender", 2);
				u.birthday = r.l("birthday", 0);
				return login(u);
			}
			case "user/login": {
				String account = trim(r.p("account"));
				User u = s.byEmail(account) != null ? s.byEmail(account) : s.byName(account);
				if (u == null || u.password == null || !u.password.equals(r.p("password"))) {
					throw new Fail(-8, "帐号或密码错误");
				}
				return login(u);
			}
			case "user/get": {
				need(me);
				return s.user(r.p("uid") == null ? me : user(r.l("uid", 0)), me.uid);
			}
			case "user/update":
				return update(need(me), r);
			case "user/search": {
				need(me);
				String q = trim(r.p("q")).toLowerCase();
				List<JsonElement> found = new ArrayList<JsonElement>();
				for (User u : s.users.values()) {
					if (u != me && !q.isEmpty() && (u.name.toLowerCase().contains(q)
							|| (u.email != null && u.email.toLowerCase().contains(q)))) {
						found.add(s.user(u, me.uid));
					}
				}
				return s.o("users", s.arr(found));
			}
			case "user/bindings": {
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (Map.Entry<Integer, String[]> b : need(me).bindings.entrySet()) {
					list.add(s.o("type", b.getKey(), "status", Integer.parseInt(b.getValue()[0]), "id", b.getValue()[1]));
				}
				return s.o("bindings", s.arr(list));
			}
			case "user/unbind": {
				int tp = r.i("third_party", 0);
				String[] b = need(me).bindings.get(tp);
				if (me.loginParty == tp && me.password == null) throw new Fail(-34, "不能解除登录所用帐号的绑定");
				if (b != null) b[0] = "2";
				return new JsonObject();
			}
			case "oauth/login":
			case "oauth/bind": {
				int tp = r.i("third_party", 0);
				if (tp < 1 || tp >= PARTIES.length) throw new Fail(-31, "不支持的第三方帐号");
				String state = s.newToken();
				s.oauthStates.put(state, new long[] { tp, path.equals("oauth/bind") ? need(me).uid : 0 });
				return s.o("authorize_url", Store.API + "oauth/authorize?s=" + state, "callback_url", Store.API + "oauth/cb");
			}
			case "oauth/callback":
				return oauthCallback(r);
			case "geo/areas": {
				List<JsonElement> provinces = new ArrayList<JsonElement>();
				for (String[] p : Seed.AREAS) {
					List<JsonElement> cities = new ArrayList<JsonElement>();
					for (int i = 2; i < p.length; i += 2) {
						cities.add(s.o("city_id", p[i], "name", p[i + 1]));
					}
					provinces.add(s.o("prov_id", p[0], "name", p[1], "cities", s.arr(cities)));
				}
				return s.o("provinces", s.arr(provinces));
			}
			case "misc/get_upgrade_info":
				return s.o("client", s.o("force_upgrade", Seed.forceUpgrade, "download_url", Seed.downloadUrl,
						"description", Seed.upgradeDescription, "version", Seed.clientVersion),
						"need_invite_code", Seed.needInviteCode);

			// ---------- 类别 ----------
			case "category/get": {
				List<Integer> selected = filter(me);
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (String[] c : Seed.CATEGORIES) {
					int cid = Integer.parseInt(c[0]);
					list.add(s.o("cid", cid, "name", c[1], "selected", selected.contains(cid), "sample_question", c[2]));
				}
				return s.o("categories", s.arr(list), "selected", s.gson.toJsonTree(selected));
			}
			case "filter/set": {
				List<Integer> cids = new ArrayList<Integer>();
				for (long cid : ids(r.p("cids"))) {
					category((int) cid);
					cids.add((int) cid);
				}
				need(me).filter = cids;
				me.delivered.clear();
				return new JsonObject();
			}

			// ---------- 提问 ----------
			case "question/add":
				return addQuestion(need(me), r);
			case "question/share": {
				question(r.l("qid", 0));
				for (long tp : ids(r.p("third_parties"))) {
					String[] b = need(me).bindings.get((int) tp);
					if (b == null || !b[0].equals("1")) {
						if (tp == 1) throw new Fail(-35, "尚未绑定新浪微博");
						if (tp == 2) throw new Fail(-36, "尚未绑定腾讯微博");
						throw new Fail(-20, "尚未绑定该第三方帐号");
					}
				}
				return s.o("qid", r.l("qid", 0), "third_parties", r.p("third_parties"));
			}
			case "question/public":
				return publicQuestions(need(me), r);
			case "question/friend": {
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (Question q : friendQuestions(need(me))) {
					list.add(s.question(q, me.uid));
				}
				return s.o("questions", s.arr(list), "start", 0, "total", list.size());
			}
			case "question/friend/count":
				return s.o("questions", new JsonArray(), "start", 0, "total", friendQuestions(need(me)).size());
			case "question/friend/remove":
				Store.set(s.inbox, need(me).uid).removeAll(ids(r.p("qids")));
				return new JsonObject();
			case "question/mark": {
				Question q = question(r.l("qid", 0));
				if (!q.reporters.add(need(me).uid)) throw new Fail(-39, "你已经举报过这个问题");
				q.closed = 1;
				return new JsonObject();
			}
			case "question/category/suggest":
				question(r.l("qid", 0)).suggestions.put(need(me).uid, category(r.i("cid", 0)));
				return new JsonObject();
			case "marker/get": {
				String type = r.p("type") == null ? "question" : r.p("type");
				if (!type.equals("question")) throw new Fail(-40, "错误的举报类型");
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (int i = 0; i < Seed.MARKER_REASONS.length; i++) {
					list.add(s.o("reason_id", i + 1, "type", type, "reason", Seed.MARKER_REASONS[i]));
				}
				return s.o("markers", s.arr(list));
			}
			case "question/asked":
				return askedQuestions(need(me), r);
			case "question/commented": {
				List<Question> list = new ArrayList<Question>();
				for (Answer a : s.answers.values()) {
					if (a.uid == need(me).uid && !a.hidden && !s.questions.get(a.qid).deleted) {
						list.add(0, s.questions.get(a.qid));
					}
				}
				return page(list, me, r, 10);
			}
			case "question/get":
				need(me);
				return s.question(question(r.l("qid", 0)), me.uid);
			case "question/delete":
				for (long qid : ids(r.p("qid"))) {
					Question q = question(qid);
					if (q.uid != need(me).uid) throw new Fail(-29, "不是你的问题");
					q.deleted = true;
					for (Set<Long> box : s.inbox.values()) {
						box.remove(qid);
					}
					for (List<Long> event : s.events.values()) {
						event.remove(qid);
					}
				}
				return new JsonObject();
			case "question/event":
				return eventQuestions(need(me), r);
			case "question/answers": {
				Question q = question(r.l("qid", 0));
				List<Answer> list = s.answersOf(q.qid);
				Collections.reverse(list);
				int count = Math.max(1, r.i("count", 50)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
				List<JsonElement> items = new ArrayList<JsonElement>();
				for (Answer a : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
					items.add(s.answer(a, need(me).uid));
					if (me.uid == q.uid) a.isNew = 0;
				}
				return s.o("total", list.size(), "answers", s.arr(items));
			}

			// ---------- 回答 ----------
			case "answer/add":
				return addAnswer(need(me), r);
			case "answer/get":
				need(me);
				return s.answer(answer(r.l("aid", 0)), me.uid);
			case "answer/delete":
				for (long aid : ids(r.p("aid"))) {
					Answer a = answer(aid);
					if (a.uid != need(me).uid) throw new Fail(-41, "不是你的回答");
					a.hidden = true;
				}
				return new JsonObject();
			case "answer/mark_helpful": {
				Answer a = answer(r.l("aid", 0));
				Question q = s.questions.get(a.qid);
				if (q.uid != need(me).uid) throw new Fail(-29, "只有提问者可以选为有用");
				if (a.comment.isEmpty()) throw new Fail(-38, "没有评论的回答不能选为有用");
				if (a.helpful == 1) throw new Fail(-31, "已经选为有用了");
				a.helpful = 1;
				User answerer = s.users.get(a.uid);
				answerer.helpful++;
				answerer.points++;
				q.points++;
				Marker m = new Marker();
				m.aid = a.aid;
				m.qid = q.qid;
				m.cid = q.cid;
				m.asker = me.uid;
				m.answerer = a.uid;
				m.time = s.now();
				s.markers.add(m);
				s.notify(a.uid, "mark_helpful", me.name + " 把你的建议选为有用", q.qid, a.aid, me.uid, 0, 0);
				return new JsonObject();
			}
			case "answer/block": {
				Answer a = answer(r.l("aid", 0));
				if (s.questions.get(a.qid).uid != need(me).uid) throw new Fail(-29, "不是你的问题");
				a.blocked = 1;
				a.closed = 1;
				return new JsonObject();
			}
			case "answer/close_reply": {
				Answer a = answer(r.l("aid", 0));
				party(a, need(me));
				a.closed = 1;
				return new JsonObject();
			}
			case "answer/helpful": {
				List<Marker> list = new ArrayList<Marker>();
				for (Marker m : s.markers) {
					if (m.answerer == need(me).uid) list.add(0, m);
				}
				int count = Math.max(1, r.i("count", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
				List<JsonElement> items = new ArrayList<JsonElement>();
				for (Marker m : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
					items.add(s.o("qid", m.qid, "aid", m.aid, "cid", m.cid, "category_name", Seed.categoryName(m.cid),
							"time", m.time, "user", s.user(s.users.get(m.asker), me.uid)));
				}
				return s.o("total", list.size(), "markers", s.arr(items));
			}

			// ---------- 对话 ----------
			case "reply/get": {
				Answer a = answer(r.l("aid", 0));
				long after = r.l("after_id", 0);
				List<JsonElement> list = new ArrayList<JsonElement>();
				for (Reply reply : s.replies) {
					if (reply.aid == a.aid && reply.rid > after) list.add(s.reply(reply, need(me).uid));
				}
				if (me.uid == s.questions.get(a.qid).uid) a.newForAsker = 0;
				if (me.uid == a.uid) a.newForAnswerer = 0;
				return s.o("has_more", false, "replies", s.arr(list));
			}
			case "reply/add": {
				Answer a = answer(r.l("aid", 0));
				boolean asker = party(a, need(me));
				if (a.closed == 1) throw new Fail(-17, "对话已关闭");
				String text = trim(r.p("text"));
				if (text.isEmpty()) throw new Fail(-1, "回复不能为空");
				Reply reply = new Reply();
				reply.rid = s.nextRid++;
				reply.aid = a.aid;
				reply.uid = me.uid;
				reply.text = text;
				reply.time = s.now();
				s.replies.add(reply);
				Question q = s.questions.get(a.qid);
				String who = !asker && a.anonymous ? "匿名用户" : me.name;
				if (asker) {
					a.newForAnswerer++;
					s.notify(a.uid, "reply", who + " 回复了你: " + text, q.qid, a.aid, me.uid, reply.rid, 0);
				} else {
					a.newForAsker++;
					s.notify(q.uid, "reply", who + " 回复了你: " + text, q.qid, a.aid, a.anonymous ? 0 : me.uid, reply.rid, 1);
				}
				return s.reply(reply, me.uid);
			}

			// ---------- 好友 ----------
			case "friend/get":
				return users(Store.set(s.friends, need(me).uid), me);
			case "friend/request/get":
				return users(Store.set(s.requests, need(me).uid), me);
			case "friend/request/count":
				return s.o("total", Store.set(s.requests, need(me).uid).size(), "friends", new JsonArray());
			case "friend/add":
				for (long uid : ids(r.p("friend_uids"))) {
					User u = user(uid);
					if (u == need(me) || s.areFriends(me.uid, uid)) continue;
					if (Store.set(s.requests, me.uid).contains(uid)) {
						befriend(me.uid, uid);
					} else if (Store.set(s.requests, uid).add(me.uid)) {
						s.notify(uid, "friend_request", me.name + " 请求加你为好友", 0, 0, me.uid, 0, 0);
					}
				}
				return new JsonObject();
			case "friend/accept":
				for (long uid : ids(r.p("friend_uids"))) {
					if (Store.set(s.requests, need(me).uid).contains(uid)) befriend(me.uid, uid);
				}
				return new JsonObject();
			case "friend/reject":
				Store.set(s.requests, need(me).uid).removeAll(ids(r.p("friend_uids")));
				return new JsonObject();
			case "friend/remove":
				for (long uid : ids(r.p("friend_uids"))) {
					Store.set(s.friends, need(me).uid).remove(uid);
					Store.set(s.friends, uid).remove(me.uid);
				}
				return new JsonObject();
			case "friend/status": {
				long uid = user(r.l("uid", 0)).uid;
				int status = s.areFriends(need(me).uid, uid) ? 1
						: Store.set(s.requests, uid).contains(me.uid) || Store.set(s.requests, me.uid).contains(uid) ? 2 : 0;
				return s.o("status", status, "uid", uid);
			}

			// ---------- 通知 ----------
			case "notification/pull": {
				List<JsonObject> list = s.notes.remove(need(me).uid);
				return s.o("notifications", s.arr(list == null ? new ArrayList<JsonObject>() : list));
			}
		}
		return null;
	}

	// ---------- 用户 ----------

	private JsonObject login(User u) {
		String token = s.newToken();
		s.tokens.put(token, u.uid);
		return s.o("access_token", token, "access_token_secret", s.newToken(), "uid", u.uid, "user", s.user(u, u.uid));
	}

	private JsonObject update(User me, Req r) {
		String name = trim(r.p("name"));
		if (!name.isEmpty() && !name.equals(me.name)) {
			if (s.byName(name) != null) throw new Fail(-22, "昵称已存在");
			me.name = name;
		}
		String email = trim(r.p("email"));
		if (!email.isEmpty() && !email.equalsIgnoreCase(String.valueOf(me.email))) {
			checkEmail(email);
			if (s.byEmail(email) != null) throw new Fail(-23, "邮箱已被注册");
			me.email = email;
		}
		String password = r.p("password");
		if (password != null && !password.isEmpty()) {
			if (me.password != null && !me.password.equals(r.p("old_password"))) throw new Fail(-4, "原密码不正确");
			checkPassword(password);
			me.password = password;
		}
		if (r.p("bio") != null) me.bio = r.p("bio");
		me.gender = r.i("gender", me.gender);
		me.birthday = r.l("birthday", me.birthday);
		me.marital = r.i("marital_status", me.marital);
		me.lock = r.i("question_lock", me.lock);
		if (r.p("province") != null) {
			me.prov = r.p("province");
			me.city = r.p("city");
		}
		for (int i = 0; i < Store.NOTIFY.length; i++) {
			String v = r.p("notify_" + Store.NOTIFY[i]);
			if (v != null) me.notify[i] = v.equals("1");
		}
		if (r.files.get("icon") != null) me.photo = s.putImage(r.files.get("icon"));
		return s.user(me, me.uid);
	}

	private JsonObject oauthCallback(Req r) {
		String url = r.p("callback_url");
		Map<String, String> q = new HashMap<String, String>();
		try {
			Req.form(new URI(url).getRawQuery(), q);
		} catch (Exception e) {
			throw new Fail(-12, "无效的回调地址");
		}
		long[] state = s.oauthStates.remove(q.get("s"));
		if (state == null) throw new Fail(-12, "无效的回调地址");
		String openid = q.get("openid");
		if (openid == null || openid.isEmpty()) throw new Fail(-11, "授权未完成");
		int tp = (int) state[0];
		User owner = null;
		for (User u : s.users.values()) {
			String[] b = u.bindings.get(tp);
			if (b != null && b[0].equals("1") && b[1].equals(openid)) owner = u;
		}
		if (state[1] != 0) {
			if (owner != null && owner.uid != state[1]) throw new Fail(-33, "该帐号已绑定其他用户");
			User me = s.users.get(state[1]);
			me.bindings.put(tp, new String[] { "1", openid });
			return s.o("action", 2, "thirdPartyFlag", tp, "user", s.user(me, me.uid));
		}
		boolean isNew = owner == null;
		if (isNew) {
			String name = PARTIES[tp] + "用户";
			for (int n = 1; s.byName(name) != null; n++) {
				name = PARTIES[tp] + "用户" + n;
			}
			owner = s.newUser(name, null, null);
			owner.loginParty = tp;
			owner.bindings.put(tp, new String[] { "1", openid });
		}
		JsonObject j = login(owner);
		j.addProperty("is_new_user", isNew ? 1 : 0);
		j.addProperty("need_update_profile", isNew);
		j.add("third_party_info", s.o("name", owner.name, "gender", owner.gender));
		j.addProperty("thirdPartyFlag", tp);
		j.addProperty("action", 1);
		return j;
	}

	private List<Integer> filter(User me) {
		if (me != null && me.filter != null) return me.filter;
		List<Integer> all = new ArrayList<Integer>();
		for (String[] c : Seed.CATEGORIES) {
			int cid = Integer.parseInt(c[0]);
			if (me == null || !(me.gender == 0 && cid == 3 || me.gender == 1 && cid == 4)) all.add(cid);
		}
		return all;
	}

	private JsonObject users(Iterable<Long> uids, User me) {
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (long uid : uids) {
			list.add(s.user(s.users.get(uid), me.uid));
		}
		return s.o("total", list.size(), "friends", s.arr(list));
	}

	private void befriend(long a, long b) {
		Store.set(s.requests, a).remove(b);
		Store.set(s.requests, b).remove(a);
		Store.set(s.friends, a).add(b);
		Store.set(s.friends, b).add(a);
	}

	// ---------- 问题 ----------

	private JsonObject addQuestion(User me, Req r) {
		int cid = category(r.i("cid", 0));
		String text = trim(r.p("text"));
		if (text.isEmpty()) throw new Fail(-24, "问题内容不能为空");
		Question q = new Question();
		byte[] photo = r.files.get("photo");
		String photoUrl = r.p("photo");
		if (photo != null && photo.length > 0) {
			q.image = s.putImage(photo);
		} else if (photoUrl != null && photoUrl.matches("^" + Store.API + "img/\\d+_.*")) {
			q.image = Long.parseLong(photoUrl.replaceAll("^" + Store.API + "img/(\\d+)_.*", "$1"));
		} else if (photoUrl != null && !photoUrl.trim().isEmpty()) {
			q.imageUrl = photoUrl.trim();
		} else {
			throw new Fail(-25, "请选择一张照片");
		}
		q.qid = s.nextQid++;
		q.uid = me.uid;
		q.cid = cid;
		q.text = text;
		q.time = s.now();
		q.pub = !"0".equals(r.p("ask_public"));
		q.direct = !q.pub;
		q.target = r.i("target_gender", -1);
		q.phones = r.p("phone_contacts");
		q.syncWith = r.p("sync_with");
		Integer event = r.p("event_id") == null ? null : r.i("event_id", 0);
		if (event != null && s.events.containsKey(event)) {
			q.event = event;
			s.events.get(event).add(q.qid);
		}
		for (long uid : ids(r.p("friend_uids"))) {
			if (s.areFriends(me.uid, uid)) q.friends.add(uid);
		}
		s.questions.put(q.qid, q);
		for (long uid : q.friends) {
			Store.set(s.inbox, uid).add(q.qid);
			s.notify(uid, "friend_question", me.name + " 向你提了一个问题: " + text, q.qid, 0, me.uid, 0, 0);
		}
		JsonObject j = s.question(q, me.uid);
		if (q.phones != null && !q.phones.isEmpty()) {
			JsonArray receivers = new JsonArray();
			for (String id : q.phones.split(",")) {
				receivers.add(s.o("mobile_id", id, "url", Store.API + "q/" + q.qid));
			}
			j.addProperty("sms_text", me.name + " 在问问上请你帮忙看看: " + text + " %url%");
			j.add("sms_receiver", receivers);
		}
		return j;
	}

	private JsonObject publicQuestions(User me, Req r) {
		List<Integer> cids = new ArrayList<Integer>();
		if (r.p("cids") != null) {
			for (long cid : ids(r.p("cids"))) {
				cids.add((int) cid);
			}
			me.filter = cids; // 投票页选的类别记下, 之后不带 cids 的取题也照此
		} else {
			cids = filter(me);
		}
		List<Question> open = new ArrayList<Question>();
		for (Question q : s.questions.values()) {
			if (q.pub && !q.deleted && q.event == 0 && q.closed == 0 && q.uid != me.uid && cids.contains(q.cid)
					&& (q.target < 0 || q.target == me.gender) && s.answerOf(q.qid, me.uid) == null) {
				open.add(0, q);
			}
		}
		List<Question> fresh = new ArrayList<Question>();
		for (Question q : open) {
			if (!me.delivered.contains(q.qid)) fresh.add(q);
		}
		if (fresh.isEmpty()) {
			me.delivered.clear();
			fresh = open;
		}
		List<JsonElement> list = new ArrayList<JsonElement>();
		for (Question q : fresh.subList(0, Math.min(Math.max(1, r.i("count", 2)), fresh.size()))) {
			me.delivered.add(q.qid);
			list.add(s.question(q, me.uid));
		}
		return s.o("questions", s.arr(list), "start", 0, "total", open.size());
	}

	private List<Question> friendQuestions(User me) {
		List<Question> list = new ArrayList<Question>();
		for (long qid : Store.set(s.inbox, me.uid)) {
			Question q = s.questions.get(qid);
			if (q != null && !q.deleted && s.answerOf(qid, me.uid) == null) list.add(0, q);
		}
		return list;
	}

	private JsonObject askedQuestions(User me, Req r) {
		User owner = r.p("uid") == null ? me : user(r.l("uid", 0));
		boolean self = owner == me, friend = s.areFriends(me.uid, owner.uid);
		List<Question> list = new ArrayList<Question>();
		if (self || owner.lock < 2 || owner.lock == 2 && friend) {
			for (Question q : s.questions.values()) {
				if (q.uid == owner.uid && !q.deleted && (self || q.pub || q.friends.contains(me.uid))) list.add(0, q);
			}
		}
		return page(list, me, r, 10);
	}

	private JsonObject eventQuestions(User me, Req r) {
		List<Long> qids = s.events.get(r.i("event_id", 0));
		if (qids == null) throw new Fail(-1, "活动不存在");
		long start = r.l("start", 0);
		List<Question> list = new ArrayList<Question>();
		for (long qid : qids) {
			if (start == 0 || qid <= start) list.add(0, s.questions.get(qid));
		}
		JsonObject j = page(list, me, r, 6);
		j.addProperty("start", list.isEmpty() ? 0 : list.get(0).qid);
		return j;
	}

	private JsonObject page(List<Question> list, User me, Req r, int defCount) {
		int count = Math.max(1, r.i("count", defCount)), from = (Math.max(1, r.i("page", 1)) - 1) * count;
		List<JsonElement> items = new ArrayList<JsonElement>();
		for (Question q : list.subList(Math.min(from, list.size()), Math.min(from + count, list.size()))) {
			items.add(s.question(q, me.uid));
		}
		return s.o("questions", s.arr(items), "start", 0, "total", list.size());
	}

	private JsonObject addAnswer(User me, Req r) {
		Question q = question(r.l("qid", 0));
		if (q.uid == me.uid) throw new Fail(-37, "不能回答自己的问题");
		if (s.answerOf(q.qid, me.uid) != null) throw new Fail(-30, "你已经回答过这个问题了");
		int vote = r.i("vote_action", -1);
		if (vote < 0 || vote > 2) throw new Fail(-16, "错误的投票");
		Answer a = new Answer();
		a.aid = s.nextAid++;
		a.qid = q.qid;
		a.uid = me.uid;
		a.vote = vote;
		a.comment = trim(r.p("comment"));
		a.anonymous = "1".equals(r.p("anonymous"));
		a.time = s.now();
		a.isNew = 1;
		s.answers.put(a.aid, a);
		Store.set(s.inbox, me.uid).remove(q.qid);
		String who = a.anonymous ? "有人" : me.name;
		s.notify(q.uid, "comment", a.comment.isEmpty() ? who + " 回答了你的问题" : who + " 评论了你的问题: " + a.comment,
				q.qid, a.aid, a.anonymous ? 0 : me.uid, 0, 0);
		return s.o("qid", q.qid, "aid", a.aid, "question", s.question(q, me.uid), "answer", s.answer(a, me.uid));
	}

	// ---------- 查找与检查 ----------

	private User user(long uid) {
		User u = s.users.get(uid);
		if (u == null) throw new Fail(-10, "用户不存在");
		return u;
	}

	private Question question(long qid) {
		Question q = s.questions.get(qid);
		if (q == null || q.deleted) throw new Fail(-15, "问题不存在");
		return q;
	}

	private Answer answer(long aid) {
		Answer a = s.answers.get(aid);
		if (a == null) throw new Fail(-17, "回答不存在");
		return a;
	}

	private int category(int cid) {
		if (Seed.categoryName(cid) == null) throw new Fail(-14, "请选择问题类别");
		return cid;
	}

	/** 提问者返回 true, 回答者 false, 别人出错 */
	private boolean party(Answer a, User me) {
		if (s.questions.get(a.qid).uid == me.uid) return true;
		if (a.uid == me.uid) return false;
		throw new Fail(-41, "这不是你的对话");
	}

	private static List<Long> ids(String list) {
		List<Long> ids = new ArrayList<Long>();
		if (list == null) return ids;
		for (String id : list.split(",")) {
			if (id.trim().isEmpty()) continue;
			try {
				ids.add(Long.parseLong(id.trim()));
			} catch (NumberFormatException e) {
				throw new Fail(-1, "错误的参数");
			}
		}
		return ids;
	}

	private static String trim(String v) {
		return v == null ? "" : v.trim();
	}

	private static void checkEmail(String email) {
		if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(-3, "邮箱格式不正确");
	}

	private static void checkPassword(String password) {
		if (password == null || password.length() < 6 || password.length() > 30) throw new Fail(-4, "密码长度应为6-30位");
	}
}
