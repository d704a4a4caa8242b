package com.menu;

/** a song: id, language, music type, the version it needs and the difficulty chosen*/
public class SongMessage {
	public byte type;
	public int id, language, musicType, vCode, selectedDiff;

	public SongMessage(byte type) {
		this.type = type;
	}
}
