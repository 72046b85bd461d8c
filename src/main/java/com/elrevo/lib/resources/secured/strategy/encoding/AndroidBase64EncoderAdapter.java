package com.elrevo.lib.resources.secured.strategy.encoding;

import android.util.Base64;

/**
 * Uses the platform default charset for the bytes.
 */
public class AndroidBase64EncoderAdapter implements IBase64Encoder {

	@Override
	public String encode(String decodedValue) {
		// NO_WRAP keeps long output on one line, as a header value needs.
		return Base64.encodeToString(decodedValue.getBytes(), Base64.NO_WRAP).trim();
	}

}
