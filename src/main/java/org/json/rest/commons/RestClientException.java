package org.json.rest.commons;

/**
 * The call could not be made or its reply not read; the cause keeps the underlying failure.
 */
public class RestClientException extends RuntimeException {

    public RestClientException(String message, Throwable cause) {
        super(message, cause);
    }

}
