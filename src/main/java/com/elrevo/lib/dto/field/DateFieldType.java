/*
 * Converts date fields: JSON carries them as text in a SimpleDateFormat pattern, the parcel map
 * and ContentValues carry epoch milliseconds as a Long, and the column type is DATE.
 */
package com.elrevo.lib.dto.field;

import android.content.ContentValues;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class DateFieldType extends PrimitiveFieldType<Date> {

    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private String format;

    protected String getFormat() {
        return format;
    }

    /**
     * Both constructors go through here, which keeps the stored pattern and the formatter in step.
     */
    protected void setFormat(String format) {
        this.format = format;
        this.dateFormatter = new SimpleDateFormat(format);
    }

    private SimpleDateFormat dateFormatter;

    @Override
    protected Date extractValue(JSONObject jsonObj, String jsonFieldName) throws Exception {
        // Text that does not match the pattern makes parse throw a ParseException, and
        // readFromJson passes it on to its caller.
        return dateFormatter.parse(jsonObj.getString(jsonFieldName));
    }

    @Override
    protected void injectValue(JSONObject jsonObj, String jsonFieldName, Date value) throws Exception {
        jsonObj.put(jsonFieldName, dateFormatter.format(value));
    }

    @Override
    protected Date extractValue(Map parcelValues, String dtoFieldName) {
        Object value = parcelValues.get(dtoFieldName);
        // Expects the Long written by injectValue; an absent key gives null.
        return value != null ? new Date((Long) value) : null;
    }

    @Override
    protected void injectValue(Map parcelValues, String dtoFieldName, Date value) {
        parcelValues.put(dtoFieldName, value.getTime());
    }

    @Override
    protected void injectValue(ContentValues contentValues, String name, Date value) {
        // The column receives milliseconds, not the formatted text used for JSON.
        contentValues.put(name, value.getTime());
    }

    @Override
    protected String getSqlType() {
        return "DATE";
    }

    public DateFieldType(){
        setFormat(DATE_TIME_FORMAT);
    }
    
    public DateFieldType(String format){
        setFormat(format);
    }
}
