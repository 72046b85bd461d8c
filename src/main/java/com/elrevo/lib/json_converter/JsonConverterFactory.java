/*
 * Process-wide holder of the factory for JSON converters: get creates the org.json-based factory
 * on first use, unless set installed another one before that.
 */
package com.elrevo.lib.json_converter;

public abstract class JsonConverterFactory {
	private static JsonConverterFactory instance;

	public static JsonConverterFactory get() {
		if (instance == null) {
			instance = new JsonAndroidConverterFactory();
		}
		return instance;
	}
	
	public static void set(JsonConverterFactory instance) {
		JsonConverterFactory.instance = instance;
	}

	protected JsonConverterFactory() {}

	public abstract IJsonConverter build();
}
