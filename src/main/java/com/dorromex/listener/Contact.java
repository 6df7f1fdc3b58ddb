/*
 * Plain holder for one contact; both flags start as false.
 */
package com.dorromex.listener;

public class Contact {
	public String contactName;
	public String num;
	public Boolean isContactChecked = false;
	public Boolean isHeader = false;
}
