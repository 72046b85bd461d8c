package org.json.rest.client;

/**
 * GET - use HTTP GET call (default), POST - use HTTP POST call with parameters passed as a map
 */
public enum HttpMode {
    GET,
    /**
     * POST hands every argument to the transport as a name-to-string map.
     */
    POST
}
