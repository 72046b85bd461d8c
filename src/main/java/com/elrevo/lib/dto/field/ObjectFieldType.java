/*
 * Embeds the fields of another descriptor in one field. In JSON they form a nested object, while
 * in the dto values, the parcel map, ContentValues and the column list they are flattened under
 * the outer name. Each method loops over the inner descriptor's fields and hands each one to its
 * own type with a prefixed dto-side name, so an inner ObjectFieldType nests again.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import com.elrevo.lib.dto.Dto;

import java.util.Map;

import org.json.JSONObject;

public class ObjectFieldType implements IFieldType {

    private Dto.DtoDescriptor descriptor;

    public ObjectFieldType(Dto.DtoDescriptor descriptor) {
        super();
        this.descriptor = descriptor;
    }

    // Nested fields are stored flat in the outer dto under "outer_inner" names.
    public static String getFullFieldName(String outerName, String innerName) {
        // For example, outer address and inner city give address_city, and outer a, middle b and
        // inner c give a_b_c.
        return outerName + "_" + innerName;
    }

    @Override
    public void readFromJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj)
            throws Exception {
        // getJSONObject throws when the key is missing or does not hold an object, unlike
        // primitive types, which skip a missing key.
        JSONObject fieldObj = jsonObj.getJSONObject(jsonFieldName);

        for (Field eachfield : descriptor.getFields()) {
            eachfield.getType().readFromJson(fieldObj, eachfield.getName(),
                    getFullFieldName(dtoFieldName, eachfield.getName()), dtoObj);
        }

    }

    @Override
    public void writeToJson(JSONObject jsonObj, String jsonFieldName, String dtoFieldName, Dto dtoObj)
            throws Exception {
        // The nested object is put even when every inner value is null, in which case it is left
        // empty.
        JSONObject innerObj = new JSONObject();

        for (Field eachField : descriptor.getFields()) {
            eachField.getType().writeToJson(innerObj, eachField.getName(),
                    getFullFieldName(dtoFieldName, eachField.getName()), dtoObj);
        }

        jsonObj.put(jsonFieldName, innerObj);
    }

    @Override
    public void readFromParcel(Map parcelValues, String dtoFieldName, Dto dtoObj) {

        for (Field eachField : descriptor.getFields()) {
            eachField.getType().readFromParcel(parcelValues, getFullFieldName(dtoFieldName, eachField.getName()), dtoObj);
        }
    }

    @Override
    public void writeToParcel(Map parcelValues, String dtoFieldName, Dto dtoObj) {

        for (Field eachField : descriptor.getFields()) {
            eachField.getType().writeToParcel(parcelValues, getFullFieldName(dtoFieldName, eachField.getName()), dtoObj);
        }
    }

    @Override
    public String getSqlDescription(String dtoFieldName) {

        StringBuilder stringBuilder = new StringBuilder();

        for (int i = 0; i < descriptor.getFields().size(); i++) {
            if (i > 0) {
                stringBuilder.append(", ");
            }

            Field eachField = descriptor.getFields().get(i);
            // Joins the inner column definitions with commas; for example, a LongFieldType id and
            // a StringFieldType name under owner give owner_id INTEGER, owner_name TEXT.
            stringBuilder.append(eachField.getType().getSqlDescription(getFullFieldName(dtoFieldName, eachField.getName())));
        }

        return stringBuilder.toString();
    }

    @Override
    public void writeToContentValues(Dto dtoObj, String dtoFieldName, ContentValues contentValues) {

        for (Field eachField : descriptor.getFields()) {
            eachField.getType().writeToContentValues(dtoObj, getFullFieldName(dtoFieldName, eachField.getName()), contentValues);
        }
    }
}
