/*
 * Checked failure of an image fetch. ImageLoadingWorker turns it into an Error state.
 */
package com.elrevo.lib.images;

public class RetrieveException extends Exception {

    public RetrieveException() {
        super();
    }
    public RetrieveException(Throwable cause) {
        super(cause);
    }
}
