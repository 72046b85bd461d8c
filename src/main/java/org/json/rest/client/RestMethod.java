/*
 * Runtime method annotation read by RestInvoker: httpMode picks GET or POST, path follows the
 * service path, mode sets the URL layout.
 */
package org.json.rest.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD})
public @interface RestMethod {
    HttpMode httpMode() default HttpMode.GET;
    String path() default "";
    boolean skipParameters () default false;
    Mode mode() default Mode.METHOD_PARAMETERS;
}
