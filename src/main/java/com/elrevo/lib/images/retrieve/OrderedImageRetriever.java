/*
 * Tries its retrievers in the order given and returns the first bitmap produced. A
 * RetrieveException moves on to the next retriever, and only the last retriever's exception
 * reaches the caller; any other exception type stops the chain at once.
 */
package com.elrevo.lib.images.retrieve;

import android.graphics.Bitmap;

import com.elrevo.lib.images.RetrieveException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderedImageRetriever implements IImageRetriever {

    private Logger log = LoggerFactory.getLogger(OrderedImageRetriever.class.getSimpleName());
    private IImageRetriever[] retrievers;


    public OrderedImageRetriever(IImageRetriever... retrievers) {
        this.retrievers = retrievers;
    }


    @Override
    public Bitmap retrieve(String url) throws RetrieveException {
        int i = 0;
        while (i < retrievers.length) {
            try { return retrievers[i].retrieve(url);
            } catch (RetrieveException e) {
                // For example, with three retrievers where the first two fail, both failures are
                // logged and the third retriever's result or exception is what the caller gets.
                if (i < retrievers.length-1) {
                    log.error("Passing to the next retriever", e);
                    i++;
                } else { throw e; }
            }
        }

        // Reached only when the array is empty, giving an exception with no cause.
        throw new RetrieveException();
    }
}
