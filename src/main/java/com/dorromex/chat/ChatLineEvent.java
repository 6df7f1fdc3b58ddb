package com.dorromex.chat;

/**
 * One line of a chat as the chat server lists it: who wrote it ("You" for the visitor's own
 * lines, else the agent's or the system's name) and its text.
 */
public class ChatLineEvent {

	/**
	 * Never null from the service: a line without "by" gets an empty name.
	 */
	public final String senderName;
	public final String content;

	public ChatLineEvent(String senderName, String content) {
		this.senderName = senderName;
		this.content = content;
	}
}
