// Stand-in for the news portal's servers (m.newsportal.example, news.portal.example, passport.newsportal.example,
// passport.news-portal.example): replaces the portal's app API, pictures, share pages and passport (login, register,
// QQ/Sina sign-in, avatars). It answers from a data set generated here at start and kept in memory.
// Run: java -Djdk.net.hosts.file=stubs/hosts stubs/server/NewsServer.java (http on the hosts file's address, 127.0.0.1, port 80; https on 443 with stubs/stub.p12).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class NewsServer {
	static final String M = "http://m.newsportal.example", P = "http://passport.newsportal.example";
	static final int TID_PIC = 5, TID_HD = 11, DAY = 86400000;
	static final String[] EDITORS = { "小新", "阿杰", "Lily", "王编辑", "Tom" };
	static final String[][] BRANDS = { {},
			{ "Intel", "AMD", "NVIDIA", "华硕", "技嘉", "希捷", "金士顿", "微星" },
			{ "Windows", "Ubuntu", "Chrome", "Firefox", "微信", "QQ", "WPS", "Photoshop" },
			{ "小米", "华为", "魅族", "iPhone", "三星", "HTC", "索尼", "Android" },
			{ "谷歌", "苹果", "微软", "特斯拉", "NASA", "亚马逊", "Facebook", "IBM" } };
	static final String[][] THINGS = { {},
			{ "处理器", "显卡", "主板", "固态硬盘", "内存条", "显示器", "机械键盘" },
			{ "正式版", "测试版", "更新", "新功能", "安全补丁", "插件" },
			{ "新机", "旗舰", "固件", "真机图", "跑分", "保护壳" },
			{ "财报", "发布会", "新专利", "数据中心", "无人机", "机器人" } };
	static final String[] FORMS = { "%s发布%s", "%s%s曝光", "%s%s上手体验", "关于%s%s的五个细节", "%s%s今日上市", "%s%s遭遇质疑" };
	static final String[] SAYS = { "写得不错，支持一下", "这个价格还可以接受", "等等党永远不亏", "坐等详细评测", "楼上说得对",
			"已经下单了，期待到货", "又要吃土了", "求更多细节和图片", "作为老用户表示满意", "感觉一般般吧，观望" };
	static final String[] NICKS = { "火星网友", "路过的", "数码控", "小白一枚", "老司机" };

	static boolean started, ours;
	static final Object LOCK = new Object();
	static final List<Art> arts = new ArrayList<Art>(); // 新的在前
	static final Map<Integer, Art> byId = new HashMap<Integer, Art>();
	static final List<Cmt> cmts = new ArrayList<Cmt>();
	static final List<Acc> accs = new ArrayList<Acc>();
	static final Map<Integer, Integer> views = new HashMap<Integer, Integer>();
	static final Map<String, byte[]> imgs = new HashMap<String, byte[]>();
	static final SimpleDateFormat FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	static byte[] startImg;
	static String startMd5, startUrl;
	static int nextRid = 500001, nextUid = 10086;

	static class Art {
		int id, tid, imgcount;
		long date;
		String title, editor, desc, icon, content, small = "", big = "", stress;
	}

	static class Cmt {
		int rid, tid, pid, support, oppose, reports;
		long date;
		Acc acc;
		String user, content, dev;
	}

	static class Acc {
		int id, unread;
		String name, md5, uuid = "", type = "";
		List<Integer> favs = new ArrayList<Integer>(); // 新收藏在前
	}

	public static void main(String[] args) throws Exception {
		start();
		if (!ours) {
			System.err.println("NewsServer: 127.0.0.1:80 is taken (another instance running?)");
			System.exit(1);
		}
		System.out.println("NewsServer: http://127.0.0.1:80 and https://127.0.0.1:443 (" + arts.size() + " articles, " + cmts.size() + " comments)");
		Thread.currentThread().join();
	}

	/** Starts the stand-in once per JVM; returns quietly when the ports are already taken by another instance. */
	// 监听 hosts 文件 (-Djdk.net.hosts.file) 给门户域名的地址, 没有就是 127.0.0.1
	static InetAddress addr() throws IOException {
		try {
			return InetAddress.getByName("m.newsportal.example");
		} catch (IOException e) {
			return InetAddress.getByName("127.0.0.1");
		}
	}

	public static synchronized void start() {
		if (started)
			return;
		started = true;
		HttpServer h;
		try {
			h = HttpServer.create(new InetSocketAddress(addr(), 80), 50);
		} catch (IOException e) {
			return;
		}
		try {
			data();
			HttpsServer s = HttpsServer.create(new InetSocketAddress(addr(), 443), 50);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream("stubs/stub.p12");
			ks.load(in, "changeit".toCharArray());
			in.close();
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			s.setHttpsConfigurator(new HttpsConfigurator(ssl));
			for (HttpServer x : new HttpServer[] { h, s }) {
				x.createContext("/", HANDLER);
				x.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "NewsServer");
						t.setDaemon(true);
						return t;
					}
				}));
				x.start();
			}
			ours = true;
		} catch (Exception e) {
			h.stop(0);
			throw new IllegalStateException("NewsServer", e);
		}
	}

	// ---- 数据 ----
	static void data() throws Exception {
		Random r = new Random(2014);
		long now = now();
		int n = 300;
		for (int i = n - 1; i >= 0; i--) {
			Art a = new Art();
			a.id = 100001 + i;
			a.date = now - 5 * 60000L - (n - 1 - i) * 37 * 60000L;
			int k = i % 6;
			a.tid = k < 4 ? k + 1 : k == 4 ? TID_HD : TID_PIC;
			int c = k < 4 ? a.tid : k == 4 ? 1 + 2 * r.nextInt(2) : 3;
			String b = BRANDS[c][r.nextInt(8)], t = THINGS[c][r.nextInt(THINGS[c].length)];
			a.title = k < 4 ? String.format(FORMS[r.nextInt(FORMS.length)], b, t) : (k == 4 ? "评测：" : "图赏：") + b + t;
			a.editor = EDITORS[r.nextInt(EDITORS.length)];
			a.stress = i % 9 == 0 ? "1" : "0";
			a.desc = "本文介绍" + a.title + "的详细情况，" + b + "方面给出了更多信息。";
			a.icon = i % 5 == 0 && k < 4 ? a.id + ".png" : M + "/img/icon/" + a.id + ".jpg";
			if (a.tid == TID_PIC) {
				a.imgcount = 3 + a.id % 6;
				a.big = M + "/img/pic/" + a.id + "_0.jpg";
				a.small = M + "/img/pic/" + a.id + "_1.jpg|" + M + "/img/pic/" + a.id + "_2.jpg|" + M + "/img/pic/" + a.id + "_3.jpg";
			}
			arts.add(a);
			byId.put(a.id, a);
		}
		for (Art a : arts) {
			StringBuilder sb = new StringBuilder("<p>" + a.desc + "</p>");
			if (a.tid == TID_PIC)
				for (int j = 0; j < a.imgcount; j++)
					sb.append("<p>" + img(M + "/img/pic/" + a.id + "_" + j + ".jpg") + "</p>");
			else
				sb.append("<p>" + img(M + "/img/c/" + a.id + "_1.jpg") + "</p><p>据" + a.editor + "报道，" + a.title
						+ "引起了广泛关注，更多消息请继续关注本站。</p><p>" + img(M + "/img/c/" + a.id + "_2.jpg") + "</p>");
			Art old = byId.get(a.id - 6);
			if (old != null)
				sb.append("<p>相关阅读：<a href=\"" + M + "/view.aspx?id=" + old.id + "&cid=" + old.tid + "\">" + h(old.title) + "</a></p>");
			a.content = sb + "<p>原文：<a href=\"http://news.portal.example/about.htm\">news.portal.example</a></p>";
		}
		Acc me = acc("telnevan", "123456", "", "");
		acc("测试用户", "abc123", "", "");
		nextUid = 20001;
		acc("QQ网友", "", "qq", "qq20001");
		acc("微博网友", "", "sina", "sina20002");
		nextUid = 30001;
		me.favs.add(of(3).get(2).id);
		me.favs.add(of(1).get(4).id);
		for (int i = arts.size() - 1; i >= 0; i--) {
			Art a = arts.get(i);
			List<Cmt> mine = new ArrayList<Cmt>();
			long d = a.date;
			for (int j = 0; j < a.id * 7 % 6; j++) {
				d += (1 + r.nextInt(90)) * 60000L;
				Acc u = r.nextInt(15) == 0 ? me : null;
				Cmt p = j > 0 && r.nextInt(3) == 0 ? mine.get(r.nextInt(mine.size())) : null;
				Cmt c = add(a.id, p, u, u == null ? NICKS[r.nextInt(NICKS.length)] : u.name, SAYS[r.nextInt(SAYS.length)],
						r.nextBoolean() ? "Xiaomi MI 2" : "", Math.min(d, now - (1 + r.nextInt(10)) * 60000L));
				c.support = r.nextInt(40);
				c.oppose = r.nextInt(8);
				mine.add(c);
			}
		}
		startImg = encode(picture("start", 480, 800), "jpg");
		startMd5 = md5(startImg);
		startUrl = M + "/img/start/" + startMd5.substring(0, 8) + ".jpg";
	}

	/** 真实时间 (不经 Robolectric 的时钟) */
	static long now() {
		return new Date().getTime();
	}

	static Acc acc(String name, String pwd, String type, String uuid) {
		Acc a = new Acc();
		a.id = nextUid++;
		a.name = name;
		a.md5 = pwd.isEmpty() ? "" : md5(pwd, "UTF-8");
		a.type = type;
		a.uuid = uuid;
		accs.add(a);
		return a;
	}

	static Cmt add(int tid, Cmt parent, Acc u, String user, String content, String dev, long date) {
		Cmt c = new Cmt();
		c.rid = nextRid++;
		c.tid = tid;
		c.pid = parent == null ? 0 : parent.rid;
		c.acc = u;
		c.user = user;
		c.content = content;
		c.dev = dev == null ? "" : dev;
		c.date = date;
		cmts.add(c);
		if (parent != null && parent.acc != null && parent.acc != u)
			parent.acc.unread++;
		return c;
	}

	/** 栏目的新闻, 新的在前; tid 0 = 最新(四个栏目全部) */
	static List<Art> of(int tid) {
		List<Art> l = new ArrayList<Art>();
		for (Art a : arts)
			if (a.tid == tid || tid == 0 && a.tid >= 1 && a.tid <= 4)
				l.add(a);
		return l;
	}

	// ---- HTTP ----
	static final HttpHandler HANDLER = new HttpHandler() {
		public void handle(HttpExchange ex) throws IOException {
			try {
				serve(ex);
			} catch (Exception e) {
				e.printStackTrace();
				send(ex, 500, "error".getBytes("UTF-8"), "text/plain");
			} finally {
				ex.close();
			}
		}
	};

	static void serve(HttpExchange ex) throws Exception {
		String path = ex.getRequestURI().getPath().toLowerCase(Locale.ROOT).replaceAll("/+", "/");
		Map<String, String> p = params(ex);
		if (path.matches(".*\\.(jpg|jpeg|png|gif)")) {
			byte[] b = image(path);
			send(ex, b == null ? 404 : 200, b, path.endsWith(".png") ? "image/png" : "image/jpeg");
			return;
		}
		String r;
		synchronized (LOCK) {
			r = answer(path, p);
		}
		if (r == null)
			send(ex, 404, "404".getBytes("UTF-8"), "text/plain");
		else if (r.startsWith("302 ")) {
			ex.getResponseHeaders().set("Location", r.substring(4));
			send(ex, 302, null, "text/plain");
		} else
			send(ex, 200, r.isEmpty() ? null : r.getBytes("UTF-8"), (r.startsWith("<") ? "text/html" : r.startsWith("[") || r.startsWith("{") ? "application/json" : "text/plain") + "; charset=utf-8");
	}

	static void send(HttpExchange ex, int code, byte[] b, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b == null ? -1 : b.length);
		if (b != null) {
			OutputStream o = ex.getResponseBody();
			o.write(b);
			o.close();
		}
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> m = new HashMap<String, String>();
		parse(ex.getRequestURI().getRawQuery(), m);
		if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buf = new byte[4096];
			for (int k; (k = in.read(buf)) > 0;)
				bo.write(buf, 0, k);
			parse(new String(bo.toByteArray(), "ISO-8859-1"), m);
		}
		return m;
	}

	static void parse(String s, Map<String, String> m) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			if (kv.isEmpty())
				continue;
			int i = kv.indexOf('=');
			m.put(dec(i < 0 ? kv : kv.substring(0, i), "UTF-8").toLowerCase(Locale.ROOT), i < 0 ? "" : dec(kv.substring(i + 1), "UTF-8"));
		}
	}

	/** 表单值: UTF-8, 不是 UTF-8 时按 ISO-8859-1 */
	static String dec(String s, String cs) {
		try {
			String u = URLDecoder.decode(s, cs);
			return u.indexOf('\uFFFD') < 0 ? u : URLDecoder.decode(s, "ISO-8859-1");
		} catch (Exception e) {
			return s;
		}
	}

	/** JavaScript unescape: %uXXXX 与 %XX */
	static String unesc(String s) {
		if (s == null)
			return "";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			try {
				if (c == '%' && i + 5 < s.length() && s.charAt(i + 1) == 'u') {
					b.append((char) Integer.parseInt(s.substring(i + 2, i + 6), 16));
					i += 5;
					continue;
				}
				if (c == '%' && i + 2 < s.length()) {
					b.append((char) Integer.parseInt(s.substring(i + 1, i + 3), 16));
					i += 2;
					continue;
				}
			} catch (NumberFormatException e) {
			}
			b.append(c);
		}
		return b.toString();
	}

	/** 评论内容: 客户端可能用 escape() 或 URLEncoder(UTF-8) 编过, 宽松地解开 */
	static String text(String s) {
		if (s == null)
			return "";
		for (int n = 0; n < 3 && s.indexOf('%') >= 0; n++) {
			String t = s.contains("%u") ? unesc(s) : dec(s, "UTF-8");
			if (t.indexOf('\uFFFD') >= 0 || t.equals(s) && !s.contains("%u"))
				t = unesc(s);
			if (t.equals(s))
				break;
			s = t;
		}
		return s;
	}

	static int i(Map<String, String> p, String k) {
		try {
			return Integer.parseInt(p.get(k).trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	// ---- 接口 ----
	static String answer(String path, Map<String, String> p) throws Exception {
		if (path.startsWith("/app/"))
			path = path.substring(4);
		switch (path) {
		case "/newslist.aspx":
			if ("1".equals(p.get("hd")))
				return page(of(TID_HD), i(p, "minid"), 20, false);
			boolean off = "1".equals(p.get("offline"));
			return page(of(i(p, "tid")), off ? 0 : i(p, "minid"), 20, off);
		case "/newspics.aspx":
			return page(of(TID_PIC), i(p, "minid"), 10, false);
		case "/newstoppic.aspx": {
			int t = i(p, "t");
			List<Art> l = of(t >= 168 && t <= 171 ? t - 167 : 0);
			StringBuilder b = new StringBuilder();
			for (int k = 0; k < 3 && k < l.size(); k++)
				b.append(k > 0 ? "," : "").append(json(l.get(k), false, M + "/img/top/" + l.get(k).id + ".jpg"));
			return l.isEmpty() ? "0" : "[" + b + "]";
		}
		case "/newsdetail.aspx": {
			Art a = byId.get(i(p, "id"));
			return a == null ? "0" : "[" + json(a, true, a.icon) + "]";
		}
		case "/view.aspx": {
			Art a = byId.get(i(p, "id"));
			return a == null ? null : html(a.title, "<h1>" + h(a.title) + "</h1><p>" + h(a.editor) + " | " + FMT.format(new Date(a.date)) + "</p>" + a.content);
		}
		case "/pv.ashx": {
			int id = i(p, "nid");
			if (!byId.containsKey(id))
				return "0";
			Integer v = views.get(id);
			views.put(id, v = v == null ? 1 : v + 1);
			return String.valueOf(v);
		}
		case "/favorite.aspx":
			return favorite(p);
		case "/comments.aspx":
			return comments(p);
		case "/hotcomments.aspx": {
			long since = now() - Math.max(1, i(p, "day")) * (long) DAY;
			List<Cmt> l = new ArrayList<Cmt>();
			for (Cmt c : cmts)
				if (c.date >= since)
					l.add(c);
			Collections.sort(l, BY_SUPPORT);
			return clist(l.subList(0, Math.min(20, l.size())), l.size());
		}
		case "/postcomments.aspx":
			return post(p);
		case "/postvote.aspx": {
			Cmt c = cmt(i(p, "rid"));
			String act = p.get("act") == null ? "" : p.get("act").toLowerCase(Locale.ROOT);
			if (c == null)
				return "0";
			if (act.matches("support|up|ding|1"))
				return String.valueOf(++c.support);
			if (act.matches("oppose|against|down|cai|2"))
				return String.valueOf(++c.oppose);
			return "0";
		}
		case "/userreport.ashx": {
			Cmt c = cmt(i(p, "id"));
			if (c == null)
				return "评论不存在";
			c.reports++;
			return "";
		}
		case "/mycomments.aspx":
			return mine(p);
		case "/search.ashx": {
			String q = dec(p.get("q") == null ? "" : p.get("q"), "UTF-8").trim().toLowerCase(Locale.ROOT);
			StringBuilder b = new StringBuilder();
			int n = 0;
			for (Art a : arts) {
				boolean hit = !q.isEmpty();
				for (String w : q.split("\\s+"))
					hit &= a.title.toLowerCase(Locale.ROOT).contains(w);
				if (hit && n++ < 50)
					b.append(n > 1 ? "," : "").append(json(a, false, a.icon));
			}
			return "[" + b + "]";
		}
		case "/downimg.ashx":
			return startMd5.equalsIgnoreCase(String.valueOf(p.get("md5"))) ? "0" : "{\"url\":" + q(startUrl) + ",\"md5\":" + q(startMd5) + "}";
		case "/comments/fastcheck_login.aspx":
			return login(p);
		case "/appuserreg.htm":
			return register(p);
		case "/qq/qqlogin.aspx":
			return third("qq", "QQ", p);
		case "/weibo/wap_sinaweibo.aspx":
			return third("sina", "新浪微博", p);
		case "/loginok.aspx":
			return html("登录成功", "<p>登录成功</p><p>user_name: <span id=\"user_name\">" + h(p.get("user_name")) + "</span></p><p>user_icon: <span id=\"user_icon\">"
					+ h(p.get("user_icon")) + "</span></p><p>user_flag: <span id=\"user_flag\">" + h(p.get("user_flag"))
					+ "</span></p><p>login_flag: <span id=\"login_flag\">" + h(p.get("login_flag")) + "</span></p>");
		}
		return null;
	}

	/** 一页新闻: minId>0 时取比它旧的; 没有时 "0" */
	static String page(List<Art> l, int minId, int size, boolean content) {
		StringBuilder b = new StringBuilder();
		int n = 0;
		for (Art a : l)
			if ((minId <= 0 || a.id < minId) && n++ < size)
				b.append(n > 1 ? "," : "").append(json(a, content, a.icon));
		return n == 0 ? "0" : "[" + b + "]";
	}

	static int reviews(int tid) {
		int n = 0;
		for (Cmt c : cmts)
			if (c.tid == tid)
				n++;
		return n;
	}

	static String json(Art a, boolean content, String icon) {
		return "{\"id\":" + a.id + ",\"title\":" + q(a.title) + ",\"postdate\":" + q(FMT.format(new Date(a.date))) + ",\"icon\":" + q(icon)
				+ ",\"desc\":" + q(a.desc) + ",\"editor\":" + q(a.editor) + ",\"reviewcount\":" + reviews(a.id)
				+ (content ? ",\"content\":" + q(a.content) : "") + ",\"smallimgsrc\":" + q(a.small) + ",\"bigimgsrc\":" + q(a.big)
				+ ",\"imgcount\":" + a.imgcount + ",\"stress\":" + q(a.stress) + ",\"isdel\":\"False\",\"ispass\":\"True\"}";
	}

	static String q(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : (s == null ? "" : s).toCharArray()) {
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c < 0x20)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	// 文中图片: 点击交给 news.setImages, 详情页据 onclick 收集图集
	static String img(String u) {
		return "<img src=\"" + u + "\" onclick=\"javascript:window.news.setImages('" + u + "')\"/>";
	}

	static String h(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"/><meta name=\"viewport\" content=\"width=device-width\"/><title>" + h(title)
				+ "</title></head><body>" + body + "</body></html>";
	}

	// ---- 用户 ----
	/** 请求带的用户: QQ/新浪用户按 uuid, 其他按用户名(escape)与密码 md5 */
	static Acc user(Map<String, String> p) {
		String uuid = p.get("uuid"), name = unesc(p.get("username")), pwd = p.get("password");
		for (Acc a : accs)
			if (!empty(uuid) ? uuid.equals(a.uuid) : a.type.isEmpty() && a.name.equals(name) && a.md5.equalsIgnoreCase(String.valueOf(pwd)))
				return a;
		return null;
	}

	static boolean signed(Map<String, String> p) {
		return !empty(p.get("username")) || !empty(p.get("uuid"));
	}

	static String login(Map<String, String> p) throws Exception {
		String name = dec(String.valueOf(p.get("username")), "GB2312"), pwd = dec(String.valueOf(p.get("password")), "GB2312"), sk = p.get("skey");
		for (Acc a : accs)
			if (a.type.isEmpty() && a.name.equals(name) && a.md5.equals(md5(pwd, "UTF-8"))
					&& (skey(name + pwd, "UTF-8").equals(sk) || skey(name + pwd, "GBK").equals(sk)))
				return String.valueOf(a.id);
		return "0";
	}

	static String skey(String s, String cs) {
		String k = md5(s, cs);
		k = md5(k.substring(0, k.length() - 5), cs);
		k = md5(k.substring(5), cs);
		return k.substring(6);
	}

	static String register(Map<String, String> p) {
		String form = "<form method=\"post\" action=\"" + P + "/appuserreg.htm\"><p>用户名 <input name=\"username\"/></p>"
				+ "<p>密码 <input type=\"password\" name=\"password\"/></p><p><input type=\"submit\" value=\"注册\"/></p></form>";
		if (!p.containsKey("username"))
			return html("注册", "<h1>注册新用户</h1>" + form);
		String name = p.get("username").trim(), pwd = String.valueOf(p.get("password")).trim();
		String err = name.isEmpty() || pwd.isEmpty() ? "用户名和密码不能为空" : pwd.length() < 6 ? "密码至少6位" : null;
		for (Acc a : accs)
			if (a.name.equals(name))
				err = "用户名已存在";
		if (err != null)
			return html("注册失败", "<p id=\"result\">" + err + "</p>" + form);
		Acc a = acc(name, pwd, "", "");
		return html("注册成功", "<p id=\"result\">注册成功</p><p>用户名: " + h(name) + "</p><p>用户ID: <span id=\"userid\">" + a.id + "</span></p>");
	}

	/** QQ/新浪登录页: 一个授权链接(默认帐号)和一个昵称表单; 登录后转到 loginok.aspx?user_name&user_icon&user_flag&login_flag */
	static String third(String type, String label, Map<String, String> p) throws Exception {
		String nick = p.get("nick");
		Acc a = null;
		for (Acc x : accs)
			if (x.type.equals(type) && (empty(nick) || x.name.equals(nick.trim())))
				a = a == null ? x : a;
		if (!empty(nick)) {
			if (a == null)
				a = acc(nick.trim(), "", type, "");
			if (a.uuid.isEmpty())
				a.uuid = type + a.id;
			return "302 " + ok(a);
		}
		return html(label + "登录", "<h1>" + label + "帐号登录</h1><p><a id=\"login\" href=\"" + h(ok(a)) + "\">以 " + h(a.name)
				+ " 授权并登录</a></p><form method=\"get\"><input type=\"hidden\" name=\"laiyuanapp\" value=\"1\"/><p>其他昵称 <input name=\"nick\"/>"
				+ "<input type=\"submit\" value=\"登录\"/></p></form>");
	}

	static String ok(Acc a) throws Exception {
		return P + "/loginok.aspx?user_name=" + URLEncoder.encode(a.name, "UTF-8") + "&user_icon=" + a.id + "&user_flag=" + a.uuid + "&login_flag=" + a.type;
	}

	static String favorite(Map<String, String> p) {
		Acc u = user(p);
		String act = String.valueOf(p.get("act"));
		if (u == null)
			return "失败";
		if (act.equals("get")) {
			StringBuilder b = new StringBuilder();
			for (Integer id : u.favs)
				b.append(b.length() > 0 ? "," : "").append(json(byId.get(id), false, byId.get(id).icon));
			return u.favs.isEmpty() ? "0" : "[" + b + "]";
		}
		Integer id = i(p, "newsid");
		if (act.equals("post") && byId.containsKey(id)) {
			u.favs.remove(id);
			u.favs.add(0, id);
			return "成功";
		}
		if (act.equals("del")) {
			u.favs.remove(id);
			return "成功";
		}
		return "失败";
	}

	// ---- 评论 ----
	static final Comparator<Cmt> BY_SUPPORT = new Comparator<Cmt>() {
		public int compare(Cmt a, Cmt b) {
			return a.support != b.support ? b.support - a.support : b.rid - a.rid;
		}
	};

	static Cmt cmt(int rid) {
		for (Cmt c : cmts)
			if (c.rid == rid)
				return c;
		return null;
	}

	/** 某新闻的评论, 新的在前 */
	static List<Cmt> of(Art a) {
		List<Cmt> l = new ArrayList<Cmt>();
		for (int k = cmts.size() - 1; k >= 0; k--)
			if (cmts.get(k).tid == a.id)
				l.add(cmts.get(k));
		Collections.sort(l, new Comparator<Cmt>() {
			public int compare(Cmt x, Cmt y) {
				return y.rid - x.rid;
			}
		});
		return l;
	}

	/** tid + page (每页10条) | tid + minrid (下一页) | tid + hot (支持数不少于hot, 最多10条) */
	static String comments(Map<String, String> p) {
		Art a = byId.get(i(p, "tid"));
		if (a == null)
			return "0";
		List<Cmt> all = of(a), l = new ArrayList<Cmt>();
		if (p.containsKey("minrid")) {
			for (Cmt c : all)
				if (c.rid < i(p, "minrid") && l.size() < 10)
					l.add(c);
		} else if (p.containsKey("hot")) {
			for (Cmt c : all)
				if (c.support >= i(p, "hot"))
					l.add(c);
			Collections.sort(l, BY_SUPPORT);
			l = l.subList(0, Math.min(10, l.size()));
		} else {
			int from = (Math.max(1, i(p, "page")) - 1) * 10;
			l = all.subList(Math.min(from, all.size()), Math.min(from + 10, all.size()));
		}
		return clist(l, all.size());
	}

	static String clist(List<Cmt> l, int count) {
		if (l.isEmpty())
			return "0";
		StringBuilder b = new StringBuilder("{\"count\":" + count + ",\"All\":[");
		for (Cmt c : l) {
			Art a = byId.get(c.tid);
			Cmt o = c.pid > 0 ? cmt(c.pid) : null;
			int replies = 0;
			for (Cmt x : cmts)
				if (x.pid == c.rid)
					replies++;
			b.append(c == l.get(0) ? "" : ",").append("{\"rid\":" + c.rid + ",\"tid\":" + c.tid + ",\"pid\":" + c.pid + ",\"uid\":"
					+ (c.acc == null ? 0 : c.acc.id) + ",\"username\":" + q(c.user) + ",\"content\":" + q(c.content) + ",\"postdate\":"
					+ q(FMT.format(new Date(c.date))) + ",\"support\":" + c.support + ",\"oppose\":" + c.oppose + ",\"dev\":" + q(c.dev)
					+ ",\"replies\":" + replies + ",\"title\":" + q(a == null ? "" : a.title)
					+ (o == null ? "" : ",\"quote\":{\"rid\":" + o.rid + ",\"username\":" + q(o.user) + ",\"content\":" + q(o.content) + "}") + "}");
		}
		return b.append("]}").toString();
	}

	static String post(Map<String, String> p) {
		Art a = byId.get(i(p, "tid"));
		if (a == null)
			return "新闻不存在";
		String content = text(p.get("content")).trim();
		if (content.isEmpty())
			return "评论内容不能为空";
		Acc u = null;
		if (signed(p) && (u = user(p)) == null)
			return "用户验证失败，请重新登录";
		Cmt parent = null;
		if (i(p, "rid") > 0 && ((parent = cmt(i(p, "rid"))) == null || parent.tid != a.id))
			return "回复的评论不存在";
		add(a.id, parent, u, u == null ? "匿名网友" : u.name, content, p.get("dev"), now());
		return "发表成功！";
	}

	/** 我的评论: 未登录时空串 */
	static String mine(Map<String, String> p) {
		Acc u = user(p);
		if (u == null)
			return "";
		String act = String.valueOf(p.get("act"));
		if (act.equals("getcommentsreplynums"))
			return String.valueOf(u.unread);
		if (act.equals("resetcommentsreplynums")) {
			u.unread = 0;
			return "0";
		}
		List<Cmt> l = new ArrayList<Cmt>();
		for (int k = cmts.size() - 1; k >= 0; k--)
			if (cmts.get(k).acc == u)
				l.add(cmts.get(k));
		int from = (Math.max(1, i(p, "page")) - 1) * 10;
		return clist(l.subList(Math.min(from, l.size()), Math.min(from + 10, l.size())), l.size());
	}

	// ---- 图片 ----
	static byte[] image(String path) throws Exception {
		synchronized (imgs) {
			if (startUrl.endsWith(path))
				return startImg;
			byte[] b = imgs.get(path);
			if (b == null) {
				boolean big = path.contains("/top/") || path.contains("/c/") || path.contains("_0.");
				boolean icon = path.contains("/icon/") || path.contains("/avatars/") || path.contains("/pic/");
				b = encode(picture(path, big ? 480 : icon ? 160 : 320, big ? 270 : icon ? 120 : 240), path.endsWith(".png") ? "png" : "jpg");
				imgs.put(path, b);
			}
			return b;
		}
	}

	static BufferedImage picture(String seed, int w, int hgt) {
		Random r = new Random(seed.hashCode());
		BufferedImage im = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setPaint(new GradientPaint(0, 0, new Color(r.nextInt(0xffffff)), w, hgt, new Color(r.nextInt(0xffffff))));
		g.fillRect(0, 0, w, hgt);
		for (int k = 0; k < 4; k++) {
			g.setColor(new Color(r.nextInt(0xffffff)));
			g.fillOval(r.nextInt(w), r.nextInt(hgt), w / 4 + r.nextInt(w / 3), hgt / 4 + r.nextInt(hgt / 3));
		}
		g.dispose();
		return im;
	}

	static byte[] encode(BufferedImage im, String fmt) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(im, fmt, o);
		return o.toByteArray();
	}

	static String md5(String s, String cs) {
		try {
			return md5(s.getBytes(cs));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5(byte[] b) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(b))
				sb.append(String.format("%02x", x & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
