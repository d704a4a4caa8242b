package com.menu;

import com.mg.touchmusic_ol.CYActivity;
import com.mg.touchmusic_ol.R;

import client.MyMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** the song dialog: the song chosen, and the challenge taken (mCM)*/
public class SongDialog extends ElementOfUI {
	public ChallengeMessage mCM;
	public SongMessage mSongMessage;
	private final CYActivity mActivity;

	public SongDialog(CYActivity activity) {
		mActivity = activity;
	}

	/** shown for a challenge: asks the server for its song*/
	@Override
	public void show() {
		super.show();
		JSONObject tempJ = new JSONObject();
		try {
			tempJ.put("CMD", 15);
			tempJ.put("Id", mCM.songID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		new MyMessage(mActivity, tempJ).start();
	}

	/** downloads the challenge's song into DownLoad, then starts the challenge game*/
	public void startDown_challenge() {
		new Thread() {
			@Override
			public void run() {
				if (!mActivity.HaveSDCard()) {
					return;
				}
				File file = new File(mActivity.downPath, mSongMessage.id + ".wav");
				try (InputStream in = new URL(mActivity.getString(R.string.server) + "song/" + mSongMessage.id).openStream();
						OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) > 0) {
						out.write(buffer, 0, n);
					}
				} catch (IOException e) {
					e.printStackTrace();
					file.delete();
					return;
				}
				mActivity.isChallenge = true;
				mActivity.mHD.sendEmptyMessage(11);
				mActivity.mHD.sendEmptyMessage(1);
			}
		}.start();
	}
}
