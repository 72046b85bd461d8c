/*
 * Converts boolean fields: JSON booleans, a Byte 1 or 0 in the parcel map, the Boolean itself in
 * ContentValues, and a BOOL column.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import java.util.Map;

import org.json.JSONObject;

public class BooleanFieldType extends PrimitiveFieldType<Boolean> {

    public static final Byte BYTE_TRUE = 1;
    public static final Byte BYTE_FALSE = 0;

    @Override
    protected Boolean extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception {
        return jsonObj.getBoolean(jsonFieldName);
    }

    @Override
    protected void injectValue(JSONObject jsonObj, String jsonFieldName, Boolean value) throws Exception {
        jsonObj.put(jsonFieldName, value);
    }

    @Override
    protected Boolean extractValue(Map parcelValues, String dtoFieldName) {
        Object value = parcelValues.get(dtoFieldName);
        // Only a Byte equal to 1 reads as true, and any other stored object, even Boolean true or
        // Integer 1, reads as false; an absent key gives null.
        return value != null ? value.equals(BYTE_TRUE) : null;
    }

    @Override
    protected void injectValue(Map parcelValues, String dtoFieldName, Boolean value) {
        // value is never null here, because PrimitiveFieldType skips null values before calling.
        parcelValues.put(dtoFieldName, value ? BYTE_TRUE : BYTE_FALSE);
    }

    @Override
    protected void injectValue(ContentValues contentValues, String name, Boolean value) {
        contentValues.put(name, value);
    }

    @Override
    protected String getSqlType() {
        return "BOOL";
    }
}
