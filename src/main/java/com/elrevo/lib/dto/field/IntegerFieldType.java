/*
 * Converts int fields: JSON numbers read with getInt, the Integer stored unchanged in the parcel
 * map and ContentValues, and an INTEGER column.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import java.util.Map;

import org.json.JSONObject;

public class IntegerFieldType extends PrimitiveFieldType<Integer> {

    @Override
    protected Integer extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception {
        // getInt narrows a JSON number to int, so 2.7 reads as 2, and a non-numeric value throws a
        // JSONException.
        return jsonObj.getInt(jsonFieldName);
    }

    @Override
    protected void injectValue(JSONObject jsonObj, String jsonFieldName, Integer value) throws Exception {
        jsonObj.put(jsonFieldName, value);
    }

    @Override
    protected Integer extractValue(Map parcelValues, String dtoFieldName) {
        Object value = parcelValues.get(dtoFieldName);
        // An absent key gives null, and a Long or other type stored under the name throws
        // ClassCastException.
        return value != null ? (Integer) value : null;
    }

    @Override
    protected void injectValue(Map parcelValues, String dtoFieldName, Integer value) {
        parcelValues.put(dtoFieldName, value);
    }

    @Override
    protected void injectValue(ContentValues contentValues, String name, Integer value) {
        contentValues.put(name, value);
    }

    @Override
    protected String getSqlType() {
        return "INTEGER";
    }
}
