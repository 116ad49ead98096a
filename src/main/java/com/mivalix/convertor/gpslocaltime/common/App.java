/*
 * Keeps the running Application in a static field set in onCreate, so code without a Context can
 * reach it. Companion's accessor throws instead of returning null when onCreate has not yet run.
 */
package com.mivalix.convertor.gpslocaltime.common;

import android.app.Application;

import kotlin.UninitializedPropertyAccessException;

public final class App extends Application
{
	private static App instance;
	public static final Companion Companion = new Companion();

	/**
	 * Returns null until onCreate has stored the instance.
	 */
	public static final App getInstance() {
		return App.instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		App.instance = this;
	}

	public static final class Companion
	{
		// Throws if the application has not been created yet.
		public final App getInstance() {
			final App instance = App.getInstance();
			if (instance != null) {
				return instance;
			}
			throw new UninitializedPropertyAccessException("lateinit property instance has not been initialized");
		}

		private Companion() {
		}
	}
}
