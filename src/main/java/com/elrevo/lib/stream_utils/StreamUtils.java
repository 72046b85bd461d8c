/*
 * Reads a whole character stream into one String through a char buffer whose size is fixed per
 * instance, defaulting to BUF_LEN.
 */
package com.elrevo.lib.stream_utils;

import java.io.IOException;
import java.io.Reader;

public class StreamUtils {
	
	public static final int BUF_LEN = 8192; 
	
	private int bufSize;
	    
	public StreamUtils() {
		this(BUF_LEN);
	}
	
	public StreamUtils(int bufSize) {
		this.bufSize = bufSize;
	}

    public String readString(Reader in) throws IOException {
        
    		char[] buf = new char[bufSize];
        StringBuilder s = new StringBuilder();
        while (true) {
            int amt = in.read(buf, 0, bufSize);
            // -1 marks the end of the stream; the loop also ends on 0, and the reader is not
            // closed here.
            if (amt <= 0)
                break;
            s.append(buf, 0, amt);
        }
        return s.toString();
    }

}
