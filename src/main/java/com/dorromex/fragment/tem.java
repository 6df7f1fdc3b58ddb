/*
 * Declares an empty public class with no fields or methods.
 */
package com.dorromex.fragment;

public class tem {
	
}
