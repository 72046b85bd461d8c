package com.valravel.ui.tools;

import android.content.SharedPreferences;

import com.elrevo.lib.resources.secured.strategy.IAuthStrategy;

/**
 * Builds the strategy that authenticates server requests and keeps its state in preferences. The
 * application sets the one factory in use when it starts.
 */
public abstract class AuthStrategyFactory {
	private static AuthStrategyFactory instance;

	public static AuthStrategyFactory get() {
		return instance;
	}

	public static void set(AuthStrategyFactory factory) {
		instance = factory;
	}

	public abstract IAuthStrategy build();

	public abstract void clear(SharedPreferences.Editor prefs);

	public abstract void save(SharedPreferences.Editor prefs);

	public abstract void load(SharedPreferences prefs);
}
