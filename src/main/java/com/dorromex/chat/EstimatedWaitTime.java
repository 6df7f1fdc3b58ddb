/*
 * Empty class with no fields or methods.
 */
package com.dorromex.chat;

public class EstimatedWaitTime {
}
