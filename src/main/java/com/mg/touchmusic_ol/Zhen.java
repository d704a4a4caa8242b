package com.mg.touchmusic_ol;

import android.content.Context;
import android.os.Vibrator;

/** vibration: the Vibrator and the time (ms)*/
public class Zhen {
	public Vibrator mVibrator;
	public int time;

	public Zhen(Context context, int time) {
		mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		this.time = time;
	}
}
