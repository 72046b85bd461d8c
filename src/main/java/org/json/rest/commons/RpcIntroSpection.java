/*
 * Declares two string-array calls, one listing methods and one giving a named method's signature.
 */
package org.json.rest.commons;

public interface RpcIntroSpection {
    String[] listMethods();
    String[] methodSignature(String method);
}
