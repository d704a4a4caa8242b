/* Stand-in for the Angle engine's UI, a screen that the engine steps each frame (the engine is not rebuilt). */
package com.angle;

public class AngleUI {
	public static int OX, OY;
	public AngleActivity mActivity;

	public AngleUI(AngleActivity activity) {
		mActivity = activity;
	}

	/** called each frame with the seconds since the last one*/
	public void step(float secondsElapsed) {
	}
}
