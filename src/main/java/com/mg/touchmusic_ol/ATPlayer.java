/*
 * Streams a WAV through an AudioTrack. open() parses the header with Audio, sizes the track from
 * its format and starts a feeder thread that copies PCM from Audio into the track in 4 KB reads.
 * The feeder and the play/pause/close calls share isPaused and isClosed under this object's
 * monitor. The feeder waits while paused; close() sets isClosed, wakes the feeder and joins it
 * before releasing anything. open() leaves the sound paused, so play() must follow for it to be
 * heard.
 */
package com.mg.touchmusic_ol;

import android.content.res.AssetFileDescriptor;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.io.IOException;

/** plays through AudioTrack, on a thread of its own, the PCM that Audio reads*/
public class ATPlayer implements MPlayer {
	private final Audio mAudio;
	/** true where several cores keep a small buffer fed: the least buffer, else four times it*/
	private final boolean isSmallBuffer;
	private AudioTrack mTrack;
	private Thread mThread;
	private boolean isPaused, isClosed;

	public ATPlayer(Audio audio, boolean isSmallBuffer) {
		mAudio = audio;
		this.isSmallBuffer = isSmallBuffer;
	}

	@Override
	public void open(AssetFileDescriptor afd) throws IOException {
		// Closing first ends the old feeder before the shared mAudio is reopened on the new
		// stream.
		close();
		mAudio.open(afd.createInputStream());
		int channel = mAudio.channels == 2 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
		int encoding = mAudio.bits == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
		// For example, a minimum of 4096 bytes gives 16384 unless isSmallBuffer is set.
		int size = AudioTrack.getMinBufferSize(mAudio.sampleRate, channel, encoding) * (isSmallBuffer ? 1 : 4);
		final AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, mAudio.sampleRate, channel, encoding,
				size, AudioTrack.MODE_STREAM);
		mTrack = track;
		isPaused = true;
		isClosed = false;
		mThread = new Thread() {
			@Override
			public void run() {
				byte[] buffer = new byte[4096];
				try {
					while (true) {
						// Only the flag check holds the lock; the read and the write run outside
						// it, so play, pause and close never wait on a write.
						synchronized (ATPlayer.this) {
							while (isPaused && !isClosed) {
								ATPlayer.this.wait();
							}
							if (isClosed) {
								return;
							}
						}
						int n = mAudio.read(buffer);
						// At the end of the data the feeder ends; later play calls start the track
						// but nothing more is written.
						if (n < 0) {
							return;
						}
						track.write(buffer, 0, n);
					}
				} catch (IOException | InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		mThread.start();
	}

	@Override
	public synchronized void play() {
		if (mTrack != null) {
			mTrack.play();
			isPaused = false;
			notifyAll();
		}
	}

	@Override
	public synchronized void pause() {
		if (mTrack != null) {
			mTrack.pause();
		}
		// Set even with no track, so isPaused reports true after any pause.
		isPaused = true;
	}

	@Override
	public synchronized boolean isPaused() {
		return isPaused;
	}

	@Override
	public void close() {
		if (mTrack == null) {
			return;
		}
		synchronized (this) {
			isClosed = true;
			notifyAll();
		}
		// The track is released only after the join, so the feeder never writes into a released
		// track.
		mTrack.stop();
		try {
			mThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		mTrack.release();
		mTrack = null;
		mAudio.close();
	}
}
