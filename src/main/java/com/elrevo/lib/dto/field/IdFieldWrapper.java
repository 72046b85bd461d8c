/*
 * Marks a field as the primary key by wrapping another field type. Every call passes straight to
 * the wrapped type, and only the SQL description changes.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import com.elrevo.lib.dto.Dto;

import java.util.Map;

import org.json.JSONObject;

public class IdFieldWrapper<ValueType> implements IFieldType<ValueType> {

    /**
     * This field is public and assignable, so the wrapped type can be replaced after construction,
     * and every delegated call then follows the new value.
     */
    public IFieldType<ValueType> innerFieldType;
    
    public IdFieldWrapper(IFieldType<ValueType> innerFieldType) {
        super();
        this.innerFieldType = innerFieldType;
    }

    @Override
    public void readFromJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj) throws Exception {
        innerFieldType.readFromJson(jsonObj, jsonFieldName, dtoFieldName, dtoObj);
    }

    @Override
    public void writeToJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj) throws Exception {
        innerFieldType.writeToJson(jsonObj, jsonFieldName, dtoFieldName, dtoObj);
    }

    @Override
    public void readFromParcel(Map parcelValues, String dtoFieldName, Dto dtoObj) {
        innerFieldType.readFromParcel(parcelValues, dtoFieldName, dtoObj);
    }

    @Override
    public void writeToParcel(Map parcelValues, String dtoFieldName, Dto dtoObj) {
        innerFieldType.writeToParcel(parcelValues, dtoFieldName, dtoObj);
    }

    @Override
    public String getSqlDescription(String dtoFieldName) {
        // For example, wrapping a LongFieldType for id gives id INTEGER PRIMARY KEY. With an
        // ObjectFieldType inside, the suffix follows only the last column of its comma-separated
        // list.
        return innerFieldType.getSqlDescription(dtoFieldName)  + " PRIMARY KEY";
    }

    @Override
    public void writeToContentValues(Dto dtoObj, String dtoFieldName, ContentValues contentValues) {
        innerFieldType.writeToContentValues(dtoObj, dtoFieldName, contentValues);
    }

}
