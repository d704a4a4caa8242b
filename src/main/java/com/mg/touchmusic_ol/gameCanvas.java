package com.mg.touchmusic_ol;

/** the game's canvas: only its tag, which release() drops*/
public class gameCanvas {
	public static Object TAG;
}
