package org.json.rest.client;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Minimal ParameterizedType standing for ArrayList with a single type argument, so Gson builds
 * elements of that type rather than generic maps.
 */
class ParameterizedTypeDesc implements ParameterizedType {
    private final Type elementType;

    public ParameterizedTypeDesc(Type elementType) {
        this.elementType = elementType;
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] {elementType};
    }

    @Override
    public Type getRawType() {
        return ArrayList.class;
    }

    @Override
    public Type getOwnerType() {
        return List.class;
    }
}
