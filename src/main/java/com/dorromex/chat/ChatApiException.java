package com.dorromex.chat;

/**
 * The chat server refused a request (an HTTP status other than 2xx) or answered what the chat
 * client cannot use.
 */
public class ChatApiException extends Exception {

	/**
	 * The message is the only state.
	 */
	private static final long serialVersionUID = 1L;

	public ChatApiException(String message) {
		super(message);
	}
}
