/*
 * Factory that builds org.json-based converters for Dto classes.
 */
package com.elrevo.lib.json_converter;

public class JsonAndroidConverterFactory extends JsonConverterFactory {
	@Override
	public IJsonConverter build() {
		return new JsonAndroidConverter();
	}
}
