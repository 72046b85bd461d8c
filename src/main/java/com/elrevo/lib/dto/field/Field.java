/*
 * Pairs a name with the IFieldType that converts its value. Descriptors hold lists of these, and
 * the name keys the value in the dto, in JSON and in columns, with a prefix when nested.
 */
package com.elrevo.lib.dto.field;

import java.text.MessageFormat;

public class Field<ValueType> {

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private IFieldType<ValueType> type;

    public IFieldType<ValueType> getType() {
        return type;
    }

    protected void setType(IFieldType<ValueType> type) {
        this.type = type;
    }

    public Field(String name, IFieldType<ValueType> type) {
        super();
        setName(name);
        setType(type);
    }
    
    @Override
    public String toString() {
        // For example, a field id with a LongFieldType prints as id (LongFieldType).
        return MessageFormat.format("{0} ({1})", getName(), getType().getClass().getSimpleName());
    }
}
