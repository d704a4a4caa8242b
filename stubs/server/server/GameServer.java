/*
 * Stand-in for the game's server (not rebuilt): HTTP on loopback, its state in memory. It answers
 * the JSON commands that client.MyMessage posts and serves song files at GET song/<id>.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements HttpHandler {
	/** the catalogue: song id, Language, Type, the version it needs*/
	static final int[][] SONGS = { { 1, 1, 0, 1 }, { 2, 1, 1, 1 }, { 3, 2, 0, 99 } };
	static final int START_COINS = 100, RELEASE_LIMIT = 3, TAKES = 2;
	private final HttpServer mHttp;
	private final String mNotice, mUrl;
	/** account: {password, name, coins, Id}*/
	private final Map<String, JSONObject> mUsers = new HashMap<>();
	/** challenge id: {Id, user, song, coins, state, takes}*/
	private final Map<Integer, JSONObject> mChallenges = new LinkedHashMap<>();
	/** every command received, in order*/
	public final List<JSONObject> received = new CopyOnWriteArrayList<>();

	public GameServer(int port, String notice, String url) throws IOException {
		mNotice = notice;
		mUrl = url;
		mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mHttp.createContext("/", this);
		mHttp.start();
	}

	public void stop() {
		mHttp.stop(0);
	}

	/** as the challenge's takers would: 1, 2 or 3 once it is over*/
	public synchronized void setState(int challengeId, int state) throws JSONException {
		mChallenges.get(challengeId).put("state", state);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		int code = 200;
		byte[] body;
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/song/")) {
				int id = Integer.parseInt(path.substring(6));
				body = song(id) == null ? null : wav(id);
			} else {
				JSONObject command = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				body = answer(command).toString().getBytes(StandardCharsets.UTF_8);
			}
			if (body == null) {
				code = 404;
			}
		} catch (Exception e) {
			body = null;
			code = 500;
		}
		exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
		if (body != null) {
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/** the reply to a command, as a client gets it*/
	public synchronized JSONObject answer(JSONObject q) throws JSONException {
		received.add(q);
		JSONObject a = new JSONObject();
		JSONObject user;
		JSONArray list = new JSONArray();
		switch (q.getInt("CMD")) {
		case 1:
			if (mNotice != null) {
				a.put("Notice", mNotice).put("Url", mUrl);
			}
			return a;
		case 2: case 3:
			for (int[] song : SONGS) {
				list.put(song[0]);
			}
			return a.put("MSG", list);
		case 4:
			return a.put("MSG", new JSONArray().put("Welcome to the game server."));
		case 8:
			if (mUsers.containsKey(q.getString("account"))) {
				return a;
			}
			user = new JSONObject().put("password", q.getString("password")).put("name", q.getString("name"))
					.put("coins", START_COINS).put("Id", mUsers.size() + 1);
			mUsers.put(q.getString("account"), user);
			return a.put("coins", START_COINS).put("Id", user.getInt("Id"));
		case 10:
			int held = 0;
			for (JSONObject c : mChallenges.values()) {
				held += c.getInt("user") == q.getInt("Id_user") ? 1 : 0;
			}
			if (held >= RELEASE_LIMIT) {
				return a.put("Id", -1);
			}
			int id = mChallenges.size() + 1;
			while (mChallenges.containsKey(id)) {
				id++;
			}
			mChallenges.put(id, new JSONObject().put("Id", id).put("user", q.getInt("Id_user"))
					.put("song", q.getInt("Id_song")).put("coins", q.getInt("coins")).put("state", 0).put("takes", TAKES));
			return a.put("Id", id);
		case 11:
			user = mUsers.get(q.getString("account"));
			if (user == null || !user.getString("password").equals(q.getString("password"))) {
				return a;
			}
			for (JSONObject c : mChallenges.values()) {
				if (c.getInt("user") == user.getInt("Id")) {
					list.put(new JSONObject().put("Id", c.getInt("Id")).put("state", c.getInt("state")).put("coins", c.getInt("coins")));
				}
			}
			return a.put("coins", user.getInt("coins")).put("name", user.getString("name")).put("Id", user.getInt("Id"))
					.put("MSG", list);
		case 14:
			for (JSONObject c : mChallenges.values()) {
				if (c.getInt("state") == 0 && c.getInt("takes") > 0) {
					list.put(new JSONObject().put("Id", c.getInt("Id")).put("song", c.getInt("song")).put("coins", c.getInt("coins")));
				}
			}
			return a.put("MSG", list);
		case 15:
			int[] song = song(q.getInt("Id"));
			return a.put("Language", song[1]).put("Type", song[2]).put("vCode", song[3]);
		case 16:
			JSONObject c = mChallenges.get(q.getInt("Id"));
			if (c == null || c.getInt("takes") == 0) {
				return a.put("data1", -1);
			}
			c.put("takes", c.getInt("takes") - 1);
			return a.put("data1", c.getInt("takes"));
		case 18:
			return a;
		case 19:
			for (String settled : q.getString("MSG").split(",")) {
				if (!settled.isEmpty()) {
					mChallenges.remove(Integer.parseInt(settled));
				}
			}
			return a;
		default:
			throw new JSONException("unknown command");
		}
	}

	private static int[] song(int id) {
		for (int[] song : SONGS) {
			if (song[0] == id) {
				return song;
			}
		}
		return null;
	}

	/** the song file: a PCM WAV, 16-bit mono at 22050 Hz, a tenth of a second a song id*/
	private static byte[] wav(int id) {
		int size = 4410 * id;
		ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) 1).putInt(22050).putInt(44100).putShort((short) 2).putShort((short) 16)
				.put("data".getBytes()).putInt(size);
		return b.array();
	}
}
