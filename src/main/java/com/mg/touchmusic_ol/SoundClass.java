/*
 * Plays a sound through one MediaPlayer per open; the paused flag is kept here, true after open
 * and pause, false after play.
 */
package com.mg.touchmusic_ol;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import java.io.IOException;

/** plays through MediaPlayer*/
public class SoundClass implements MPlayer {
	private MediaPlayer mPlayer;
	private boolean isPaused;

	@Override
	public void open(AssetFileDescriptor afd) throws IOException {
		close();
		mPlayer = new MediaPlayer();
		mPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// MediaPlayer allows the caller to close the descriptor once setDataSource returns.
		afd.close();
		mPlayer.prepare();
		isPaused = true;
	}

	@Override
	public void play() {
		if (mPlayer != null) {
			mPlayer.start();
			isPaused = false;
		}
	}

	@Override
	public void pause() {
		// MediaPlayer is paused only while playing, since pausing it in another state is an error
		// for MediaPlayer.
		if (mPlayer != null && mPlayer.isPlaying()) {
			mPlayer.pause();
		}
		isPaused = true;
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	@Override
	public void close() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
