/*
 * Initializes the SDK manager when the application starts and gives it the file provider authority
 * used for file sharing.
 */
package com.lornetec.live800lib.ui.activity;

import android.app.Application;

import com.lornetec.live800lib.live800sdk.manager.LIVManager;

public class App extends Application{

	@Override
	public void onCreate() {
		super.onCreate();

		//初始化
		LIVManager.getInstance().init(this);
		//设置文件共享的authorities
		LIVManager.getInstance().setAuthorities("com.lornetec.live800sdk.fileprovider");
	}
}
