/*
 * Stand-in for the Angle engine's activity (the engine is not rebuilt): it holds the GL view
 * and, while resumed, steps the current UI on a frame clock. It draws nothing.
 */
package com.angle;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;

public class AngleActivity extends Activity {
	public GLSurfaceView mGLSurfaceView;
	public AngleUI mCurrentUI;
	private final Handler mClock = new Handler();
	private long mLastFrame;
	private final Runnable mFrame = new Runnable() {
		@Override
		public void run() {
			long now = SystemClock.uptimeMillis();
			if (mCurrentUI != null) {
				mCurrentUI.step((now - mLastFrame) / 1000f);
			}
			mLastFrame = now;
			mClock.postDelayed(this, 16);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mGLSurfaceView = new GLSurfaceView(this);
	}

	public void setUI(AngleUI ui) {
		mCurrentUI = ui;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mLastFrame = SystemClock.uptimeMillis();
		mClock.post(mFrame);
	}

	@Override
	protected void onPause() {
		mClock.removeCallbacks(mFrame);
		super.onPause();
	}
}
