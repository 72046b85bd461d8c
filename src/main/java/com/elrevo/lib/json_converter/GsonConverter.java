/*
 * Converts between JSON and Java objects with Gson, which is built on first use with the given
 * date converter for Date fields and optional pretty printing. Reading one object or a list goes
 * through that cached Gson, and Gson's syntax, I/O and parse errors are rethrown as
 * ConvertException, while writing is handed to Gson with no wrapping. A list is read by describing
 * the generic type ArrayList of the element class.
 */
package com.elrevo.lib.json_converter;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.io.Reader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GsonConverter implements IJsonConverter {
	protected Gson impl;
	private IDateTimeConverter dateTimeConverter;
	private boolean prettyPrinting;
	
	protected Gson getImpl() {
		// Created on the first call and reused for every later conversion.
		if (impl == null) {
			impl = createGson();
		}
		
		return impl;
	}
	
	public GsonConverter(IDateTimeConverter dateTimeConverter, boolean prettyPrinting) {
		this.dateTimeConverter = dateTimeConverter;
		this.prettyPrinting = prettyPrinting;
	}

	protected Gson createGson() {
		GsonBuilder builder = new GsonBuilder();
		if (prettyPrinting) {
			builder = builder.setPrettyPrinting();
		}
		
		// Every Date value is written and read through the given converter, which is both
		// serializer and deserializer.
		builder.registerTypeAdapter(Date.class, dateTimeConverter);

		return builder.create();
	}

	@Override
	public <T> T fromJson(Reader reader, Class<T> clazz) throws ConvertException {
		try {
			return getImpl().fromJson(reader, clazz);
		} catch (JsonSyntaxException e) {
			throw new ConvertException(e);
		} catch (JsonIOException e) {
			throw new ConvertException(e);
		} catch (JsonParseException e) {
			throw new ConvertException(e);
		}
	}

	@Override
	public <T> List<T> fromJsonList(Reader reader, Class<T> clazz) throws ConvertException {
		try {
			// Gson needs the full generic type to build elements of the class rather than generic
			// maps; for example, clazz Foo gives the type ArrayList<Foo>.
			ParameterizedType paramListType = new ParameterizedTypeDesc(clazz);
			return getImpl().fromJson(reader, paramListType);
		} catch (JsonSyntaxException e) {
			throw new ConvertException(e);
		} catch (JsonIOException e) {
			throw new ConvertException(e);
		} catch (JsonParseException e) {
			throw new ConvertException(e);
		}
	}

	@Override
	public String toJson(Object obj) throws ConvertException {
		return getImpl().toJson(obj);
	}

	/**
	 * Minimal ParameterizedType naming ArrayList with one type argument, the element class.
	 */
	private class ParameterizedTypeDesc implements ParameterizedType {
		public Type listType;
		
		public ParameterizedTypeDesc(Type listType) {
			this.listType = listType;
		}
		
		@Override
		public Type[] getActualTypeArguments() {
			return new Type[] {listType};
		}
	
		@Override
		public Type getRawType() {
			return ArrayList.class;
		}
	
		@Override
		public Type getOwnerType() {
			return List.class;
		}
	}
}
