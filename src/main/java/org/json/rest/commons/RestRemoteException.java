package org.json.rest.commons;

/**
 * An error reported by the server itself, as opposed to a failed call (RestClientException).
 */
public class RestRemoteException extends RuntimeException {

    public RestRemoteException(String message) {
        super(message);
    }

}
