/*
 * Turns dates into and out of JSON strings in DateFieldType.DATE_TIME_FORMAT: deserialize parses
 * the element's text, and serialize formats the Date.
 */
package com.elrevo.lib.json_converter;

import com.elrevo.lib.dto.field.DateFieldType;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date as text in DateFieldType.DATE_TIME_FORMAT, in the default time zone. A new formatter per
 * call, since SimpleDateFormat is not thread-safe.
 */
public class FormattedDateTimeConverter implements IDateTimeConverter {

	@Override
	public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
			throws JsonParseException {
		try {
			// parse reads from the start of the text and ignores anything after a match. The
			// formatter is lenient by default, so out-of-range fields roll over instead of
			// failing.
			return new SimpleDateFormat(DateFieldType.DATE_TIME_FORMAT).parse(json.getAsString());
		} catch (ParseException e) {
			throw new JsonParseException(e);
		}
	}

	@Override
	public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
		return new JsonPrimitive(new SimpleDateFormat(DateFieldType.DATE_TIME_FORMAT).format(src));
	}
}
