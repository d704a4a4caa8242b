package com.mg.touchmusic_ol;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import com.angle.AngleUI;
import com.menu.ElementOfUI;
import com.menu.MenuUI;
import com.menu.SongMessage;

import java.io.File;
import java.io.IOException;

/** the game: plays the chosen song from DownLoad*/
public class gameUI extends AngleUI {
	private final CYActivity mActivity;
	public boolean isLostScreen;
	/** the black cover; once it has faded (action 2) the song goes on*/
	public ElementOfUI black = new ElementOfUI();

	public gameUI(CYActivity activity, MenuUI menu) {
		super(activity);
		mActivity = activity;
		SongMessage song = menu.Dlg_Song.mSongMessage;
		if (activity.HaveSDCard()) {
			File file = new File(activity.downPath, song.id + ".wav");
			try {
				activity.Music.open(new AssetFileDescriptor(
						ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length()));
				activity.Music.play();
				Pref.addPlay(activity, song.id + "," + song.selectedDiff);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void Pause() {
		mActivity.Music.pause();
	}

	@Override
	public void step(float secondsElapsed) {
		black.step(secondsElapsed);
		if (black.action == 2) {
			black.action = 0;
			mActivity.Music.play();
		}
	}

	/** stops the song and frees the game*/
	public void clear() {
		mActivity.Music.close();
	}
}
