/*
 * A single Gson adapter that both reads and writes Date values.
 */
package com.elrevo.lib.json_converter;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;

import java.util.Date;

public interface IDateTimeConverter extends JsonDeserializer<Date>, JsonSerializer<Date> {

}
