/* Stand-in for the ad service's banner (the ad service is not rebuilt): a plain banner-sized view that says "Ad". */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinWidth((int) (size.width * density));
		setMinHeight((int) (size.height * density));
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.DKGRAY);
		setTextColor(Color.WHITE);
		setText("Ad");
	}

	/** nothing to fetch: the stand-in shows itself as it is*/
	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
