/*
 * Maps between a Date and a JSON number of whole seconds, scaling by 1000 each way.
 */
package com.elrevo.lib.json_converter;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Date as unix time: whole seconds since 1970-01-01 UTC.
 */
public class UnixEraDateTimeConverter implements IDateTimeConverter {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		return new Date(json.getAsLong() * 1000L);
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		// Integer division truncates toward zero and drops milliseconds: 1500000000999 ms gives
		// 1500000000, and -1500 ms gives -1, so a round trip loses the sub-second part.
		return new JsonPrimitive(src.getTime() / 1000L);
	}
}
