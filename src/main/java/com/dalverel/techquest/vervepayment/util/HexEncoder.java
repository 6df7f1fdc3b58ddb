/*
 * Turns bytes into a hex string, two hex digits per byte, through Spongy Castle's Hex encoder.
 */
package com.dalverel.techquest.vervepayment.util;

import org.spongycastle.util.encoders.Hex;

public class HexEncoder {

	public static String toHex(byte[] bytes) {
		return Hex.toHexString(bytes);
	}
}
