/*
 * Public-field record of one message: its text, date, type and email, all strings.
 */
package com.dorromex.entity;

public class MessageItem {
    public String message;
    public String date;
    public String type;
    public String email;
}
