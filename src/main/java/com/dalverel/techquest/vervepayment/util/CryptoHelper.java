/*
 * Builds the cryptographic parts of a card payment request: a PIN block encrypted under a
 * triple-DES key, a MAC over request data, and a 64-byte RSA-encrypted envelope. The envelope
 * holds the PIN block, the working key, the terminal id and the MAC. encryptWithRsa calls
 * computeMac with length 5, so it takes the triple-DES CBC MAC path. generateTripleDesKey supplies
 * random 16-byte keys. Values go in and out as hex strings, and working buffers are zeroed with
 * clearBytes.
 */
package com.dalverel.techquest.vervepayment.util;

import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.crypto.KeyGenerationParameters;
import org.spongycastle.crypto.engines.DESedeEngine;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.generators.DESedeKeyGenerator;
import org.spongycastle.crypto.macs.CBCBlockCipherMac;
import org.spongycastle.crypto.params.DESedeParameters;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.util.encoders.Hex;

public class CryptoHelper {

	
	/***
	 * pan - Card pan, null safe
	 * pans - Card exipration Date, null safe
	 * servicecode - Card serviceCode, null safe
	 * masterkey - current 3des key
	 */
	
	public String encryptPinBlock(String pan, String pans, String servicecode, byte[] masterkey) {

		String pinOut;
		if (pan == null)
			pan = "0000";

		if (pans == null)
			pans = "000";

		if (servicecode == null)
			servicecode = "0000";

		// Worked example: pan "1234", pans "1" and servicecode "0000" join to 9 characters, giving
		// "29123410000" (11 characters), which is then padded with five '0' to reach 16. A length
		// of 10 or more makes the prefix three characters long.
		pinOut = pan + pans + servicecode;
		int pin_length = pinOut.length();
		pinOut = "2" + pin_length + pinOut;
		// Math.abs(0) is 0, so the padding character is '0'.
		int obj = Math.abs( 0 );
		int paddingSz = 16 - pinOut.length();
		for(int i = 0; i < paddingSz; i++)									 // Pad with 0 until it is
		{																		 // 16 hex characters long.
			pinOut += obj;
		}

		DESedeEngine des = new DESedeEngine();
		
		// DESedeEngine takes a 16- or 24-byte key.
		des.init(true, new DESedeParameters(masterkey));

		byte [] input;
		// Decodes 16 hex characters into the 8-byte block the cipher works on. processBlock reads
		// only the first 8 bytes if the input is longer.
		input = Hex.decode(pinOut);
        byte [] output = new byte[8];
        des.processBlock(input, 0, output, 0);
        byte [] pinBlockCoded = Hex.encode(output);
        String pinBlock = new String(pinBlockCoded);
        clearBytes(input);
        clearBytes(output);
        clearBytes(pinBlockCoded);
        return pinBlock;
	}

	public String encryptWithRsa(String modulus, String exp, byte[] pinBlock, byte[] working3DesKey, String tid, String dataToMac) {
		// The 64-byte plaintext is laid out as: format byte at 0, length bytes at 1 and 2, PIN
		// block at 3–18, working key at 19–34, terminal id at 35–44, MAC at 45–48, zero internal
		// id at 49–62, footer at 63. pinBlock and working3DesKey must each hold at least 16 bytes,
		// otherwise arraycopy throws.
		byte[] dataToEncrypt = new byte[64];
		byte[] tid_ = new byte[10];
		byte[] formatType_ = hexToBytes("4D");
		byte[] encrDeviceLength_ = hexToBytes("10");
		byte[] intLength_ = hexToBytes("10");

		if (tid != null) {
			// Prefixes tid with 20 minus its length. For example, "12345678" becomes "1212345678",
			// which is then padded with F to 20 characters and decoded to 10 bytes. If tid is
			// null, tid_ stays 10 zero bytes.
			tid = (20 - tid.length()) + tid;
			int paddingSz = 20 - tid.length();
			for (int i = 0; i < paddingSz; i++) {
				tid += "F";
			}
			tid_ = hexToBytes(padRight(tid, 20));
		}

		// padRight of an empty string to 28 gives 28 '0' characters, which decode to the 14 zero
		// bytes copied at offset 49.
		byte[] internalId_ = hexToBytes(padRight("", 28));

		System.out.println("MacData : " + dataToMac);
		// This path of computeMac returns 8 hex characters, which decode to the 4 bytes copied
		// into offsets 45–48.
		byte[] macData_ =  Hex.decode(computeMac(dataToMac, working3DesKey, 5));
		byte[] footer_ = hexToBytes("5A");

		System.arraycopy(formatType_, 0, dataToEncrypt, 0, 1);
		System.arraycopy(encrDeviceLength_, 0, dataToEncrypt, 1, 1);
		System.arraycopy(intLength_, 0, dataToEncrypt, 2, 1);
		//pin block
		System.arraycopy(pinBlock, 0, dataToEncrypt, 3, 16);
		//encrypted working key
		System.arraycopy(working3DesKey, 0, dataToEncrypt, 19, 16);
		//tid
		System.arraycopy(tid_, 0, dataToEncrypt, 35, 10);
		//macdata
		System.arraycopy(macData_, 0, dataToEncrypt, 45, 4);
		//internal id
		System.arraycopy(internalId_, 0, dataToEncrypt, 49, 14);
		//footer
		System.arraycopy(footer_, 0, dataToEncrypt, 63, 1);

		RSAEngine engine = new RSAEngine();
		engine.init(true, buildRsaKey(modulus, exp));

		// Read as an integer, the 64-byte block must be smaller than the modulus, or the engine
		// throws. The output is hex-encoded.
		byte[] out = engine.processBlock(dataToEncrypt, 0, dataToEncrypt.length);
		byte[] encoded =  Hex.encode(out);

		String encryptedString = new String(encoded);
		clearBytes(dataToEncrypt);
		return encryptedString;
	}

