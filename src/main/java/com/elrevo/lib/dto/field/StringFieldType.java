/*
 * Converts text fields: JSON values read with getString, the String stored unchanged in the parcel
 * map and ContentValues, and a TEXT column.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import java.util.Map;

import org.json.JSONObject;

public class StringFieldType extends PrimitiveFieldType<String> {

    @Override
    protected String extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception {
        // Android's getString coerces non-string values, so a JSON number 5 reads as the text 5.
        return jsonObj.getString(jsonFieldName);
    }

    @Override
    protected void injectValue(JSONObject jsonObj, String jsonFieldName, String value) throws Exception {
        jsonObj.put(jsonFieldName, value);
    }

    @Override
    protected String extractValue(Map parcelValues, String dtoFieldName) {
        Object value = parcelValues.get(dtoFieldName);
        // An absent key gives null, and an object of another type stored under the name throws
        // ClassCastException.
        return value != null ? (String) value : null;
    }

    @Override
    protected void injectValue(Map parcelValues, String dtoFieldName, String value) {
        parcelValues.put(dtoFieldName, value);
    }

    @Override
    protected void injectValue(ContentValues contentValues, String name, String value) {
        contentValues.put(name, value);
    }

    @Override
    protected String getSqlType() {
        return "TEXT";
    }
}
