/*
 * Runtime interface annotation whose path RestInvoker appends right after the base URL.
 */
package org.json.rest.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface RestService {
    String path();
}
