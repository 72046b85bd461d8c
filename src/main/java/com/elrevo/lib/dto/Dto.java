/*
 * Holds a record's values in a map keyed by field name and copies them to and from an Android
 * Parcel, guided by a descriptor that each subclass supplies. A subclass's DtoDescriptor fills its
 * ordered field list once in addFields. writeToParcel and readFromParcel walk that list, and each
 * field's type moves its value between the values map and a temporary map that is written to or
 * read from the parcel. Java serialization keeps only the values map, and readObject rebuilds the
 * descriptor.
 */
package com.elrevo.lib.dto;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrevo.lib.dto.field.Field;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class Dto implements Serializable, Parcelable {

    public abstract static class DtoDescriptor {

        public static final String ID = "id";

        /**
         * This list is filled while the descriptor's fields are initialized, so a subclass's
         * addFields runs before that subclass's own field initializers and constructor body, and
         * it must not rely on them.
         */
        private List<Field> fields = createFields();

        private List<Field> createFields() {

            List<Field> fields = new ArrayList<Field>();
            
            addFields(fields);
            
            return fields;
        }
        
        protected abstract void addFields(List<Field> fields);

        public List<Field> getFields() {
            return fields;
        }

        public String[] getFieldNames() {

            List<String> fieldNames = new ArrayList<String>();

            for (Field eachField : fields) {
                fieldNames.add(eachField.getName());
            }

            return fieldNames.toArray(new String[fieldNames.size()]);
        }

        /**
         * Maps each field name to itself; for example, fields id and name give {id=id, name=name}.
         */
        public Map<String, String> getProjection() {

            Map<String, String> projection = new HashMap<String, String>();

            for (Field eachField : fields) {
                projection.put(eachField.getName(), eachField.getName());
            }

            return projection;
        }
    }

    /**
     * Called from Dto's field initializer, and from readObject after deserialization, before
     * subclass fields are assigned, so it must not depend on them.
     */
    protected abstract DtoDescriptor createDtoDescriptor();

    // Not serializable; readObject builds it again.
    private transient DtoDescriptor descriptor = createDtoDescriptor();

    public DtoDescriptor getDescriptor() {
        return descriptor;
    }

    private Map<String, Object> values = new HashMap<String, Object>();

    public Map<String, Object> getValues() {
        return values;
    }

    public void setValue(String fieldName, Object value) {
        values.put(fieldName, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(String fieldName) {
        return (T) values.get(fieldName);
    }

    public void writeToParcel(Parcel parcel) {
        writeToParcel(parcel, 0);
    }

    @SuppressWarnings("unchecked")
    public <T extends Dto> T readFromParcel(Parcel parcel) {

        // Clearing first means a field absent from the parcel ends up unset instead of keeping an
        // earlier value.
        values.clear();

        Map<String, Object> parcelValues = new HashMap<String, Object>();

        parcel.readMap(parcelValues, getClass().getClassLoader());

        // Only descriptor fields are copied back, and other keys in the parcel map are ignored.
        for (Field eachField : descriptor.getFields()) {
            eachField.getType().readFromParcel(parcelValues, eachField.getName(), this);
        }

        return (T) this;
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // defaultReadObject leaves the transient descriptor null, so it has to be rebuilt before
        // any parcel or field access.
        descriptor = createDtoDescriptor();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {

        Map<String, Object> parcelValues = new HashMap<String, Object>();

        for (Field eachField : descriptor.getFields()) {
            eachField.getType().writeToParcel(parcelValues, eachField.getName(), this);
        }

        parcel.writeMap(parcelValues);
    }
}
