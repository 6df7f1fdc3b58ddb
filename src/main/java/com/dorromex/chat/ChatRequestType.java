/*
 * Seven kinds of chat request, one constant each.
 */
package com.dorromex.chat;

public enum ChatRequestType {
    RequestChat,
    Availability,
    WaitTime,
    SendLine,
    GetLines,
    CustomVariable,
    ChatInfo,
}
