package com.elrevo.lib.resources.secured.strategy.encoding;

import android.util.Base64;

/**
 * Uses the platform default charset for the bytes.
 */
public class AndroidBase64EncoderAdapter implements IBase64Encoder {

	@Override
	public String encode(String decodedValue) {
		// CRLF wraps long output into lines; trim removes only the trailing break.
		return Base64.encodeToString(decodedValue.getBytes(), Base64.CRLF).trim();
	}

}