	public String buildDataString(String serialNo, int revision, String pin, String amount, String tid, String trxnRef) {
		String dataString;

		String rev = "default";

		// rev is the fixed text "default". For example, serialNo "S1" with revision 2 gives
		// "S1default2", followed by pin, amount, tid and trxnRef with no separators.
		dataString = String.format("%1$s%2$s%3$s%4$s%5$s%6$s%7$s", serialNo, rev, revision, pin, amount, tid, trxnRef);
		return dataString;
	}

	public String computeMac(String dataString, byte[] terminalKey, int len)
	{
		// len chooses the algorithm, not the output length. A len of 8 gives a hex HMAC-SHA1 and
		// an empty result if the key or algorithm fails. Any other value gives a 4-byte triple-DES
		// CBC MAC.
		if(len == 8 ) {
			String result = "";
			try {
				SecretKeySpec key = new SecretKeySpec(terminalKey, "HmacSHA1");
				Mac mac = Mac.getInstance(key.getAlgorithm());
				mac.init(key);
				byte[] rawHmac = mac.doFinal(dataString.getBytes());
				result = HexEncoder.toHex(rawHmac);
			} catch (InvalidKeyException e) {

			} catch (NoSuchAlgorithmException e) {

			}
			return result;
		}

		// The 4 bytes match CBCBlockCipherMac's default MAC size, which is half the 8-byte block,
		// or 32 bits.
		byte macBytes[] = new byte[4];
		// MAC the block.

		CBCBlockCipherMac omac = new CBCBlockCipherMac(new DESedeEngine());

		DESedeParameters parameter = new DESedeParameters(terminalKey);

		DESedeEngine encCipher = new DESedeEngine();
		encCipher.init(true, parameter);

		omac.init(parameter);

		byte [] input;


		input = dataString.getBytes();
		System.out.println("MacBytesToString" + input.toString());
		// Passes the character count as the byte count. This equals input.length only when every
		// character encodes to a single byte.
		omac.update(input, 0, dataString.length());
		omac.doFinal(macBytes, 0);
		byte[] macBytesCoded = Hex.encode(macBytes);
		String macString = new String(macBytesCoded);
		System.out.println("getMac returned:" + macString );
		return macString;
	}

	public byte[] generateTripleDesKey() {
		SecureRandom random = new SecureRandom();
		KeyGenerationParameters keyGenParam = new KeyGenerationParameters(
				random, 128);


		DESedeKeyGenerator deSede = new DESedeKeyGenerator();

		deSede.init(keyGenParam);

		// Strength 128 produces a 16-byte triple-DES key.
		return deSede.generateKey();

	}

	private RSAKeyParameters buildRsaKey(String modulus, String exp) {

		// Signum 1 keeps both values non-negative even when the leading byte has its high bit set;
		// false marks the key as public.
		BigInteger modulusValue = new BigInteger(1, Hex.decode(modulus));
		BigInteger expValue = new BigInteger(1, Hex.decode(exp));

		return new RSAKeyParameters(false, modulusValue, expValue);

	}

	private byte[] hexToBytes(String data) {
		return Hex.decode(data);
	}

	public static void clearBytes(byte[] b) {
		// Zeroes the array in place; a null array throws.
		for (int i = 0, len = b.length; i < len; i++) {
			b[i] = 0;
		}
	}
	private String padRight(String s, int length) {
		String orig = s;
		// Returns s unchanged when it is null or already at least length long, so it never
		// truncates. For example, ("AB", 4) gives "AB00".
		if (s == null || s.length() >= length)
			return s;
		for (int i = 0, paddingSz = length - orig.length(); i < paddingSz; i++)
			orig += "0";

		return orig;
	}}
