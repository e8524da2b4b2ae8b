/*
 * STAND-IN for the app's backend, NOT the real service. A small JDK-only HTTP server on 127.0.0.1
 * that answers what the app sends to IRSSE/Service.ashx and download/version.ashx (requests
 * of com.drateto.telegram), computing each reply from the request and from its own state. The state
 * starts from stubs/data/seed.txt (or -Dstandin.seed=FILE) and changes with the requests; nothing
 * is written back to the seed. The app reaches it through -Dzenbetra.server=http://127.0.0.1:PORT.
 * SMS codes of 1204 are printed to stdout and kept (lastCode); 9004 reports are appended to
 * target/stand-in-errors.log (or -Dstandin.errorlog=FILE) and kept (errorReports).
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class StandInServer {

	static final String APP_KEY = "com.zenbetra";
	static final long CODE_LIFETIME_MS = 10 * 60 * 1000L;

	static final class Company {
		String id, stockId, shortName, name, pinyin;
	}

	static final class User {
		String id, mobile, pw, nick, type, city, job, self;
		int avatar;
	}

	static final class Subject {
		String id, time, content, source, replyTime = "", reply = "";
		User asker;
		Company company;
		int cert, score;
		boolean hot;

		boolean answered() {
			return reply.length() > 0;
		}
	}

	static final class Device {
		String userId = "", token = "", enable = "1";
	}

	/** One request: its parameters, the caller (or null) and the base URL the caller used. */
	static final class Req {
		final Map<String, String> p;
		final String base, cookie;
		User me;
		String setCookie;

		Req(Map<String, String> p, String base, String cookie) {
			this.p = p;
			this.base = base;
			this.cookie = cookie;
		}

		/** The value, "" when missing; the app sends a missing value as the text null. */
		String get(String k) {
			String v = p.get(k);
			return v == null || v.equals("null") ? "" : v;
		}
	}

	private final Map<String, Company> companies = new LinkedHashMap<String, Company>();
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Subject> subjects = new LinkedHashMap<String, Subject>();
	private final Map<String, LinkedHashSet<String>> follows = new HashMap<String, LinkedHashSet<String>>();
	private final Map<String, LinkedHashMap<String, String>> grades = new HashMap<String, LinkedHashMap<String, String>>();
	private final Map<String, LinkedHashMap<String, String>> favors = new HashMap<String, LinkedHashMap<String, String>>();
	/** JSESSIONID -> {user id, device id}. */
	private final Map<String, String[]> sessions = new HashMap<String, String[]>();
	/** mobile -> {code, issue time}. */
	private final Map<String, String[]> codes = new HashMap<String, String[]>();
	private final Map<String, Device> devices = new HashMap<String, Device>();
	private final List<Map<String, String>> errors = new ArrayList<Map<String, String>>();
	private final SecureRandom random = new SecureRandom();
	private final File errorFile;
	private int latestVersion;
	private boolean forcedUpdate;
	private String versionDescription = "", versionDate;
	private String dictionaryVersion = "1", config = "";
	private int nextUser = 2001, nextSubject = 5001;
	private HttpServer http;
	private ExecutorService pool;

	// ---------------------------------------------------------------- life cycle and public API

	private StandInServer(File seed, File errorFile) throws IOException {
		this.errorFile = errorFile;
		versionDate = day(new Date());
		load(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
	}

	/** Starts a server on 127.0.0.1 (port 0 = any free port) with state from the seed file. */
	public static StandInServer start(int port) {
		try {
			File seed = seedFile();
			String log = System.getProperty("standin.errorlog");
			File root = seed.getAbsoluteFile(); // <root>/stubs/data/seed.txt
			for (int i = 0; i < 3 && root != null; i++)
				root = root.getParentFile();
			File errorFile = log != null ? new File(log)
					: new File(root == null ? new File(".") : root, "target/stand-in-errors.log");
			final StandInServer s = new StandInServer(seed, errorFile);
			s.http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			s.http.createContext("/", ex -> s.handle(ex));
			s.pool = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stand-in-server");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base address to put in -Dzenbetra.server. */
	public String baseUrl() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	/** The last SMS code 1204 issued for this mobile, or null. */
	public synchronized String lastCode(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	/** Makes CheckVersion offer this version code, as a forced or optional update. */
	public synchronized void setLatestVersion(int versionCode, boolean forced) {
		latestVersion = versionCode;
		forcedUpdate = forced;
		versionDate = day(new Date());
	}

	/** The 9003 config text (lines "Key = Value", joined by CRLF when sent). */
	public synchronized void setConfig(String text) {
		config = text;
	}

	public synchronized boolean hasSession(String jsessionId) {
		return sessions.containsKey(jsessionId);
	}

	/** The 9004 reports received so far, each its form fields. */
	public synchronized List<Map<String, String>> errorReports() {
		return new ArrayList<Map<String, String>>(errors);
	}

	public static void main(String[] args) {
		StandInServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8068);
		System.out.println("Stand-in backend (not the real service) at " + s.baseUrl());
		System.out.println("Run the app with -Dzenbetra.server=" + s.baseUrl());
		System.out.println("9004 error log: " + s.errorFile.getAbsolutePath());
	}

	// ---------------------------------------------------------------- seed

	private static File seedFile() {
		String p = System.getProperty("standin.seed");
		if (p != null)
			return new File(p);
		List<File> starts = new ArrayList<File>();
		starts.add(new File("").getAbsoluteFile());
		try {
			starts.add(new File(StandInServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
		} catch (Exception ignored) {
			// the working directory is searched anyway
		}
		for (File d : starts)
			for (; d != null; d = d.getParentFile()) {
				File f = new File(d, "stubs/data/seed.txt");
				if (f.isFile())
					return f;
			}
		throw new IllegalStateException("stubs/data/seed.txt not found; set -Dstandin.seed=FILE");
	}

	private void load(String text) {
		List<String[]> later = new ArrayList<String[]>();
		for (String line : text.split("\r?\n")) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			String[] f = line.split("\\|", -1);
			if (f[0].equals("version")) {
				latestVersion = Integer.parseInt(f[1]);
				forcedUpdate = f[2].equals("true");
				versionDescription = f[3];
			} else if (f[0].equals("dictionary")) {
				dictionaryVersion = f[1];
			} else if (f[0].equals("config")) {
				config = config.isEmpty() ? f[1] : config + "\n" + f[1];
			} else if (f[0].equals("company")) {
				Company c = new Company();
				c.id = f[1];
				c.stockId = f[2];
				c.shortName = f[3];
				c.name = f[4];
				c.pinyin = f[5];
				for (int i = 1; i < 6; i++)
					if (f[i].contains(";"))
						throw new IllegalArgumentException("no ; in company fields: " + line);
				companies.put(c.id, c);
			} else if (f[0].equals("investor")) {
				User u = new User();
				u.id = f[1];
				u.mobile = f[2];
				u.pw = sha1(f[3]);
				u.nick = f[4];
				u.type = f[5];
				u.city = f[6];
				u.job = f[7];
				u.self = f[8];
				u.avatar = Integer.parseInt(f[9]);
				if (companies.containsKey(u.id) || u.id.equals("0"))
					throw new IllegalArgumentException("investor id clashes: " + line);
				users.put(u.id, u);
				nextUser = Math.max(nextUser, Integer.parseInt(u.id) + 1);
			} else {
				later.add(f);
			}
		}
		for (String[] f : later) {
			if (f[0].equals("q")) {
				Subject s = new Subject();
				s.id = f[1];
				s.asker = need(users.get(f[2]), f);
				s.company = need(companies.get(f[3]), f);
				s.time = f[4];
				s.cert = Integer.parseInt(f[5]);
				s.source = f[6];
				s.hot = f[7].equals("1");
				s.score = Integer.parseInt(f[8]);
				s.replyTime = f[9];
				s.content = f[10];
				s.reply = f[11];
				subjects.put(s.id, s);
				nextSubject = Math.max(nextSubject, Integer.parseInt(s.id) + 1);
			} else if (f[0].equals("follow")) {
				for (String id : ids(f[2])) {
					need(companies.containsKey(id) || users.containsKey(id) ? id : null, f);
					set(follows, f[1]).add(id);
				}
			} else if (f[0].equals("grade") || f[0].equals("favor")) {
				for (String id : ids(f[2]))
					map(f[0].equals("grade") ? grades : favors, f[1]).put(id, need(subjects.get(id), f).replyTime);
			} else {
				throw new IllegalArgumentException("unknown seed line: " + String.join("|", f));
			}
		}
	}

	private static <T> T need(T v, String[] line) {
		if (v == null)
			throw new IllegalArgumentException("unknown id in seed line: " + String.join("|", line));
		return v;
	}

	/** "1001-1003,2005" -> 1001, 1002, 1003, 2005. */
	private static List<String> ids(String spec) {
		List<String> out = new ArrayList<String>();
		for (String part : spec.split(",")) {
			String[] r = part.trim().split("-");
			for (int i = Integer.parseInt(r[0]); i <= Integer.parseInt(r[r.length - 1]); i++)
				out.add(String.valueOf(i));
		}
		return out;
	}

	private static LinkedHashSet<String> set(Map<String, LinkedHashSet<String>> m, String k) {
		LinkedHashSet<String> v = m.get(k);
		if (v == null)
			m.put(k, v = new LinkedHashSet<String>());
		return v;
	}

	private static LinkedHashMap<String, String> map(Map<String, LinkedHashMap<String, String>> m, String k) {
		LinkedHashMap<String, String> v = m.get(k);
		if (v == null)
			m.put(k, v = new LinkedHashMap<String, String>());
		return v;
	}

	// ---------------------------------------------------------------- HTTP

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port() : host);
			if (path.startsWith("/image/") && path.endsWith(".png")) {
				send(ex, 200, "image/png", png(path));
			} else if (path.startsWith("/download/") && path.endsWith(".apk")) {
				send(ex, 200, "application/vnd.android.package-archive", apk(path));
			} else if (path.equals("/IRSSE/Service.ashx") || path.equals("/download/version.ashx")) {
				Req r = new Req(params(ex), base, cookie(ex));
				String json;
				try {
					synchronized (this) {
						json = path.startsWith("/download") ? checkVersion(r) : service(r);
					}
				} catch (RuntimeException e) {
					e.printStackTrace();
					json = fail("stand-in server error: " + e);
				}
				if (r.setCookie != null)
					ex.getResponseHeaders().add("Set-Cookie", r.setCookie);
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain; charset=utf-8",
						"stand-in backend: no such path".getBytes(StandardCharsets.UTF_8));
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Query and (for POST) form body, form-decoded: %XX as UTF-8 (body: its charset), + as space. */
	private static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<String, String>();
		decode(ex.getRequestURI().getRawQuery(), StandardCharsets.UTF_8, p);
		if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
			Charset cs = StandardCharsets.UTF_8;
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			int at = type == null ? -1 : type.toLowerCase(Locale.ROOT).indexOf("charset=");
			if (at >= 0) {
				try {
					cs = Charset.forName(type.substring(at + 8).split(";")[0].trim().replace("\"", ""));
				} catch (RuntimeException ignored) {
					// keep UTF-8
				}
			}
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			decode(new String(body.toByteArray(), StandardCharsets.ISO_8859_1), cs, p);
		}
		return p;
	}

	private static void decode(String s, Charset cs, Map<String, String> into) {
		if (s == null || s.isEmpty())
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(urlDecode(k, cs), urlDecode(v, cs));
		}
	}

	private static String urlDecode(String s, Charset cs) {
		try {
			return URLDecoder.decode(s, cs.name());
		} catch (Exception e) {
			return s;
		}
	}

	private static String cookie(HttpExchange ex) {
		List<String> all = ex.getRequestHeaders().get("Cookie");
		if (all != null)
			for (String h : all)
				for (String c : h.split(";")) {
					c = c.trim();
					if (c.startsWith("JSESSIONID="))
						return c.substring(11);
				}
		return null;
	}

	// ---------------------------------------------------------------- dispatch

	private String service(Req r) {
		String m = r.get("method");
		r.me = auth(r);
		switch (m) {
		case "1101": return login(r);
		case "1102": return logout(r);
		case "1103": return myProfile(r);
		case "1201": return register(r);
		case "1203": return changeUser(r);
		case "1204": return sendCode(r);
		case "1301": return publicQA(r);
		case "1401": return companyRanking(r, 1);
		case "1402": return investorRanking(r, true);
		case "1403": return investorRanking(r, false);
		case "1404": return companyRanking(r, 4);
		case "1405": return companyRanking(r, 5);
		case "1501": return myQuestions(r);
		case "1502": return myFollows(r, true);
		case "1503": return myFollows(r, false);
		case "1504": return myMarked(r, grades);
		case "1505": return myMarked(r, favors);
		case "1601": return grade(r);
		case "1602": return follow(r, true);
		case "1603": return follow(r, false);
		case "1604": return favor(r, true);
		case "1605": return favor(r, false);
		case "1606": return ask(r);
		case "1701": return searchInvestors(r);
		case "1702": return companyQA(r);
		case "1703": return investorDetail(r);
		case "1704": return searchCompanies(r);
		case "1706": return allCompanies(r);
		case "1707": return dictionary(r);
		case "1709": return questionDetail(r);
		case "9001": return setPush(r);
		case "9002": return getPush(r);
		case "9003": return ok("").s("ConfigContent", config.replace("\r\n", "\n").replace("\n", "\r\n")).end();
		case "9004": return report(r);
		default: return fail("未知的方法: " + m);
		}
	}

	/** UserId + Password hash when both are given and right, else the JSESSIONID cookie, else null. */
	private User auth(Req r) {
		String uid = r.get("UserId").trim(), pw = r.get("Password");
		if (!uid.isEmpty() && !pw.isEmpty()) {
			User u = byLogin(uid);
			if (u != null && u.pw.equalsIgnoreCase(pw))
				return u;
		}
		String[] s = r.cookie == null ? null : sessions.get(r.cookie);
		return s == null ? null : users.get(s[0]);
	}

	/** Login name: the mobile number, or the nickname. */
	private User byLogin(String name) {
		for (User u : users.values())
			if (u.mobile.equals(name))
				return u;
		for (User u : users.values())
			if (u.nick.equals(name))
				return u;
		return null;
	}

	// ---------------------------------------------------------------- CheckVersion and the APK

	private String checkVersion(Req r) {
		J j = new J();
		if (!APP_KEY.equals(r.get("appkey")))
			return j.s("Code", "1").s("Message", "未知的应用: " + r.get("appkey")).s("Version", "-1")
					.s("ValidateDate", "").s("Description", "").s("URL", "").s("Update", "false").s("Service", "")
					.end();
		int have;
		try {
			have = Integer.parseInt(r.get("version").trim());
		} catch (NumberFormatException e) {
			have = Integer.MAX_VALUE; // "unknow": nothing to offer
		}
		boolean newer = latestVersion > have;
		return j.s("Code", "0").s("Message", "").s("Version", newer ? String.valueOf(latestVersion) : "-1")
				.s("ValidateDate", versionDate).s("Description", newer ? versionDescription : "")
				.s("URL", newer ? r.base + "/download/zenbetra-" + latestVersion + ".apk" : "")
				.s("Update", newer && forcedUpdate ? "true" : "false").s("Service", r.base + "/IRSSE/Service.ashx")
				.end();
	}

	/** A small stand-in package body (not a real APK), sent with Content-Length. */
	private static byte[] apk(String path) {
		StringBuilder b = new StringBuilder();
		while (b.length() < 6000)
			b.append("stand-in download ").append(path).append('\n');
		return b.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---------------------------------------------------------------- 11xx, 12xx: accounts

	private String login(Req r) {
		User u = byLogin(r.get("UserId").trim());
		if (u == null || !u.pw.equalsIgnoreCase(r.get("Password")))
			return fail("帐号或密码错误");
		String sid = hex(16);
		String device = r.get("DeviceId");
		sessions.put(sid, new String[] { u.id, device });
		r.setCookie = "JSESSIONID=" + sid + "; Path=/";
		Device d = device(device);
		d.userId = u.id;
		d.token = r.get("TokenId");
		return ok("登录成功").s("AvatorImageUrl", avatarUrl(u, r.base)).s("NickName", u.nick).s("Id", u.id).end();
	}

	private String logout(Req r) {
		String device = r.get("DeviceId");
		if (r.cookie != null)
			sessions.remove(r.cookie);
		if (r.me != null) {
			for (Iterator<String[]> it = sessions.values().iterator(); it.hasNext();) {
				String[] s = it.next();
				if (s[0].equals(r.me.id) && s[1].equals(device))
					it.remove();
			}
			Device d = devices.get(device);
			if (d != null && d.userId.equals(r.me.id))
				d.userId = "";
		}
		return ok("已退出登录").end();
	}

	private String myProfile(Req r) {
		if (r.me == null)
			return fail("请先登录");
		User u = r.me;
		return ok("").s("FollowedInvestorCount", followedCount(u, false)).s("FollowedCompanyCount", followedCount(u, true))
				.s("BeFollowedCount", followers(u.id)).s("QuestionCount", asked(u).size()).s("City", u.city)
				.s("Occupation", u.job).s("SelfDescription", u.self).s("UserType", u.type)
				.s("FollowedCount", followedCount(u, false)).end();
	}

	private String sendCode(Req r) {
		String mobile = r.get("Mobile").trim();
		if (!mobile.matches("\\d{11}"))
			return fail("手机号码格式不正确");
		for (User u : users.values())
			if (u.mobile.equals(mobile))
				return fail("该手机号已注册");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, new String[] { code, String.valueOf(System.currentTimeMillis()) });
		System.out.println("[stand-in server] SMS code for " + mobile + ": " + code);
		return ok("验证码已发送，请查收短信").end();
	}

	private String register(Req r) {
		String mobile = r.get("UserId").trim(), nick = r.get("NickName").trim(), pw = r.get("Password");
		String[] c = codes.get(mobile);
		if (c == null || !c[0].equals(r.get("ActiveCode").trim()))
			return fail("验证码错误");
		if (System.currentTimeMillis() - Long.parseLong(c[1]) > CODE_LIFETIME_MS)
			return fail("验证码已过期，请重新获取");
		if (byLogin(mobile) != null)
			return fail("该手机号已注册");
		if (nick.isEmpty() || byNick(nick) != null)
			return fail(nick.isEmpty() ? "昵称不能为空" : "该昵称已被使用");
		if (pw.isEmpty() || pw.equalsIgnoreCase(sha1("")))
			return fail("密码不能为空");
		User u = new User();
		u.id = String.valueOf(nextUser++);
		u.mobile = mobile;
		u.pw = pw.toLowerCase(Locale.ROOT);
		u.nick = nick;
		u.type = "0";
		u.city = u.job = u.self = "";
		u.avatar = 1;
		users.put(u.id, u);
		codes.remove(mobile);
		return ok("注册成功").end();
	}

	private User byNick(String nick) {
		for (User u : users.values())
			if (u.nick.equalsIgnoreCase(nick))
				return u;
		return null;
	}

	private String changeUser(Req r) {
		if (r.me == null)
			return fail("请先登录");
		String nick = r.get("NickName").trim(), avatar = r.get("AvatorImageId").trim();
		User other = byNick(nick);
		if (nick.isEmpty() || nick.length() > 19)
			return fail("昵称长度不正确");
		if (other != null && other != r.me)
			return fail("该昵称已被使用");
		int index = r.me.avatar;
		if (!avatar.isEmpty()) {
			index = num(avatar, 0);
			if (index < 1)
				return fail("头像编号不正确");
		}
		r.me.nick = nick;
		r.me.avatar = index;
		return ok("资料修改成功").end();
	}

	// ---------------------------------------------------------------- 13xx, 15xx, 1702: question lists

	private String publicQA(Req r) {
		String type = r.get("Type");
		List<Subject> list = new ArrayList<Subject>();
		for (Subject s : subjects.values())
			if (type.equals("10") || s.answered())
				list.add(s);
		if (type.equals("10"))
			Collections.sort(list, NEWEST_QUESTION);
		else if (type.equals("11"))
			Collections.sort(list, NEWEST_REPLY);
		else if (type.equals("12"))
			Collections.sort(list, (a, b) -> a.score != b.score ? b.score - a.score : NEWEST_QUESTION.compare(a, b));
		else if (type.equals("13"))
			Collections.sort(list, (a, b) -> a.hot != b.hot ? (a.hot ? -1 : 1)
					: heat(a) != heat(b) ? heat(b) - heat(a) : NEWEST_REPLY.compare(a, b));
		else
			return fail("Type 参数不正确: " + type);
		String last = r.get("LastIndex");
		int at = -1;
		if ((type.equals("10") || type.equals("11")) && !last.isEmpty() && !last.equals("-1"))
			for (int i = 0; i < list.size(); i++)
				if (list.get(i).id.equals(last))
					at = i;
		if (at >= 0) {
			list = list.subList(at + 1, list.size());
			list = list.subList(0, Math.min(list.size(), count(r)));
		} else {
			list = page(list, r);
		}
		return subjectsReply(r, list);
	}

	private int heat(Subject s) {
		int n = s.score;
		for (LinkedHashMap<String, String> f : favors.values())
			if (f.containsKey(s.id))
				n++;
		return n;
	}

	private String myQuestions(Req r) {
		if (r.me == null)
			return fail("请先登录");
		List<Subject> list = asked(r.me);
		Collections.sort(list, NEWEST_QUESTION);
		return subjectsReply(r, page(list, r));
	}

	/** 1504 graded by me / 1505 my favourites, newest mark first. */
	private String myMarked(Req r, Map<String, LinkedHashMap<String, String>> marks) {
		if (r.me == null)
			return fail("请先登录");
		List<Subject> list = new ArrayList<Subject>();
		for (String id : map(marks, r.me.id).keySet())
			list.add(0, subjects.get(id));
		return subjectsReply(r, page(list, r));
	}

	private String companyQA(Req r) {
		Company c = companies.get(r.get("CompanyId"));
		if (c == null)
			return fail("公司不存在");
		boolean answers = r.get("Type").equals("2");
		List<Subject> list = new ArrayList<Subject>();
		for (Subject s : subjects.values())
			if (s.company == c && (!answers || s.answered()))
				list.add(s);
		Collections.sort(list, answers ? NEWEST_REPLY : NEWEST_QUESTION);
		return subjectsReply(r, page(list, r));
	}

	private String questionDetail(Req r) {
		Subject s = subjects.get(r.get("QuestionId"));
		if (s == null)
			return fail("问题不存在");
		return ok("").r("Subject", subject(s, r)).end();
	}

	private String subjectsReply(Req r, List<Subject> list) {
		List<String> out = new ArrayList<String>();
		for (Subject s : list)
			out.add(subject(s, r));
		return ok("").r("Subjects", arr(out)).end();
	}

	static final Comparator<Subject> NEWEST_QUESTION = (a, b) -> Integer.compare(num(b.id, 0), num(a.id, 0));
	static final Comparator<Subject> NEWEST_REPLY = (a, b) -> {
		int c = b.replyTime.compareTo(a.replyTime);
		return c != 0 ? c : NEWEST_QUESTION.compare(a, b);
	};

	// ---------------------------------------------------------------- 14xx, 1502/1503, 17xx: companies and investors

	private String companyRanking(Req r, final int kind) {
		List<Company> list = new ArrayList<Company>(companies.values());
		Collections.sort(list, (a, b) -> {
			int x = kind == 1 ? followers(a.id) : kind == 4 ? replies(a) : rate(a);
			int y = kind == 1 ? followers(b.id) : kind == 4 ? replies(b) : rate(b);
			return x != y ? y - x : a.stockId.compareTo(b.stockId);
		});
		List<String> out = new ArrayList<String>();
		for (Company c : list.subList(0, Math.min(10, list.size())))
			out.add(kind == 5 ? rateRecord(c, r) : followedRecord(c, r));
		return ok("").r("Records", arr(out)).end();
	}

	private String investorRanking(Req r, final boolean byFollowers) {
		List<User> list = new ArrayList<User>(users.values());
		Collections.sort(list, (a, b) -> {
			int x = byFollowers ? followers(a.id) : asked(a).size();
			int y = byFollowers ? followers(b.id) : asked(b).size();
			return x != y ? y - x : num(a.id, 0) - num(b.id, 0);
		});
		List<String> out = new ArrayList<String>();
		for (User u : list.subList(0, Math.min(10, list.size())))
			out.add(investorRecord(u, r));
		return ok("").r("Records", arr(out)).end();
	}

	private String myFollows(Req r, boolean ofCompanies) {
		if (r.me == null)
			return fail("请先登录");
		List<String> ids = new ArrayList<String>();
		for (String id : set(follows, r.me.id))
			if (companies.containsKey(id) == ofCompanies)
				ids.add(0, id);
		List<String> out = new ArrayList<String>();
		for (String id : page(ids, r))
			out.add(ofCompanies ? followedRecord(companies.get(id), r) : investorRecord(users.get(id), r));
		return ok("").r("Records", arr(out)).end();
	}

	private String allCompanies(Req r) {
		List<Company> list = new ArrayList<Company>(companies.values());
		Collections.sort(list, (a, b) -> a.stockId.compareTo(b.stockId));
		List<String> out = new ArrayList<String>();
		for (Company c : page(list, r))
			out.add(rateRecord(c, r));
		return ok("").r("Records", arr(out)).end();
	}

	private String searchCompanies(Req r) {
		final String q = r.get("QueryString").trim().toLowerCase(Locale.ROOT);
		List<Company> list = new ArrayList<Company>();
		for (Company c : companies.values())
			if (c.stockId.toLowerCase(Locale.ROOT).contains(q) || c.shortName.toLowerCase(Locale.ROOT).contains(q)
					|| c.pinyin.toLowerCase(Locale.ROOT).contains(q))
				list.add(c);
		Collections.sort(list, (a, b) -> a.stockId.equals(q) != b.stockId.equals(q) ? (a.stockId.equals(q) ? -1 : 1)
				: a.stockId.compareTo(b.stockId));
		List<String> out = new ArrayList<String>();
		for (Company c : page(list, r))
			out.add(companyDetail(c, r));
		return ok(out.isEmpty() ? "没有找到符合条件的公司" : "").r("Companies", arr(out)).end();
	}

	private String searchInvestors(Req r) {
		String q = r.get("Nick").trim().toLowerCase(Locale.ROOT);
		List<User> list = new ArrayList<User>();
		for (User u : users.values())
			if (u.nick.toLowerCase(Locale.ROOT).contains(q))
				list.add(u);
		List<String> out = new ArrayList<String>();
		for (User u : page(list, r))
			out.add(investorDetail(u, r));
		return ok(out.isEmpty() ? "没有找到符合条件的投资人" : "").r("Investors", arr(out)).end();
	}

	private String investorDetail(Req r) {
		User u = users.get(r.get("QueryUserId"));
		if (u == null)
			return fail("投资人不存在");
		return ok("").r("InvestorDetail", investorDetail(u, r)).end();
	}

	private String dictionary(Req r) {
		List<Company> list = new ArrayList<Company>(companies.values());
		Collections.sort(list, (a, b) -> a.stockId.compareTo(b.stockId));
		StringBuilder b = new StringBuilder();
		for (Company c : list) {
			if (b.length() > 0)
				b.append(';');
			b.append(c.stockId).append('|').append(c.shortName).append('|').append(logoUrl(c, r.base)).append('|')
					.append(c.id).append('|').append(c.pinyin.isEmpty() ? "-" : c.pinyin);
		}
		// The logo URLs name this server's address, so the version follows the list's content too.
		String version = dictionaryVersion + "." + Integer.toHexString(b.toString().hashCode());
		if (version.equals(r.get("Version")))
			return ok("").s("IsNeedUpdate", "false").s("Version", version).end();
		return ok("").s("IsNeedUpdate", "true").s("Version", version).s("CompanyList", b).end();
	}

	// ---------------------------------------------------------------- 16xx: actions

	private String grade(Req r) {
		Subject s = subjects.get(r.get("QuestionId"));
		if (r.me == null)
			return fail("请先登录");
		if (s == null)
			return fail("问题不存在");
		if (s.asker == r.me)
			return fail("不能给自己的提问评分");
		LinkedHashMap<String, String> mine = map(grades, r.me.id);
		if (mine.containsKey(s.id))
			return fail("您已经评过分了");
		mine.put(s.id, now());
		s.score++;
		return ok("评分成功").end();
	}

	private String follow(Req r, boolean on) {
		String id = r.get("FollowId");
		if (r.me == null)
			return fail("请先登录");
		if (!companies.containsKey(id) && !users.containsKey(id))
			return fail("关注对象不存在");
		if (id.equals(r.me.id))
			return fail("不能关注自己");
		LinkedHashSet<String> mine = set(follows, r.me.id);
		if (on ? !mine.add(id) : !mine.remove(id))
			return fail(on ? "您已经关注过了" : "您尚未关注");
		return ok(on ? "关注成功" : "已取消关注").end();
	}

	private String favor(Req r, boolean on) {
		Subject s = subjects.get(r.get("QuestionId"));
		if (r.me == null)
			return fail("请先登录");
		if (s == null)
			return fail("问题不存在");
		LinkedHashMap<String, String> mine = map(favors, r.me.id);
		if (on == mine.containsKey(s.id))
			return fail(on ? "您已经收藏过了" : "您尚未收藏");
		if (on)
			mine.put(s.id, now());
		else
			mine.remove(s.id);
		return ok(on ? "收藏成功" : "已取消收藏").end();
	}

	private String ask(Req r) {
		if (r.me == null)
			return fail("请先登录");
		Company c = null;
		for (Company x : companies.values())
			if (x.stockId.equals(r.get("StockId").trim()))
				c = x;
		String content = r.get("Content").trim(), device = r.get("DeviceType");
		if (c == null)
			return fail("找不到该公司");
		if (content.isEmpty())
			return fail("问题内容不能为空");
		if (content.codePointCount(0, content.length()) > 140)
			return fail("问题内容不能超过140字");
		if (!device.equalsIgnoreCase("android") && !device.equalsIgnoreCase("ios"))
			return fail("DeviceType 参数不正确: " + device);
		Subject s = new Subject();
		s.id = String.valueOf(nextSubject++);
		s.asker = r.me;
		s.company = c;
		s.time = now();
		s.content = content;
		s.source = device.equalsIgnoreCase("ios") ? "iOS" : "Android";
		subjects.put(s.id, s);
		return ok("提问成功，等待公司回复").end();
	}

	// ---------------------------------------------------------------- 900x: push, config, error log

	private String setPush(Req r) {
		Device d = device(r.get("DeviceId"));
		if (users.containsKey(r.get("Id")))
			d.userId = r.get("Id");
		if (!r.get("TokenId").isEmpty())
			d.token = r.get("TokenId");
		d.enable = r.get("IsEnable").equals("0") ? "0" : "1";
		return ok("").end();
	}

	private String getPush(Req r) {
		Device d = devices.get(r.get("DeviceId"));
		if (d == null && !r.get("TokenId").isEmpty())
			for (Device x : devices.values())
				if (x.token.equals(r.get("TokenId")))
					d = x;
		return ok("").s("IsEnable", d == null ? "1" : d.enable).end();
	}

	private Device device(String id) {
		Device d = devices.get(id);
		if (d == null)
			devices.put(id, d = new Device());
		return d;
	}

	private String report(Req r) {
		Map<String, String> fields = new TreeMap<String, String>(r.p);
		fields.remove("method");
		errors.add(fields);
		StringBuilder b = new StringBuilder("=== 9004 at ").append(now()).append('\n');
		for (Map.Entry<String, String> e : fields.entrySet())
			if (!e.getKey().equals("Message"))
				b.append(e.getKey()).append(": ").append(e.getValue()).append('\n');
		b.append("Message:\n").append(r.get("Message")).append("\n\n");
		System.err.print("[stand-in server] " + b);
		try {
			File dir = errorFile.getAbsoluteFile().getParentFile();
			if (dir != null)
				dir.mkdirs();
			Writer w = new OutputStreamWriter(new FileOutputStream(errorFile, true), StandardCharsets.UTF_8);
			w.write(b.toString());
			w.close();
		} catch (IOException e) {
			System.err.println("[stand-in server] cannot write " + errorFile + ": " + e);
		}
		return ok("").end();
	}

	// ---------------------------------------------------------------- counters

	private int followers(String id) {
		int n = 0;
		for (LinkedHashSet<String> f : follows.values())
			if (f.contains(id))
				n++;
		return n;
	}

	private int followedCount(User u, boolean ofCompanies) {
		int n = 0;
		for (String id : set(follows, u.id))
			if (companies.containsKey(id) == ofCompanies)
				n++;
		return n;
	}

	private List<Subject> asked(User u) {
		List<Subject> out = new ArrayList<Subject>();
		for (Subject s : subjects.values())
			if (s.asker == u)
				out.add(s);
		return out;
	}

	private int questions(Company c) {
		int n = 0;
		for (Subject s : subjects.values())
			if (s.company == c)
				n++;
		return n;
	}

	private int replies(Company c) {
		int n = 0;
		for (Subject s : subjects.values())
			if (s.company == c && s.answered())
				n++;
		return n;
	}

	private int rate(Company c) {
		int q = questions(c);
		return q == 0 ? 0 : Math.round(100f * replies(c) / q);
	}

	private boolean isFollowing(Req r, String id) {
		return r.me != null && set(follows, r.me.id).contains(id);
	}

	// ---------------------------------------------------------------- JSON shapes the app reads

	private String investor(User u, String base) {
		return new J().s("Id", u.id).s("NickName", u.nick).s("AvatorImageUrl", avatarUrl(u, base))
				.s("UserType", u.type).end();
	}

	private String company(Company c, String base) {
		return new J().s("Id", c.id).s("ShortName", c.shortName).s("LogoImageUrl", logoUrl(c, base))
				.s("StockId", c.stockId).s("PinyinCode", c.pinyin).end();
	}

	private String subject(Subject s, Req r) {
		String favTime = r.me == null ? null : map(favors, r.me.id).get(s.id);
		boolean graded = r.me != null && map(grades, r.me.id).containsKey(s.id);
		String q = new J().s("Time", s.time).s("Content", s.content).s("Source", s.source)
				.r("Questioner", investor(s.asker, r.base)).end();
		String reply = new J().s("Time", s.replyTime).s("Content", s.reply).r("Replier", company(s.company, r.base))
				.s("IsHot", s.hot).s("IsGraded", graded).s("Score", s.score).s("IsAddFavor", favTime != null)
				.s("AddFavorTime", favTime == null ? "" : favTime).end();
		return new J().s("Id", s.id).r("Question", q).r("Reply", reply).s("CertificateStatus", s.cert).end();
	}

	private String followedRecord(Company c, Req r) {
		return new J().r("Company", company(c, r.base)).s("ReplyCount", replies(c)).s("BeFollowedCount", followers(c.id))
				.end();
	}

	private String rateRecord(Company c, Req r) {
		return new J().r("Company", company(c, r.base)).s("ReplyRate", rate(c)).s("BeFollowedCount", followers(c.id))
				.end();
	}

	private String companyDetail(Company c, Req r) {
		return new J().r("Company", company(c, r.base)).s("ReplyCount", replies(c)).s("ReplyRate", rate(c))
				.s("BeFollowedCount", followers(c.id)).s("Name", c.name).s("BeQuestionedCount", questions(c))
				.s("IsFollowed", isFollowing(r, c.id)).end();
	}

	private String investorRecord(User u, Req r) {
		return new J().r("Investor", investor(u, r.base)).s("AskCount", asked(u).size())
				.s("BeFollowedCount", followers(u.id)).end();
	}

	private String investorDetail(User u, Req r) {
		List<Subject> asked = asked(u);
		int answered = 0, score = 0;
		for (Subject s : asked)
			if (s.answered()) {
				answered++;
				score += s.score;
			}
		return new J().r("Investor", investor(u, r.base)).s("ReplyCount", answered)
				.s("FollowedCompanyCount", followedCount(u, true)).s("FollowedInvestorCount", followedCount(u, false))
				.s("BeFollowedCount", followers(u.id)).s("QuestionCount", asked.size()).s("Score", score)
				.s("GradedCount", map(grades, u.id).size()).s("IsFollowed", isFollowing(r, u.id)).s("City", u.city)
				.s("Occupation", u.job).s("SelfDescription", u.self).s("FollowedCount", followedCount(u, false)).end();
	}

	private static String avatarUrl(User u, String base) {
		return base + "/image/avatar_" + u.avatar + ".png";
	}

	private static String logoUrl(Company c, String base) {
		return base + "/image/logo_" + c.id + ".png";
	}

	// ---------------------------------------------------------------- small helpers

	/** A JSON object built by hand; every scalar goes out as a JSON string. */
	static final class J {
		private final StringBuilder b = new StringBuilder("{");

		J s(String k, Object v) {
			return r(k, quote(String.valueOf(v)));
		}

		J r(String k, String rawJson) {
			if (b.length() > 1)
				b.append(',');
			b.append(quote(k)).append(':').append(rawJson);
			return this;
		}

		String end() {
			return b + "}";
		}
	}

	static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				b.append('\\').append(c);
			else if (c == '\n')
				b.append("\\n");
			else if (c == '\r')
				b.append("\\r");
			else if (c == '\t')
				b.append("\\t");
			else if (c < 0x20 || c > 0x7e)
				b.append(String.format("\\u%04x", (int) c));
			else
				b.append(c);
		}
		return b.append('"').toString();
	}

	static String arr(List<String> items) {
		return "[" + String.join(",", items) + "]";
	}

	static J ok(String message) {
		return new J().s("Status", "1").s("Message", message);
	}

	static String fail(String message) {
		return new J().s("Status", "0").s("Message", message).end();
	}

	static int num(String s, int dflt) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return dflt;
		}
	}

	private static int count(Req r) {
		return Math.max(1, Math.min(100, num(r.get("Count"), 10)));
	}

	/** Page (1-based) of Count rows. */
	private static <T> List<T> page(List<T> all, Req r) {
		int count = count(r), from = (Math.max(1, num(r.get("Page"), 1)) - 1) * count;
		from = Math.min(all.size(), from);
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + count)));
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ROOT).format(new Date());
	}

	private static String day(Date d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(d);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x & 0xff));
		return s.toString().toUpperCase(Locale.ROOT);
	}

	/** SHA-1 hex, as the app hashes passwords (Utility.encryptPW). */
	static String sha1(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder s = new StringBuilder();
			for (byte x : d)
				s.append(String.format("%02x", x & 0xff));
			return s.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A plain 48x48 PNG of one solid colour picked from the file name. */
	static byte[] png(String name) {
		int[] palette = { 0x4a90d9, 0x50b86c, 0xe8a33d, 0xd9534f, 0x8e6cc9, 0x3bb3b0, 0x7f8c8d };
		int rgb = palette[(name.hashCode() & 0x7fffffff) % palette.length], size = 48;
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		for (int y = 0; y < size; y++) {
			raw.write(0);
			for (int x = 0; x < size; x++) {
				raw.write(rgb >> 16);
				raw.write(rgb >> 8 & 0xff);
				raw.write(rgb & 0xff);
			}
		}
		Deflater deflater = new Deflater();
		deflater.setInput(raw.toByteArray());
		deflater.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		while (!deflater.finished())
			idat.write(buf, 0, deflater.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, 0, 8);
		chunk(out, "IHDR", new byte[] { 0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", idat.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		writeInt(out, data.length);
		out.write(t, 0, 4);
		out.write(data, 0, data.length);
		writeInt(out, (int) crc.getValue());
	}

	private static void writeInt(ByteArrayOutputStream out, int v) {
		out.write(v >>> 24);
		out.write(v >>> 16 & 0xff);
		out.write(v >>> 8 & 0xff);
		out.write(v & 0xff);
	}
}
