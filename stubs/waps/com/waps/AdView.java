// Stand-in for the WAPS ad SDK's AdView, which no registry serves: puts a plain placeholder into the ad slot.
package com.waps;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdView {
	private final Context context;
	private final LinearLayout slot;

	public AdView(Context context, LinearLayout slot) {
		this.context = context;
		this.slot = slot;
	}

	// seconds between ads; the stand-in shows one placeholder
	public void DisplayAd(int seconds) {
		TextView ad = new TextView(context);
		ad.setText("AD");
		ad.setTextColor(Color.WHITE);
		ad.setBackgroundColor(Color.DKGRAY);
		slot.removeAllViews();
		slot.addView(ad);
	}
}
