package com.alderia.qpy;

public final class BuildConfig {

	public static final boolean DEBUG = true;
	
}
