package com.valravel;

public final class BuildConfig {
	public final static boolean DEBUG = true;
}
