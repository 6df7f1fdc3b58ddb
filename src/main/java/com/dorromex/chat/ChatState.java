/*
 * Four chat lifecycle states, from NONE to ENDED.
 */
package com.dorromex.chat;

public enum ChatState {
    NONE,
    WAITING,
    CHATTING,
    ENDED,
}
