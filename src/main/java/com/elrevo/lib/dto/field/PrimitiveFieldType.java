/*
 * Base for single-value field types. The IFieldType methods here do the null checks and the reads
 * and writes on the Dto, while subclasses supply only the conversions for JSON, the parcel map and
 * ContentValues, plus the SQL type name. Null or missing values are skipped in every direction, so
 * they stay unset instead of being stored as null.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import com.elrevo.lib.dto.Dto;

import java.util.Map;

import org.json.JSONObject;

public abstract class PrimitiveFieldType<ValueType> implements IFieldType<ValueType> {

    @Override
    public final void readFromJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj) throws Exception {

        // A missing key and a JSON null both leave the dto untouched, so any value set before
        // stays.
        if (jsonObj.has(jsonFieldName) && !jsonObj.isNull(jsonFieldName)) {
            ValueType value = extractValue(jsonObj, jsonFieldName);

            dtoObj.setValue(dtoFieldName, value);
        }

    }

    @Override
    public void writeToJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj) throws Exception {

        ValueType value = dtoObj.getValue(dtoFieldName);

        if (value != null) {
            injectValue(jsonObj, jsonFieldName, value);
        }
    }

    @Override
    public void readFromParcel(Map parcelValues, String dtoFieldName, Dto dtoObj) {

        // Subclasses return null for an absent key, and this check turns that into leaving the
        // field unset.
        ValueType value = extractValue(parcelValues, dtoFieldName);

        if (value != null) {
            dtoObj.setValue(dtoFieldName, value);
        }
    }

    @Override
    public void writeToParcel(Map parcelValues, String dtoFieldName, Dto dtoObj) {

        ValueType value = dtoObj.getValue(dtoFieldName);

        if (value != null) {
            injectValue(parcelValues, dtoFieldName, value);
        }
    }

    @Override
    public final void writeToContentValues(Dto dtoObj, String dtoFieldName, ContentValues contentValues){
        ValueType value = dtoObj.getValue(dtoFieldName);

        if (value != null) {
            // A null value is left out of ContentValues rather than put as an explicit null.
            injectValue(contentValues, dtoFieldName, value);
        }
    }
    
    @Override
    public final String getSqlDescription(String dtoFieldName) {
        // For example, name with StringFieldType gives name TEXT.
        return dtoFieldName + " " + getSqlType();
    }

    protected abstract ValueType extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception;

    protected abstract void injectValue(JSONObject jsonObj, String jsonFieldName, ValueType value) throws Exception;

    protected abstract ValueType extractValue(Map parcelValues, String dtoFieldName);

    protected abstract void injectValue(Map parcelValues, String dtoFieldName, ValueType value);

    protected abstract void injectValue(ContentValues contentValues, String name, ValueType value);
    
    protected abstract String getSqlType();
}
