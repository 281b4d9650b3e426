// Stand-in for the WAPS ad SDK's AppConnect, which no registry serves: only the members the app calls; no ad service behind it.
package com.waps;

import android.content.Context;

public class AppConnect {
	private static AppConnect instance;
	private int pushIcon;

	public static synchronized AppConnect getInstance(Context context) {
		if (instance == null) instance = new AppConnect();
		return instance;
	}

	public void setPushIcon(int resId) {
		pushIcon = resId;
	}

	// releases the ad service; the app calls it on exit
	public void finalize() {
		instance = null;
	}
}
