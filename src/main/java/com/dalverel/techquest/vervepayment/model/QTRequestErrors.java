package com.dalverel.techquest.vervepayment.model;

import java.util.List;

/**
 * Error body of the service: {"errors":[{"message":"..."}]}.
 */
public class QTRequestErrors {

	/**
	 * Null when the body has no "errors" key.
	 */
	private List<Error> errors;

	public List<Error> getErrors() {
		return errors;
	}
}
