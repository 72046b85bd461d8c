/*
 * Checked exception that carries any failure of a JSON conversion as its cause.
 */
package com.elrevo.lib.json_converter;

public class ConvertException extends Exception {
	public ConvertException(Exception e) {
		super(e);
	}
}
