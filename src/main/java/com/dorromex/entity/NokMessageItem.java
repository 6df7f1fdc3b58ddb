/*
 * Mutable record of a bulk message send: sender, country, statuses, amounts, gateway and currency,
 * message text, recipients and delivery dates.
 */
package com.dorromex.entity;

import java.util.ArrayList;
import java.util.Date;

public class NokMessageItem {
	public String emailId;
	public int countryId;	
	public Date dateTime; 
	public int topupStatus;
	public int paymentStatus;
	public String transactionId;
	public String transactionStatus; 
	public float Amount; 
	public float Amount_charged;  	
	public ArrayList<String> name;	
	public ArrayList<String> numbers;
	public int gatewayId;
	public int currencyId;
	public String currencyValue; 
	public String currencyType;
	public int sender_country_code;
	public String message;
	public String senderid;
	public int noofcharacter;
	public int noofcontacts;
	public ArrayList<String> delivery_dates;
	
	/**
	 * Creates the three lists empty so callers can add names, numbers and delivery dates without a
	 * null check; every other field keeps its Java default (0 or null).
	 */
	public NokMessageItem(){
		 name = new ArrayList<String>();	 
		 numbers = new ArrayList<String>();
		 delivery_dates = new ArrayList<String>();		
	}		
}
