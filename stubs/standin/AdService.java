// Plain stand-in for the ad library's (com.es) ad server: answers ad requests with the list in ads.json, accepts reports, serves the ads' images, pages and files.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

/**
 * 广告服务器替身 (主机 ads.askapp.example, 见 ExchangeConstants.BASE_URL)。
 * 请求和报表都是表单 content=&lt;json&gt;; 广告按页给出, 每页 5 条。
 */
class AdService implements StandInServer.Host {
	private static final int PAGE = 5;
	private final JsonObject mAds;
	private final JsonArray mReports = new JsonArray();
	private int mSessions;

	AdService() {
		try {
			mAds = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/standin/ads.json")),
					StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public StandInServer.Resp handle(StandInServer.Req r) throws Exception {
		String path = r.path;
		if (path.equals("/exchange/request")) return request(JsonParser.parseString(r.p("content")).getAsJsonObject());
		if (path.equals("/exchange/report")) {
			mReports.add(JsonParser.parseString(r.p("content")));
			return StandInServer.Resp.json("{\"status\":1}");
		}
		// 收到的报表, 供查看
		if (path.equals("/exchange/reports")) return StandInServer.Resp.json(mReports);
		String name = path.substring(path.lastIndexOf('/') + 1);
		// 图片按二进制给出: JVM 的 URLConnection.getContent() 遇到 image/* 不返回 InputStream
		if (path.startsWith("/exchange/img/")) return StandInServer.Resp.bytes(200, "application/octet-stream", png(name));
		if (path.startsWith("/exchange/apk/")) {
			byte[] apk = new byte[16 * 1024];
			byte[] text = ("stand-in " + name + "\n").getBytes(StandardCharsets.UTF_8);
			for (int i = 0; i < apk.length; i++) apk[i] = text[i % text.length];
			return StandInServer.Resp.bytes(200, "application/vnd.android.package-archive", apk);
		}
		if (path.startsWith("/exchange/page/")) {
			String apk = name.replace(".html", ".apk");
			return StandInServer.Resp.html("<html><body><h3>" + name + "</h3><a href=\"/exchange/apk/" + apk
					+ "\">下载</a></body></html>");
		}
		return StandInServer.Resp.notFound();
	}

	/** 第 page_level 页 (缺省第 1 页) 的广告 */
	private StandInServer.Resp request(JsonObject req) {
		int page = req.has("page_level") ? Math.max(1, req.get("page_level").getAsInt()) : 1;
		String sid = req.has("sid") ? req.get("sid").getAsString() : "";
		JsonObject resp = mAds.deepCopy();
		JsonArray all = mAds.getAsJsonArray("promoters"), promoters = new JsonArray();
		for (int i = (page - 1) * PAGE; i < Math.min(all.size(), page * PAGE); i++) promoters.add(all.get(i));
		resp.add("promoters", promoters);
		resp.addProperty("sid", sid.isEmpty() ? "s" + (++mSessions) : sid);
		return StandInServer.Resp.json(resp);
	}

	private static byte[] png(String name) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(name.hashCode() & 0xffffff));
		g.fillRect(0, 0, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
