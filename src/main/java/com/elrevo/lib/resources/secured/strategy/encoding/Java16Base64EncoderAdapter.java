package com.elrevo.lib.resources.secured.strategy.encoding;

import sun.misc.BASE64Encoder;

public class Java16Base64EncoderAdapter implements IBase64Encoder
{
	private BASE64Encoder encoderImpl = new BASE64Encoder();
	
	@Override
	public String encode(String decodedValue)
	{
		// Default charset bytes; the result is not trimmed.
		return this.encoderImpl.encode(decodedValue.getBytes());
	}
}
