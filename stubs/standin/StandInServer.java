// Stand-in for the app's back end and the other hosts it calls: one in-memory HTTP proxy endpoint (tests, README run).
package standin;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 应用把所有请求经 http.proxyHost/http.proxyPort 发到这里: 请求行是绝对 URI, 按主机和路径分派。
 */
public class StandInServer {

	/** 一台主机的处理者 */
	public interface Host {
		Resp handle(Req r) throws Exception;
	}

	/** 出错时抛出, 变成 {"code":N,"message":...} */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String message) {
			super(message);
			this.code = code;
		}
	}

	private final HttpServer mServer;
	private final Store mStore = new Store();
	private final Map<String, Host> mHosts = new HashMap<String, Host>();
	private final boolean mAttached;
	private final int mPort;

	private StandInServer(HttpServer server, int port) {
		mServer = server;
		mPort = port;
		mAttached = server == null;
		Pages pages = new Pages(mStore);
		Api api = new Api(mStore, pages);
		mHosts.put("api.askapp.example", api);
		mHosts.put("n.api.askapp.example", api);
		mHosts.put("events.example", pages);
		mHosts.put("api.bing.net", pages);
		mHosts.put("ads.askapp.example", new AdService());
	}

	public static StandInServer start(int port) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			final StandInServer s = new StandInServer(server, server.getAddress().getPort());
			server.createContext("/", ex -> s.handle(ex));
			server.start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** 同一 JVM 里另一个类加载器已启动的服务器: 只有端口, stop() 不做事 */
	public static StandInServer attach(int port) {
		return new StandInServer(null, port);
	}

	public int getPort() {
		return mPort;
	}

	public void stop() {
		if (!mAttached) mServer.stop(0);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("stand-in server on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) {
		try {
			Resp resp;
			try {
				Req r = Req.read(ex);
				Host host = mHosts.get(r.host);
				synchronized (mStore) {
					resp = host == null ? Resp.notFound() : host.handle(r);
				}
			} catch (Exception e) {
				e.printStackTrace();
				resp = Resp.text(500, "text/plain", String.valueOf(e));
			}
			ex.getResponseHeaders().set("Content-Type", resp.type);
			ex.sendResponseHeaders(resp.status, resp.body.length == 0 ? -1 : resp.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(resp.body);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	/** 一个请求: 主机, 路径, 参数 (查询串, 表单, multipart), 文件部分 */
	public static class Req {
		public String method, host, path;
		public Headers headers;
		public byte[] body;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new HashMap<String, byte[]>();

		static Req read(HttpExchange ex) throws IOException {
			Req r = new Req();
			URI uri = ex.getRequestURI();
			r.method = ex.getRequestMethod();
			r.headers = ex.getRequestHeaders();
			r.host = uri.getHost();
			if (r.host == null) {
				String h = r.headers.getFirst("Host");
				r.host = h == null ? "" : h.replaceAll(":\\d+$", "");
			}
			r.host = r.host.toLowerCase();
			r.path = uri.getPath() == null ? "/" : uri.getPath();
			form(uri.getRawQuery(), r.params);
			r.body = readAll(ex.getRequestBody());
			String type = r.headers.getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
				if (m.find()) multipart(r, m.group(1));
			} else if (type != null && type.toLowerCase().contains("x-www-form-urlencoded")) {
				form(new String(r.body, StandardCharsets.UTF_8), r.params);
			}
			return r;
		}

		public String p(String name) {
			return params.get(name);
		}

		public long l(String name, long def) {
			try {
				return Long.parseLong(params.get(name).trim());
			} catch (Exception e) {
				return def;
			}
		}

		public int i(String name, int def) {
			return (int) l(name, def);
		}

		static void form(String s, Map<String, String> into) {
			if (s == null) return;
			for (String pair : s.split("&")) {
				if (pair.isEmpty()) continue;
				int eq = pair.indexOf('=');
				into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}

		static String decode(String s) {
			try {
				return URLDecoder.decode(s, "UTF-8");
			} catch (Exception e) {
				return s;
			}
		}

		static byte[] readAll(InputStream in) throws IOException {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		}

		static void multipart(Req r, String boundary) {
			byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
			byte[] b = r.body;
			int pos = indexOf(b, delim, 0);
			while (pos >= 0) {
				int start = pos + delim.length;
				if (start + 1 < b.length && b[start] == '-' && b[start + 1] == '-') break;
				start += 2;
				int next = indexOf(b, delim, start);
				int headEnd = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
				if (next < 0 || headEnd < 0 || headEnd > next) break;
				String head = new String(b, start, headEnd - start, StandardCharsets.UTF_8);
				byte[] content = Arrays.copyOfRange(b, headEnd + 4, next - 2);
				Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
				if (name.find()) {
					if (head.contains("filename=")) {
						r.files.put(name.group(1), content);
					} else {
						Matcher cs = Pattern.compile("charset=([\\w.:-]+)").matcher(head);
						r.params.put(name.group(1), new String(content, cs.find() ? Charset.forName(cs.group(1)) : StandardCharsets.UTF_8));
					}
				}
				pos = next;
			}
		}

		static int indexOf(byte[] b, byte[] what, int from) {
			outer: for (int i = from; i <= b.length - what.length; i++) {
				for (int j = 0; j < what.length; j++) {
					if (b[i + j] != what[j]) continue outer;
				}
				return i;
			}
			return -1;
		}
	}

	/** 一个回答 */
	public static class Resp {
		public int status = 200;
		public String type;
		public byte[] body;

		public static Resp bytes(int status, String type, byte[] body) {
			Resp r = new Resp();
			r.status = status;
			r.type = type;
			r.body = body;
			return r;
		}

		public static Resp text(int status, String type, String body) {
			return bytes(status, type + "; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
		}

		public static Resp json(Object json) {
			return text(200, "application/json", json.toString());
		}

		public static Resp html(String body) {
			return text(200, "text/html", body);
		}

		public static Resp notFound() {
			return text(404, "text/plain", "not found");
		}
	}
}
