package com.menu;

import com.angle.AngleSpriteLayout;
import com.angle.AngleUI;
import com.mg.touchmusic_ol.CYActivity;
import com.mg.touchmusic_ol.Pref;
import com.mg.touchmusic_ol.Tools;

import client.MyMessage;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** the menu: its pages, the player's coins and challenges*/
public class MenuUI extends AngleUI {
	/** icon sprites of the downloaded and recommended songs*/
	public static HashMap<Integer, AngleSpriteLayout> downIconTSA = new HashMap<Integer, AngleSpriteLayout>();
	public static HashMap<Integer, AngleSpriteLayout> downRecommandTSA = new HashMap<Integer, AngleSpriteLayout>();

	private final CYActivity mActivity;
	public int Page, goldCoins, Score;
	/** 0 to 1*/
	public float Accuracy;
	public boolean isLoading;
	public SongDialog Dlg_Song;
	public String NiceName;
	/** the store's lists (page 3) and the songs in DownLoad*/
	public JSONObject store_Recommand, store_Sort;
	public String[] localList;

	public MenuUI(CYActivity activity) {
		super(activity);
		mActivity = activity;
		Dlg_Song = new SongDialog(activity);
		try {
			activity.Music.open(activity.getAssets().openFd(activity.assetsMusicPath + "/title.wav"));
			activity.Music.play();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** shows the page; the store (3), messages (7) and challenges (10) ask the server and load until the reply*/
	public void Load(int page) {
		Page = page;
		if (page == 3) {
			store_Recommand = null;
			store_Sort = null;
			send(2);
			send(3);
		} else if (page == 7 || page == 10) {
			ScrollList.message_ListL.clear();
			send(page == 7 ? 4 : 14);
		}
	}

	private void send(int cmd) {
		isLoading = true;
		JSONObject tempJ = new JSONObject();
		try {
			tempJ.put("CMD", cmd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new MyMessage(mActivity, tempJ).start();
	}

	/** after the delay loading ends on the page; page 4 hands over to the game*/
	public void stopLoading(int delay, final int page) {
		mActivity.mHD.postDelayed(new Runnable() {
			@Override
			public void run() {
				isLoading = false;
				Page = page;
				if (page == 4) {
					mActivity.mHD.sendEmptyMessage(3);
				}
			}
		}, delay);
	}

	public void setStore_Recommand(JSONObject json) {
		store_Recommand = json;
		isLoading = store_Sort == null;
	}

	public void setStore_Sort(JSONObject json) {
		store_Sort = json;
		isLoading = store_Recommand == null;
	}

	/** lists the songs in DownLoad*/
	public void getLocalList() {
		if (mActivity.HaveSDCard()) {
			localList = mActivity.downPath.list();
		}
	}

	/** the coins, kept for the user*/
	public void refreshCoins(int coins) {
		goldCoins = coins;
		Pref.saveCoins(mActivity, mActivity.ID, coins);
	}

	public void setPerson(String name, int coins) {
		NiceName = name;
		refreshCoins(coins);
	}

	/** {s_data, s_data2} of the user's challenge file: the challenges released, the ids credited; "|" or none is null*/
	public String[] getMyChallenge_(File file) {
		HashMap<String, String> map = Tools.ReadXml(file);
		String[] data = new String[] { map.get("s_data"), map.get("s_data2") };
		for (int i = 0; i < data.length; i++) {
			if ("|".equals(data[i])) {
				data[i] = null;
			}
		}
		return data;
	}

	/** keeps a released challenge in the user's challenge file*/
	public void saveMyChallenge(int coins, int challengeID) {
		if (!mActivity.HaveSDCard()) {
			return;
		}
		File file = new File(mActivity.rootPath, mActivity.ID + ".ch");
		String data = getMyChallenge_(file)[0];
		try {
			JSONArray myChaJA = data == null ? new JSONArray() : new JSONArray(data);
			myChaJA.put(new JSONObject().put("Id", challengeID).put("coins", coins).put("state", 0)
					.put("song", Dlg_Song.mSongMessage.id));
			HashMap<String, String> tempHM = new HashMap<String, String>();
			tempHM.put("s_data", myChaJA.toString());
			Tools.UpdateXml(tempHM, file);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** the challenge is released: its stake leaves the coins*/
	public void challengeDismiss(int coins) {
		refreshCoins(goldCoins - coins);
	}

	public void release() {
		Dlg_Song = null;
		store_Recommand = null;
		store_Sort = null;
		localList = null;
		ElementOfUI.messageV.clear();
		ScrollList.message_ListL.clear();
	}

	/** shows the next element waiting; the lists end loading once a reply is in*/
	@Override
	public void step(float secondsElapsed) {
		if (!ElementOfUI.messageV.isEmpty()) {
			ElementOfUI.messageV.remove(0).show();
		}
		if (isLoading && (Page == 7 || Page == 10) && !ScrollList.message_ListL.isEmpty()) {
			isLoading = false;
		}
	}
}
