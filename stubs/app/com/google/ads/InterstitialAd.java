/*
 * Stand-in for the ad service's full-screen ad (the ad service is not rebuilt): loading makes it
 * ready at once, and showing presents a plain dialog once.
 */
package com.google.ads;

import android.app.Activity;
import android.app.AlertDialog;

public class InterstitialAd implements Ad {
	private final Activity mActivity;
	private AdListener mListener;
	private boolean isReady;

	public InterstitialAd(Activity activity, String adUnitId) {
		mActivity = activity;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		isReady = true;
		if (mListener != null) {
			mListener.onReceiveAd(this);
		}
	}

	public boolean isReady() {
		return isReady;
	}

	public void show() {
		if (isReady) {
			isReady = false;
			new AlertDialog.Builder(mActivity).setTitle("Ad").show();
			if (mListener != null) {
				mListener.onPresentScreen(this);
			}
		}
	}

	public void stopLoading() {
	}
}
