package org.json.rest.commons;

import java.lang.reflect.Modifier;
import java.util.Collection;
import java.util.Map;

/**
 * Accepts the types Gson can map: primitives and void, enums, numbers, collections and maps,
 * arrays of accepted types, and classes Gson can create, that is neither interfaces, abstract,
 * anonymous nor local.
 */
public class GsonTypeChecker extends TypeChecker {

    @Override
    public boolean isValidType(final Class<?> type, final boolean throwException) {
        if (type.isArray()) {
            return isValidType(type.getComponentType(), throwException);
        }
        boolean valid = type.isPrimitive() || type.isEnum() || Number.class.isAssignableFrom(type)
                || Collection.class.isAssignableFrom(type) || Map.class.isAssignableFrom(type)
                || (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())
                        && !type.isAnonymousClass() && !type.isLocalClass());
        if (!valid && throwException) {
            throw new IllegalArgumentException("Gson can not map " + getTypeName(type));
        }
        return valid;
    }

}
