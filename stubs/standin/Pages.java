// Stand-in for the pages and services around the app's back end: stored images, third-party sign-in pages, terms, events site, image search.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer.Req;
import standin.StandInServer.Resp;
import standin.Store.Question;
import standin.Store.User;

class Pages implements StandInServer.Host {
	static final String TERMS = "/misc/terms";

	private final Store s;

	Pages(Store store) {
		s = store;
	}

	@Override
	public Resp handle(Req r) throws Exception {
		if (r.host.equals("events.example")) return events(r);
		if (r.host.equals("api.bing.net")) return r.path.equalsIgnoreCase("/json.aspx") ? bing(r) : Resp.notFound();
		if (r.path.startsWith("/img/")) {
			byte[] image = s.images.get(Long.parseLong(r.path.replaceAll("^/img/(\\d+)_.*$", "0$1")));
			if (image == null) return Resp.notFound();
			return Resp.bytes(200, image.length > 1 && image[0] == (byte) 0x89 && image[1] == 'P' ? "image/png" : "image/jpeg", image);
		}
		if (r.path.equals("/oauth/authorize")) return authorize(r);
		if (r.path.equals("/oauth/cb")) return Resp.html(page("授权完成", "<p>授权完成，正在返回应用……</p>"));
		if (r.path.equals(TERMS)) return Resp.html(page("问问用户协议", TERMS_TEXT));
		if (r.path.startsWith("/q/")) {
			Question q = s.questions.get(Long.parseLong(r.path.replaceAll("^/q/(\\d+).*$", "0$1")));
			if (q == null || q.deleted) return Resp.notFound();
			return Resp.html(page(esc(q.text), "<p><img src=\"" + s.images(q.image, q.imageUrl).get("large").getAsString()
					+ "\" width=\"100%\"/></p><p>" + esc(q.text) + "</p>"));
		}
		return Resp.notFound();
	}

	/** 第三方登录的替身页: 授权一个新帐号, 或已绑定过的帐号之一 */
	private Resp authorize(Req r) {
		long[] state = s.oauthStates.get(r.p("s"));
		if (state == null) return Resp.html(page("授权", "<p>授权请求已失效，请返回应用重试。</p>"));
		int tp = (int) state[0];
		String cb = Store.API + "oauth/cb?s=" + r.p("s") + "&openid=";
		StringBuilder sb = new StringBuilder("<p>（第三方登录的替身页面）</p>");
		sb.append("<p><a href=\"").append(cb).append(tp).append("-").append(s.newToken().substring(0, 10))
				.append("\">授权新帐号</a></p>");
		for (User u : s.users.values()) {
			String[] b = u.bindings.get(tp);
			if (b != null && b[0].equals("1")) {
				sb.append("<p><a href=\"").append(cb).append(b[1]).append("\">以 ").append(esc(u.name)).append(" 的帐号授权</a></p>");
			}
		}
		return Resp.html(page(Api.PARTIES[tp] + " 授权", sb.toString()));
	}

	private Resp events(Req r) {
		if (r.path.equals("/mobile/list")) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (Map.Entry<Integer, List<Long>> e : s.events.entrySet()) {
				sb.append("<li><a href=\"events?id=").append(e.getKey()).append("\">").append(esc(Seed.eventTitle(e.getKey())))
						.append("</a>（").append(e.getValue().size()).append(" 个问题）</li>");
			}
			return Resp.html(page("活动", sb.append("</ul>").toString()));
		}
		if (r.path.equals("/mobile/events") && s.events.containsKey(r.i("id", 0))) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (long qid : s.events.get(r.i("id", 0))) {
				sb.append("<li>").append(esc(s.questions.get(qid).text)).append("</li>");
			}
			return Resp.html(page(esc(Seed.eventTitle(r.i("id", 0))), sb.append("</ul>").toString()));
		}
		return Resp.notFound();
	}

	/** 图片搜索: 在存着的公开问题的文字里找查询词, 返回它们的照片 */
	private Resp bing(Req r) {
		String query = r.p("Query") != null ? r.p("Query") : r.p("query") != null ? r.p("query") : r.p("q");
		query = query == null ? "" : query.trim();
		List<Question> found = new ArrayList<Question>();
		List<Long> seen = new ArrayList<Long>();
		for (Question q : s.questions.values()) {
			boolean match = !query.isEmpty() && q.pub && !q.deleted && q.image > 0 && !seen.contains(q.image);
			for (String term : query.toLowerCase().split("\\s+")) {
				match = match && q.text.toLowerCase().contains(term);
			}
			if (match) {
				found.add(0, q);
				seen.add(q.image);
			}
		}
		int offset = Math.max(0, r.i("Image.Offset", 0)), count = Math.max(1, r.i("Image.Count", 20));
		List<JsonElement> results = new ArrayList<JsonElement>();
		for (Question q : found.subList(Math.min(offset, found.size()), Math.min(offset + count, found.size()))) {
			JsonObject images = s.images(q.image, null);
			byte[] bytes = s.images.get(q.image);
			int w = 0, h = 0;
			try {
				BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
				w = img.getWidth();
				h = img.getHeight();
			} catch (Exception e) {
				// 解不开的图: 尺寸记 0
			}
			// The thumbnail entry reuses the full image's width, height and byte size and always
			// says image/jpeg, where the real service describes the thumbnail itself.
			results.add(s.o("Title", q.text, "MediaUrl", images.get("large"), "Url", Store.API + "q/" + q.qid,
					"DisplayUrl", "api.askapp.example/q/" + q.qid, "Width", w, "Height", h, "FileSize", bytes.length,
					"Thumbnail", s.o("Url", images.get("small"), "ContentType", "image/jpeg", "Width", w, "Height", h,
							"FileSize", bytes.length)));
		}
		return Resp.json(s.o("SearchResponse", s.o("Version", "2.2", "Query", s.o("SearchTerms", query),
				"Image", s.o("Total", found.size(), "Offset", offset, "Results", s.arr(results)))));
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
				+ "</h3>" + body + "</body></html>";
	}

	private static String esc(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static final String TERMS_TEXT = "<p>欢迎使用问问。注册即表示你同意以下条款：</p>"
			+ "<ol><li>你发布的问题、照片和评论须为你有权发布的内容，不得违法、色情或侵犯他人权益。</li>"
			+ "<li>公开的问题会展示给其他用户；仅好友可见的问题只展示给你选中的好友。</li>"
			+ "<li>请妥善保管帐号和密码，因个人原因造成的损失由你自行承担。</li>"
			+ "<li>被举报且核实违规的内容会被关闭。</li>"
			+ "<li>我们会保护你的个人信息，不会在未经同意的情况下提供给第三方。</li></ol>";
}
