// Stand-in for the app's back end: the data it ships with (categories, provinces and cities, report reasons, events, upgrade settings).
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

class Seed {
	/** {cid, 名称, 示例问题}; 3 男士 4 女士 (客户端按性别去掉其一) */
	static final String[][] CATEGORIES = {
		{ "1", "生活", "我今天的样子怎么样？" },
		{ "2", "美食", "这道菜看起来好吃吗？" },
		{ "3", "男士服饰", "这件衬衫适合我吗？" },
		{ "4", "女士服饰", "这条裙子好看吗？" },
		{ "5", "数码", "这款手机值得买吗？" },
		{ "6", "家居", "客厅这样布置好看吗？" },
		{ "7", "旅行", "这个地方值得去吗？" },
		{ "8", "宠物", "我家的猫可爱吗？" },
	};

	/** 省: {prov_id, 名称, city_id, 城市, city_id, 城市 ...}; 没有城市的省按 prov_id 查 */
	static final String[][] AREAS = {
		{ "11", "北京", "1101", "东城区", "1102", "西城区", "1105", "朝阳区", "1108", "海淀区" },
		{ "31", "上海", "3101", "黄浦区", "3104", "徐汇区", "3115", "浦东新区" },
		{ "32", "江苏", "3201", "南京", "3202", "无锡", "3205", "苏州" },
		{ "33", "浙江", "3301", "杭州", "3302", "宁波", "3303", "温州" },
		{ "44", "广东", "4401", "广州", "4403", "深圳", "4404", "珠海" },
		{ "51", "四川", "5101", "成都", "5107", "绵阳" },
		{ "81", "香港" },
		{ "82", "澳门" },
	};

	static final String[] MARKER_REASONS = { "色情低俗", "广告骚扰", "人身攻击", "图文不符", "其他" };

	/** {event_id, 标题, 问题, 问题 ...} */
	static final String[][] EVENTS = {
		{ "1", "晒晒你的周末穿搭", "这身周末装扮怎么样？", "约会穿这件合适吗？", "这双鞋配这条裤子行吗？" },
		{ "2", "家乡美食大赏", "这碗面看起来好吃吗？", "年夜饭这样摆盘好看吗？" },
	};
	static final int[] EVENT_CIDS = { 1, 2 };
	static final int[] COLORS = { 0xD9534F, 0x5BC0DE, 0x5CB85C, 0xF0AD4E, 0x337AB7 };

	// 升级信息
	static String clientVersion = "1.0";
	static String downloadUrl = Store.API + "download/qask.apk";
	static String upgradeDescription = "修复了一些问题";
	static boolean forceUpgrade = false;
	static boolean needInviteCode = false;

	// 建议人: 在一个分类里的回答被选为有用这么多次, 就是这个分类的建议人
	static int advisorScore = 3;

	static void load(Store s) {
		Store.User editor = s.newUser("活动小编", "events@askapp.example", s.newToken());
		s.verified.put(editor.uid, EVENT_CIDS); // 活动小编在活动的分类里是认证用户
		for (int e = 0; e < EVENTS.length; e++) {
			List<Long> qids = new ArrayList<Long>();
			for (int i = 2; i < EVENTS[e].length; i++) {
				Store.Question q = new Store.Question();
				q.qid = s.nextQid++;
				q.uid = editor.uid;
				q.cid = EVENT_CIDS[e];
				q.text = EVENTS[e][i];
				q.time = s.now();
				q.event = Integer.parseInt(EVENTS[e][0]);
				q.image = s.putImage(jpeg(COLORS[(e * 3 + i) % COLORS.length]));
				s.questions.put(q.qid, q);
				qids.add(q.qid);
			}
			s.events.put(Integer.parseInt(EVENTS[e][0]), qids);
		}
	}

	static String eventTitle(int eid) {
		for (String[] e : EVENTS) {
			if (e[0].equals(String.valueOf(eid))) return e[1];
		}
		return null;
	}

	static String categoryName(int cid) {
		for (String[] c : CATEGORIES) {
			if (c[0].equals(String.valueOf(cid))) return c[1];
		}
		return null;
	}

	static String[] province(String provId) {
		for (String[] p : AREAS) {
			if (p[0].equals(provId)) return new String[] { p[0], p[1] };
		}
		return null;
	}

	static String[] city(String provId, String cityId) {
		for (String[] p : AREAS) {
			for (int i = 2; i < p.length; i += 2) {
				if (p[i].equals(cityId) && (provId == null || p[0].equals(provId))) return new String[] { p[i], p[i + 1] };
			}
		}
		return null;
	}

	/** 一张纯色的 JPEG, 当作照片 */
	static byte[] jpeg(int rgb) {
		BufferedImage img = new BufferedImage(320, 320, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(rgb));
		g.fillRect(0, 0, 320, 320);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "jpg", out);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}
}
