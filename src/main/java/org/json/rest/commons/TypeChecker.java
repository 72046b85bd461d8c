package org.json.rest.commons;

import java.lang.reflect.Method;

/**
 * Decides which types, methods and service interfaces the REST client can handle. The one-argument
 * checks throw IllegalArgumentException on an invalid element; the others throw only when asked.
 */
public abstract class TypeChecker {

    public boolean isValidType(final Class<?> type) {
        return isValidType(type, true);
    }

    public abstract boolean isValidType(Class<?> type, boolean throwException);

    public String getTypeName(final Class<?> type) {
        return type.getName();
    }

    public boolean isValidMethod(final Method method) {
        return isValidMethod(method, true);
    }

    /**
     * A method is valid when its return type and all its parameter types are valid.
     */
    public boolean isValidMethod(final Method method, final boolean throwException) {
        if (!isValidType(method.getReturnType(), throwException)) {
            return false;
        }
        for (Class<?> paramType : method.getParameterTypes()) {
            if (!isValidType(paramType, throwException)) {
                return false;
            }
        }
        return true;
    }

    public boolean isValidInterface(final Class<?> interfacez) {
        return isValidInterface(interfacez, true);
    }

    /**
     * An interface is valid when every method it declares or inherits is valid.
     */
    public boolean isValidInterface(final Class<?> interfacez, final boolean throwException) {
        if (!interfacez.isInterface()) {
            if (throwException) {
                throw new IllegalArgumentException(getTypeName(interfacez) + " is not an interface");
            }
            return false;
        }
        for (Method method : interfacez.getMethods()) {
            if (!isValidMethod(method, throwException)) {
                return false;
            }
        }
        return true;
    }

}
