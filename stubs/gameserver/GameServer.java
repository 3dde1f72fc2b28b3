/*
 * Serves the game's form-encoded POST requests, plus a fixed set of files from stubs/gameserver,
 * over HTTP on a random local port, keeping accounts by device, redeem codes and charge reports in
 * memory. start() must run before ProtocolClient is used, since it publishes the base URL in
 * protocol.server; it loads state from the given file, else codes from codes.txt. Each POST must
 * match ProtocolClient.sign of its other fields, then is dispatched on method; any method but code
 * first creates an unknown device's account. stop() saves state only when a file was given.
 */
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.talmevio.library.protocol.ProtocolClient;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the game's server (login, messages, ranks, nick names, charge reports, redeem codes,
 * sound and pack files) on 127.0.0.1, its state in memory, its data files in stubs/gameserver/.
 * start() points ProtocolClient at it through the system property "protocol.server".
 * start(file) reads its state (accounts by device, redeem codes left) from that file when it
 * exists, and stop() writes it there.
 */
public class GameServer implements HttpHandler {
	static final File DIR = new File("stubs/gameserver");
	static final String SECRET_KEY = "YOUR_SECRET_KEY";

	static class User {
		int id, star, gold;
		String nick, data;
		List<String> messages = new ArrayList<String>();
	}

	private HttpServer mServer;
	private File mState;
	private String mBase;
	private String mAbout = "";
	private Map<String, User> mUsers = new LinkedHashMap<String, User>();
	private Map<String, Integer> mCodes = new HashMap<String, Integer>();
	private List<JSONObject> mCharges = new ArrayList<JSONObject>();

	public static GameServer start() {
		return start(null);
	}

