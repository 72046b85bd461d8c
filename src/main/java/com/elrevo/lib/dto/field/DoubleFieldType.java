/*
 * Converts floating-point fields: JSON numbers read with getDouble, the Double stored unchanged in
 * the parcel map and ContentValues, and a FLOAT column.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import java.util.Map;

import org.json.JSONObject;

public class DoubleFieldType extends PrimitiveFieldType<Double> {

    @Override
    protected Double extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception {
        // getDouble throws a JSONException when the value cannot be read as a number.
        return jsonObj.getDouble(jsonFieldName);
    }

    @Override
    protected void injectValue(JSONObject jsonObj, String jsonFieldName, Double value) throws Exception {
        jsonObj.put(jsonFieldName, value);
    }

    @Override
    protected Double extractValue(Map parcelValues, String dtoFieldName) {
        Object value = parcelValues.get(dtoFieldName);
        // An absent key gives null, and an object of another type stored under the same name
        // throws ClassCastException.
        return value != null ? (Double) value : null;
    }

    @Override
    protected void injectValue(Map parcelValues, String dtoFieldName, Double value) {
        parcelValues.put(dtoFieldName, value);
    }

    @Override
    protected void injectValue(ContentValues contentValues, String name, Double value) {
        contentValues.put(name, value);
    }

    @Override
    protected String getSqlType() {
        return "FLOAT";
    }
}
