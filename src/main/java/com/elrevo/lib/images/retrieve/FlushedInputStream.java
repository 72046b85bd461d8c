package com.elrevo.lib.images.retrieve;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A skip(n) that really skips n bytes, or up to the end: where the wrapped stream skips nothing,
 * a byte is read instead. The image decoder relies on it over slow network streams.
 */
public class FlushedInputStream extends FilterInputStream {

    public FlushedInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        long skipped = 0L;
        while (skipped < n) {
            long step = in.skip(n - skipped);
            if (step == 0L) {
                if (read() < 0) {
                    break;
                }
                step = 1L;
            }
            skipped += step;
        }
        return skipped;
    }
}
