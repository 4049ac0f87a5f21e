/*
 * Hashes a string with MD5, writes the 16 digest bytes as 32 lowercase hex characters, and then
 * Base64-encodes that hex text rather than the raw digest. Any failure to get MD5 is rethrown
 * unchecked.
 */
package com.evlanor.pay.nicepay;

import com.evlanor.fm.common.util.BASE64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** 
 * NicePay Data Hashing Utility (MD5 hex + Base64)
 */
public class NicepayDataEncrypt {
	/** Data hashing (MD5 hex string encoded with Base64)
	 */
	public String encrypt(String strData){
		try{

			// MD5으로 해시를 생성
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.reset();
			// getBytes() uses the JVM's default charset, so non-ASCII input can hash differently
			// under different default encodings.
			md.update(strData.getBytes());
			byte[] raw = md.digest();
			
			StringBuffer hashedData = new StringBuffer();
			
			for(int n=0; n<raw.length; n++){
				// Masking with 0xff maps a negative byte to 0-255, so each byte gives at most two
				// hex digits. A single digit gets a leading zero: byte 0x0a gives "a", which
				// becomes "0a".
				String hx = Integer.toHexString(0xff & raw[n]);
				if(hx.length()==1){
					hx = "0" + hx;
				}
				hashedData.append(hx);
			}

			String strOUTData = hashedData.toString();
			
			raw = strOUTData.getBytes();
			byte[] encodedBytes = BASE64.endcodeByte(raw);
			strOUTData = new String(encodedBytes);
			
			return strOUTData;
		} catch(NoSuchAlgorithmException e){
			throw new IllegalStateException(e.getMessage(), e);
		}
	}
}
