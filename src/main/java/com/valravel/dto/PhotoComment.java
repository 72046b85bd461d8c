/*
 * Declares a class with no fields or methods of its own.
 */
package com.valravel.dto;

public class PhotoComment  {

}
