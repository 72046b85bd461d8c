package org.json.rest.client;

/**
 * Default mode is METHOD_PARAMETERS which adds method and parameters to service's URL path.
 */
public enum Mode {
    METHOD_PARAMETERS,
    METHOD_SLASH_PARAMETER,
    /**
     * SLASH_PARAMETER appends only the path parameter. The method path and query parameters are
     * left out.
     */
    SLASH_PARAMETER,
    PARAMETER_SLASH_METHOD_PARAMETERS,
    METHOD_SLASH_PARAMETER_SLASH_PARAMETERS
}
