package com.ixlerel.appside;

import com.crashlytics.android.Crashlytics;
import com.ixlerel.appside.diagnostics.LogLevel;
import com.ixlerel.appside.diagnostics.Logger;

import io.fabric.sdk.android.Fabric;

public class Application extends android.app.Application {
	
	private static Application instance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		
//		Crash reporting
		Fabric.with(this, new Crashlytics());
		
		// The debug mode flag is read, but the log level always stays at Error
		AppPreferences.getInstance().preferences.getBoolean("debugmode", false);
		Logger.setDefaultTag("AppsideLogger");
		Logger.setLogLevel(LogLevel.Error);
		
		Logger.info("Application", "com.ixlerel.appside.aeAquitaine");
		Logger.info("Application", "H ~YOUR_APP_ID");
		
	}
	
	public static Application getInstance() {
		return instance;
	}

}
