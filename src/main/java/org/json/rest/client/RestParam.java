/*
 * Runtime parameter annotation: name keys the query and POST map; useInPath makes the first such
 * argument a path segment.
 */
package org.json.rest.client;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.PARAMETER})
public @interface RestParam {
    String name() default "";
    boolean useInPath() default false;
}
