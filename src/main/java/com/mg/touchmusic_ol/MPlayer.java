package com.mg.touchmusic_ol;

import android.content.res.AssetFileDescriptor;

import java.io.IOException;

/** the music player: one PCM WAV sound at a time, the menu's music or a song*/
public interface MPlayer {
	/** opens the sound, paused, closing the last one*/
	void open(AssetFileDescriptor afd) throws IOException;

	void play();

	void pause();

	boolean isPaused();

	void close();
}