	public static GameServer start(File state) {
		try {
			GameServer s = new GameServer();
			s.mState = state;
			if (state != null && state.isFile()) {
				s.load(new JSONObject(new String(Files.readAllBytes(state.toPath()), "UTF-8")));
			} else {
				for (String line : Files.readAllLines(new File(DIR, "codes.txt").toPath())) {
					String[] f = line.trim().split("\\s+");
					if (f.length == 2) s.mCodes.put(f[0], Integer.parseInt(f[1]));
				}
			}
			s.mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s.mServer.createContext("/", s);
			s.mServer.start();
			s.mBase = "http://127.0.0.1:" + s.mServer.getAddress().getPort();
			System.setProperty("protocol.server", s.mBase);
			return s;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public synchronized void stop() {
		mServer.stop(0);
		if (mState != null) {
			try {
				JSONObject users = new JSONObject();
				for (Map.Entry<String, User> e : mUsers.entrySet()) {
					User u = e.getValue();
					users.put(e.getKey(), new JSONObject().put("id", u.id).put("nick", u.nick).put("star", u.star)
							.put("gold", u.gold).put("data", u.data).put("messages", new JSONArray(u.messages)));
				}
				JSONObject state = new JSONObject().put("users", users).put("codes", new JSONObject(mCodes));
				Files.write(mState.toPath(), state.toString(1).getBytes("UTF-8"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	private void load(JSONObject state) throws Exception {
		JSONObject users = state.getJSONObject("users");
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			String device = it.next();
			JSONObject o = users.getJSONObject(device);
			User u = new User();
			u.id = o.getInt("id");
			u.nick = o.getString("nick");
			u.star = o.getInt("star");
			u.gold = o.getInt("gold");
			u.data = o.has("data") ? o.getString("data") : null;
			JSONArray messages = o.getJSONArray("messages");
			for (int i = 0; i < messages.length(); i++) u.messages.add(messages.getString(i));
			mUsers.put(device, u);
		}
		JSONObject codes = state.getJSONObject("codes");
		for (Iterator<String> it = codes.keys(); it.hasNext();) {
			String code = it.next();
			mCodes.put(code, codes.getInt(code));
		}
	}

	public synchronized void queueMessage(String content) {
		for (User u : mUsers.values()) u.messages.add(content);
	}

	public synchronized void setAbout(String url) {
		mAbout = url;
	}

	public synchronized List<JSONObject> charges() {
		return new ArrayList<JSONObject>(mCharges);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] body;
		int code = 200;
		try {
			if ("POST".equals(ex.getRequestMethod())) {
				body = post(new String(ex.getRequestBody().readAllBytes(), "UTF-8")).toString().getBytes("UTF-8");
			} else {
				String path = ex.getRequestURI().getPath();
				File f = path.startsWith("/sound/") || path.startsWith("/files/") || path.equals("/notice.html")
						|| path.equals("/about.html")
						? new File(DIR, path.substring(1)) : null;
				if (f != null && f.isFile() && !path.contains("..")) {
					body = Files.readAllBytes(f.toPath());
				} else {
					code = 404;
					body = "not found".getBytes();
				}
			}
		} catch (Exception e) {
			code = 500;
			body = e.toString().getBytes("UTF-8");
		}
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized JSONObject post(String form) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		for (String pair : form.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		String sign = p.remove("sign");
		JSONObject r = new JSONObject().put("ret", 1);
		if (!ProtocolClient.sign(p, SECRET_KEY).equals(sign)) {
			return r.put("ret", 0).put("error", "签名错误");
		}
		String method = p.get("method");
		if ("code".equals(method)) {
			Integer gold = mCodes.remove(p.get("code").trim());
			return gold == null ? r.put("ret", 0).put("error", "兑换码无效或已使用") : r.put("number", gold);
		}
		String device = p.get("device");
		User u = mUsers.get(device);
		boolean isNew = u == null;
		if (isNew) {
			u = new User();
			u.id = mUsers.size() + 1;
			u.nick = "玩家" + u.id;
			u.messages.add("欢迎来到游戏，听声音猜名字，赢取金币！");
			mUsers.put(device, u);
		}
		if ("login".equals(method)) {
			r.put("userid", u.id).put("newuser", isNew ? 1 : 0).put("usernick", u.nick)
					.put("notice", isNew ? mBase + "/notice.html" : "").put("about", mAbout)
					.put("rankstar", rankOf(u, 0)).put("rankgold", rankOf(u, 1))
					.put("sound", mBase + "/sound/");
			// the save goes back only to a device that lost it (its login carries another id)
			if (u.data != null && !String.valueOf(u.id).equals(p.get("userid"))) r.put("data", u.data);
			String text = new String(Files.readAllBytes(new File(DIR, "config.json").toPath()), "UTF-8");
			JSONObject config = new JSONObject(text.replace("{server}", mBase));
			if (config.getInt("version") > Integer.parseInt(p.get("configversion"))) r.put("config", config);
		} else if ("message".equals(method)) {
			u.data = p.get("data");
			u.star = Integer.parseInt(p.get("star"));
			u.gold = Integer.parseInt(p.get("gold"));
			JSONArray list = new JSONArray();
			for (String m : u.messages) list.put(new JSONObject().put("content", m));
			u.messages.clear();
			r.put("nextrequestdelay", 30).put("message", list).put("rankstar", rankOf(u, 0)).put("rankgold", rankOf(u, 1));
		} else if ("charge".equals(method)) {
			mCharges.add(new JSONObject(p));
		} else if ("rank".equals(method)) {
			int type = Integer.parseInt(p.get("type"));
			List<User> ranked = ranked(type);
			JSONArray list = new JSONArray();
			for (User o : ranked.subList(0, Math.min(20, ranked.size()))) {
				list.put(new JSONObject().put("nick", o.nick).put("value", type == 0 ? o.star : o.gold));
			}
			r.put("list", list).put("myrank", ranked.indexOf(u) + 1);
		} else if ("nick".equals(method)) {
			String nick = p.get("nick").trim();
			if (nick.isEmpty()) return r.put("ret", 0).put("error", "昵称不能为空");
			for (User o : mUsers.values()) {
				if (o != u && o.nick.equals(nick)) return r.put("ret", 0).put("error", "昵称已被使用");
			}
			u.nick = nick;
		} else {
			return r.put("ret", 0).put("error", "未知请求");
		}
		return r;
	}

	private List<User> ranked(final int type) {
		List<User> list = new ArrayList<User>(mUsers.values());
		Collections.sort(list, new Comparator<User>() {
			public int compare(User a, User b) {
				return type == 0 ? b.star - a.star : b.gold - a.gold;
			}
		});
		return list;
	}

	private int rankOf(User u, int type) {
		return ranked(type).indexOf(u) + 1;
	}
}
