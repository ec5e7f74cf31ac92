/*
 * Application subclass whose onCreate adds nothing to the default startup.
 */
package com.velrolor.demo;

import android.app.Application;

public class NiscApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	
		}
	
}
