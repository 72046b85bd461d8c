/*
 * Contract for reading one object or a list of a given class from a reader, and writing an object
 * as a JSON string.
 */
package com.elrevo.lib.json_converter;

import java.io.Reader;
import java.util.List;

public interface IJsonConverter {
	public <T> T fromJson(Reader reader, Class<T> clazz) throws ConvertException;
	public <T> List<T> fromJsonList(Reader reader, Class<T> clazz) throws ConvertException;
	public String toJson(Object obj) throws ConvertException;
}
