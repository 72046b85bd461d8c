/*
 * Overrides each TypeChecker check so that every type, method and interface counts as valid,
 * returning true whatever the argument and whatever the throwException flag, so none of these
 * checks throws or rejects; type names come straight from the class.
 */
package org.json.rest.commons;

import java.lang.reflect.Method;

public class AllowAllTypeChecker extends TypeChecker {

    @Override
    public boolean isValidType(final Class<?> type) {
        return true;
    }

    @Override
    public boolean isValidType(final Class<?> type, final boolean throwException) {
        return true;
    }

    @Override
    public String getTypeName(final Class<?> type) {
        // Gives the binary class name, so a null type throws NullPointerException.
        return type.getName();
    }

    @Override
    public boolean isValidMethod(final Method method) {
        return true;
    }

    @Override
    public boolean isValidInterface(final Class<?> interfacez) {
        return true;
    }

    @Override
    public boolean isValidMethod(final Method method, final boolean throwException) {
        return true;
    }

    @Override
    public boolean isValidInterface(final Class<?> interfacez, final boolean throwException) {
        return true;
    }

}
