/*
 * Turns a string into base64 text, letting each platform supply its own encoder.
 */
package com.elrevo.lib.resources.secured.strategy.encoding;

public interface IBase64Encoder 
{
	public String encode(String decodedValue);
}
