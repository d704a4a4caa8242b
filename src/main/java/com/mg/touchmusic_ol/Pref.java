package com.mg.touchmusic_ol;

import android.content.Context;
import android.content.SharedPreferences;

/** preferences: the account, coins per user, and the plays kept for the server ("play")*/
public class Pref {
	private static SharedPreferences get(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public static String loadString(Context context, String key) {
		return get(context, "pref").getString(key, null);
	}

	public static void saveString(Context context, String key, String value) {
		get(context, "pref").edit().putString(key, value).commit();
	}

	/** the coins kept for that user, -1 when none*/
	public static int loadCoins(Context context, int id) {
		return get(context, "pref").getInt("coins" + id, -1);
	}

	public static void saveCoins(Context context, int id, int coins) {
		get(context, "pref").edit().putInt("coins" + id, coins).commit();
	}

	/** the plays kept since they were last sent, null when none*/
	public static String getPlayData(Context context) {
		return get(context, "play").getString("data", null);
	}

	/** keeps one play: "song,difficulty", the plays parted by ";"*/
	public static void addPlay(Context context, String play) {
		String data = getPlayData(context);
		get(context, "play").edit().putString("data", data == null ? play : data + ";" + play).commit();
	}

	public static void clear(Context context, String name) {
		get(context, name).edit().clear().commit();
	}
}
