/*
 * Helpers for the StandInServer and for calling its API the way another user would, outside the
 * app. server() starts the server once per JVM, or attaches to one that another class loader
 * started, using the port kept in a system property. It also sets http.proxyHost and
 * http.proxyPort so the app's plain HTTP goes through it. online() adds a connected Wi-Fi network
 * before returning that server. call and post send requests through an explicit proxy on the same
 * port and parse the JSON reply; register and ask are built on post.
 */
package com.telvovex;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * 测试用: 每个 JVM 一个替身服务器 (端口记在系统属性里, 别的类加载器沿用它),
 * 以及直接经代理以另一个用户的身份调用它。
 */
public class StandIn {
	private static final String PORT = "standin.port";
	/**
	 * Each class loader has its own copy of this field; only the system property is shared between
	 * loaders.
	 */
	private static StandInServer sServer;

	public static class Account {
		public final String token;
		public final long uid;

		Account(String token, long uid) {
			this.token = token;
			this.uid = uid;
		}
	}

	public static StandInServer server() {
		// Locks on the system properties object, which every class loader in the JVM shares, so
		// two loaders cannot both start a server.
		synchronized (System.getProperties()) {
			if (sServer == null) {
				String port = System.getProperty(PORT);
				sServer = port == null ? StandInServer.start(0) : StandInServer.attach(Integer.parseInt(port));
				// The port the server actually got, read back with getPort, is what is saved for
				// other loaders and used as the proxy port.
				System.setProperty(PORT, String.valueOf(sServer.getPort()));
				System.setProperty("http.proxyHost", "127.0.0.1");
				System.setProperty("http.proxyPort", String.valueOf(sServer.getPort()));
			}
			return sServer;
		}
	}

	/** 服务器, 加上一个有类型名的网络 (Robolectric 默认网络的 getTypeName() 为 null, 流量统计要它); 每个测试 @Before 调用 */
	public static StandInServer online() {
		Context context = RuntimeEnvironment.getApplication();
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		return server();
	}

	/** 注册一个用户 (性别 0, 同应用的注册页) */
	public static Account register(String nick, String email, String password) {
		JsonObject data = post(null, "user/register", "name", nick, "email", email, "password", password, "gender", "0")
				.getAsJsonObject("data");
		// A reply without a data object makes this throw instead of returning an account.
		return new Account(data.get("access_token").getAsString(), data.get("uid").getAsLong());
	}

	/** GET path?k=v&...; 返回整个 {"code","message","data"} */
	public static JsonObject call(String token, String path, String... params) {
		StringBuilder query = new StringBuilder();
		// params alternate name and value, and only values are URL-encoded; an odd count throws
		// ArrayIndexOutOfBoundsException. Example: ("page","1","q","a b") gives page=1&q=a+b.
		for (int i = 0; i < params.length; i += 2) {
			query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(encode(params[i + 1]));
		}
		// With no params the address ends in a bare '?'.
		return send(token, url(path) + "?" + query, null, null);
	}

	/** POST path: 值里有 byte[] 就用 multipart, 否则表单 */
	public static JsonObject post(String token, String path, Object... params) {
		boolean multipart = false;
		for (Object v : params) {
			// A single byte[] value anywhere switches the whole body to multipart.
			multipart |= v instanceof byte[];
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		String boundary = "standin" + System.nanoTime();
		for (int i = 0; i < params.length; i += 2) {
			Object v = params[i + 1];
			if (!multipart) {
				// Form encoding casts each value to String, so any other value type throws
				// ClassCastException here; in multipart mode such values are written with
				// toString().
				write(body, (i == 0 ? "" : "&") + params[i] + "=" + encode((String) v));
			} else if (v instanceof byte[]) {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i]
						+ "\"; filename=\"file\"\r\nContent-Type: image/jpeg\r\n\r\n");
				body.write((byte[]) v, 0, ((byte[]) v).length);
				write(body, "\r\n");
			} else {
				write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + params[i] + "\"\r\n\r\n" + v + "\r\n");
			}
		}
		// The closing boundary, with its trailing "--", ends the multipart body.
		if (multipart) write(body, "--" + boundary + "--\r\n");
		return send(token, url(path), multipart ? "multipart/form-data; boundary=" + boundary
				: "application/x-www-form-urlencoded; charset=UTF-8", body.toByteArray());
	}

	/** 发一个带照片的问题 (其余参数如 ask_public, friend_uids, target_gender), 返回 qid */
	public static long ask(String token, String text, int cid, String... params) {
		// The three fixed pairs (text, cid, photo) fill the first six slots, then the caller's
		// extra pairs follow.
		Object[] all = new Object[params.length + 6];
		System.arraycopy(new Object[] { "text", text, "cid", String.valueOf(cid), "photo", photo() }, 0, all, 0, 6);
		System.arraycopy(params, 0, all, 6, params.length);
		JsonObject reply = post(token, "question/add", all);
		// Any nonzero code counts as failure, and the whole reply becomes the exception message.
		if (reply.get("code").getAsInt() != 0) throw new IllegalStateException(reply.toString());
		return reply.getAsJsonObject("data").get("qid").getAsLong();
	}

	/** 一个页面 (HTML 等) 的文字, 如第三方登录页、活动页 */
	public static String page(String url) {
		try {
			// Uses the server's proxy port like send, so whatever host the address names, the
			// request reaches the server.
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server().getPort()));
			InputStream in = new URL(url).openConnection(proxy).getInputStream();
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return text;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** 一张纯色 JPEG */
	public static byte[] photo() {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.ORANGE);
		g.fillRect(0, 0, 64, 64);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	private static String url(String path) {
		return path.startsWith("http://") ? path : "http://api.askapp.example/" + path;
	}

	/**
	 * A null body makes a GET and type is only sent with a body. An HTTP error status makes
	 * getInputStream throw, which surfaces as a RuntimeException rather than a JSON reply.
	 */
	private static JsonObject send(String token, String url, String type, byte[] body) {
		try {
			Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server().getPort()));
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection(proxy);
			// The token is sent as the whole Authorization value, with no scheme in front.
			if (token != null) c.setRequestProperty("Authorization", token);
			if (body != null) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", type);
				OutputStream out = c.getOutputStream();
				out.write(body);
				out.close();
			}
			InputStream in = c.getInputStream();
			String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			in.close();
			return JsonParser.parseString(text).getAsJsonObject();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static String encode(String v) {
		return URLEncoder.encode(v, StandardCharsets.UTF_8);
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		out.write(b, 0, b.length);
	}
}
