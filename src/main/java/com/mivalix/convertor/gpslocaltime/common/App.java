package com.mivalix.convertor.gpslocaltime.common;

import android.app.Application;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class App extends Application
{
	private static App instance;
	public static final Companion Companion = new Companion(null);

	public static final App getInstance() {
		return App.instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set on every process start; until this runs, getInstance returns null and
		// Companion.getInstance throws.
		App.instance = this;
	}

	public static final class Companion
	{
		public Companion(DefaultConstructorMarker marker) {
			this();
		}

		// Throws if the application has not been created yet.
		public final App getInstance() {
			final App instance = App.getInstance();
			if (instance != null) {
				return instance;
			}
			Intrinsics.throwUninitializedPropertyAccessException("instance");
			// Not reached in practice, since the call above always throws.
			return null;
		}

		private Companion() {
		}
	}
}
