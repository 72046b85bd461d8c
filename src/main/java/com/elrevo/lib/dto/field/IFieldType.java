/*
 * Describes how one named Dto value moves between JSON, a parcel's value map, ContentValues and an
 * SQL column definition.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import com.elrevo.lib.dto.Dto;

import java.util.Map;

import org.json.JSONObject;

public interface IFieldType<ValueType> {

    /**
     * jsonFieldName keys jsonObj and dtoFieldName keys the dto's values; nested fields make the
     * two differ.
     */
    void readFromJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj) throws Exception;

    void writeToJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj) throws Exception;

    void readFromParcel(Map parcelValues, String dtoFieldName, Dto dtoObj);

    void writeToParcel(Map parcelValues, String dtoFieldName, Dto dtoObj);

    String getSqlDescription(String dtoFieldName);

    void writeToContentValues(Dto dtoObj, String dtoFieldName, ContentValues contentValues);
}
