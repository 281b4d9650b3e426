/*
 * Registers the periodic update-check alarm each time the application process starts.
 */
package com.norsalio.shebao;

import android.app.Application;

public class SheBaoApplication extends Application {	

	public void onCreate() {
		super.onCreate();
		UpdateService.schedule(this);
	}

	public void onTerminate() {
		super.onTerminate();
	}

}
