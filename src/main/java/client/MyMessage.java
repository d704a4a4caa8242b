/*
 * Posts one JSON command to the server on a thread of its own. It turns the outcome into a single
 * net_handler message whose object is the parsed reply, or null on each caught failure. run()
 * writes the body, checks the status, then buffers the whole reply before parsing it. getJAM is a
 * separate static helper.
 */
package client;

import com.mg.touchmusic_ol.CYActivity;
import com.mg.touchmusic_ol.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONException;
import org.json.JSONObject;

/** one command to the game server: the reply goes to net_handler as CMD + 10,
 * a failure as 0 no connection, 1 timed out, 2 unreadable reply, 3 server error*/
public class MyMessage extends Thread {
	private final CYActivity mActivity;
	private final JSONObject mJson;

	public MyMessage(CYActivity activity, JSONObject json) {
		mActivity = activity;
		mJson = json;
	}

	@Override
	public void run() {
		int what;
		JSONObject reply = null;
		try {
			// The address comes from the server string resource on every run; GameCase reads its
			// test port from the same resource.
			HttpURLConnection conn = (HttpURLConnection) new URL(mActivity.getString(R.string.server)).openConnection();
			// A connect over 5 s or a read stalled over 10 s raises SocketTimeoutException, which
			// reports 1.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(mJson.toString().getBytes("UTF-8"));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				what = 3;
			} else {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				try (InputStream in = conn.getInputStream()) {
					byte[] buffer = new byte[4096];
					int n;
					while ((n = in.read(buffer)) > 0) {
						body.write(buffer, 0, n);
					}
				}
				reply = new JSONObject(body.toString("UTF-8"));
				// The success code is the sent CMD plus 10, e.g. CMD 4 becomes 14; a command
				// without CMD throws here and reports 2.
				what = mJson.getInt("CMD") + 10;
			}
		} catch (SocketTimeoutException e) {
			what = 1;
		} catch (IOException e) {
			what = 0;
		} catch (JSONException e) {
			what = 2;
		}
		mActivity.net_handler.obtainMessage(what, reply).sendToTarget();
	}

	/** the string's MD5, in hex*/
	public static String getJAM(String str) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"))) {
				// %02x prints a negative byte as its unsigned value, so each of the 16 digest
				// bytes gives exactly two digits, 32 characters in all.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
