package com.zenbetra;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
