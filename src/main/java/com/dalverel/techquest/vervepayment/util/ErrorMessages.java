/*
 * Turns server errors and HTTP status codes into messages for the user. getErrorMessage keeps the
 * last message in static state. When a later call gets null or an empty list, it returns the
 * previous error text, or the generic default if no error has arrived yet.
 */
package com.dalverel.techquest.vervepayment.util;

import com.dalverel.techquest.vervepayment.model.Error;
import com.dalverel.techquest.vervepayment.model.QTRequestErrors;

import java.util.List;

public class ErrorMessages {

	private static String lastErrorMessage = "An error occurred. Please try again";

	private static List<Error> errorList;
	
	private static final String errorCodes[] = {"5004","5076","5013","5091"};
	
	
	
	public static String getErrorMessage(QTRequestErrors errors){
		
		
		
		if (errors != null){
			errorList = errors.getErrors();
			if (errorList != null && !errorList.isEmpty()){
				// Only the first error in the list becomes the message.
				Error e = errorList.get(0);
				
				
				lastErrorMessage = e.getMessage();
			}
		}

		return lastErrorMessage;
	}


	public static String getLoginErrorMessage(String statusCode){
		String message = "An error occurred. Please try again";
		
		// statusCode must not be null. Codes 401 and 403 give the same text, and any other code
		// falls back to the generic message.
		if (statusCode.equals("403")){
			message = "Invalid username or password. Please try again";
		}
		else if (statusCode.equals("401")){
			message = "Invalid username or password. Please try again";
		}
		return message;
	}
	
	public static String getSignupErrorMessage(String statusCode){
		String message = "An error occurred. Please try again";
		
		// Here 403 means the email is already registered, unlike in getLoginErrorMessage.
		if (statusCode.equals("403")){
			message = "Email already exists. \nPlease sign in to access your account or go to wallet.example to reset your password";
		}
		else if (statusCode.equals("401")){
			message = "Invalid username or password. Please try again";
		}
		
		
		return message;
		
	}
}
