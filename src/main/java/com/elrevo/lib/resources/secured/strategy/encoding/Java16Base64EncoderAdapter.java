package com.elrevo.lib.resources.secured.strategy.encoding;

import java.util.Base64;

public class Java16Base64EncoderAdapter implements IBase64Encoder
{
	// Lines of 76 characters split by the line separator, as sun.misc.BASE64Encoder wrote them.
	private Base64.Encoder encoderImpl = Base64.getMimeEncoder(76, System.lineSeparator().getBytes());
	
	@Override
	public String encode(String decodedValue)
	{
		// Default charset bytes; the result is not trimmed.
		byte[] bytes = decodedValue.getBytes();
		// As with the old encoder, a last line of a full 57 bytes also ends with a separator.
		return this.encoderImpl.encodeToString(bytes) + (bytes.length > 0 && bytes.length % 57 == 0 ? System.lineSeparator() : "");
	}
}
