/*
 * Parses a RIFF/WAVE header chunk by chunk, taking channels, sample rate and bits per sample from
 * the fmt chunk. It stops at the data chunk and keeps that chunk's size as the count of PCM bytes
 * left, so read() never returns bytes from chunks after the data. open must come before read.
 */
package com.mg.touchmusic_ol;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** reads the PCM of a WAV file*/
public class Audio {
	public int sampleRate, channels, bits;
	private DataInputStream in;
	private int remaining;

	/** reads the header up to the data*/
	public void open(InputStream stream) throws IOException {
		in = new DataInputStream(new BufferedInputStream(stream));
		byte[] chunk = new byte[12];
		in.readFully(chunk);
		if (!new String(chunk, 0, 4, "US-ASCII").equals("RIFF") || !new String(chunk, 8, 4, "US-ASCII").equals("WAVE")) {
			throw new IOException("not a WAV file");
		}
		while (true) {
			in.readFully(chunk, 0, 8);
			String id = new String(chunk, 0, 4, "US-ASCII");
			// RIFF chunk sizes are little-endian.
			int size = ByteBuffer.wrap(chunk, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
			if (id.equals("data")) {
				remaining = size;
				return;
			}
			// Chunks are padded to an even length, so a size of 3 reads 4 bytes and the next id
			// stays aligned.
			byte[] body = new byte[size + (size & 1)];
			in.readFully(body);
			if (id.equals("fmt ")) {
				ByteBuffer fmt = ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN);
				// In the fmt body, channels sit at offset 2, sample rate at 4 and bits per sample
				// at 14.
				channels = fmt.getShort(2);
				sampleRate = fmt.getInt(4);
				bits = fmt.getShort(14);
			}
		}
	}

	/** reads PCM into the buffer, -1 at the end*/
	public int read(byte[] buffer) throws IOException {
		if (remaining <= 0) {
			return -1;
		}
		// The read is capped at what is left, e.g. with 1000 bytes left a 4096 buffer takes at
		// most 1000.
		int n = in.read(buffer, 0, Math.min(buffer.length, remaining));
		if (n > 0) {
			remaining -= n;
		}
		return n;
	}

	public void close() {
		try {
			if (in != null) {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		in = null;
	}
}
