/*
 * Converts long fields: JSON numbers read with getLong, the Long stored unchanged in the parcel
 * map and ContentValues, and an INTEGER column, the same SQL type as IntegerFieldType.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import java.util.Map;

import org.json.JSONObject;

public class LongFieldType extends PrimitiveFieldType<Long> {

    @Override
    protected Long extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception {
        // getLong throws a JSONException when the value cannot be read as a number.
        return jsonObj.getLong(jsonFieldName);
    }

    @Override
    protected void injectValue(JSONObject jsonObj, String jsonFieldName, Long value) throws Exception {
        jsonObj.put(jsonFieldName, value);
    }

    @Override
    protected Long extractValue(Map parcelValues, String dtoFieldName) {
        Object value = parcelValues.get(dtoFieldName);
        // An absent key gives null, and an Integer stored under the name throws ClassCastException
        // rather than widening.
        return value != null ? (Long) value : null;
    }

    @Override
    protected void injectValue(Map parcelValues, String dtoFieldName, Long value) {
        parcelValues.put(dtoFieldName, value);
    }

    @Override
    protected void injectValue(ContentValues contentValues, String name, Long value) {
        contentValues.put(name, value);
    }

    @Override
    protected String getSqlType() {
        return "INTEGER";
    }
}
