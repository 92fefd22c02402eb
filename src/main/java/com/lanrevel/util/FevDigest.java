/*
 * Computes SHA-512 and MD5 digests and turns them into Base64 or hex text. The SHA-512 path hashes
 * a FevString's UTF-16 bytes, and the Base64 string, hex string and random salt helpers all build
 * on digestSHA512. The MD5 path encodes a String as UTF-8, hashes those bytes, and formats the
 * result through getHex with two digits per byte.
 */
package com.lanrevel.util;

import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.text.FevStringBuilder;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class FevDigest extends FevObject {
	
	public static byte[] digestSHA512(FevString s){
		//Digests the UTF-16 bytes of the string
			byte[] theTextToDigestAsBytes = null;
			MessageDigest md = null;
			try {
				// getInstance returns a new MessageDigest on each call, so concurrent callers
				// never share digest state.
				md = MessageDigest.getInstance("SHA-512");
			} catch (NoSuchAlgorithmException e) {
				Log.fatal("Cannot find digestSHA512 algorithm SHA-512 ");
			}
			byte [] digest = null;
				theTextToDigestAsBytes = s.getUTF16Bytes();
				md.update(theTextToDigestAsBytes);
				digest = md.digest();

			return digest;	
	}
	
	public static String getSHABase64DigestString(FevString stringToBeDigested){
			byte [] digest = digestSHA512(stringToBeDigested);
			return FevString.base64Encode(digest);
	}
	
	public static FevString getSHADigestString(FevString s){
		byte [] digest = digestSHA512(s);
		FevStringBuilder sb = new FevStringBuilder();
		for(byte b : digest){
			sb.append(Integer.toHexString(b & 0xFF));		
		}
		return sb.toFevString();
	}
	
	private static String getHex(byte [] data){
            //Two hex digits per byte, zero padded
            StringBuilder sb = new StringBuilder();
            for(byte b:data){            
                // OR-ing in 0x100 forces a three-digit hex string, so substring(1,3) keeps a
                // zero-padded pair: byte 0x0A becomes 0x10A, then "10a", then "0a".
                sb.append(Integer.toHexString(b & 0xFF | 0x100).substring(1,3));
            }
            return sb.toString();            
        }
	
	public static FevString getRandomSalt(){
		// The decimal text of a SecureRandom double is hashed, so the salt comes back as a SHA-512
		// hex string rather than as raw random bytes.
		Double random = new SecureRandom().nextDouble();
		return FevDigest.getSHADigestString(new FevString(random.toString()));
	}
        public static String getMD5DigestString(byte [] data){
            MessageDigest md = null;
            try {
                md = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                    Log.fatal("Cannot find digest algorithm MD5 ");
            }
            md.update( data );
            byte [] digestBytes = md.digest();            
            return getHex(digestBytes);               
        }
        /**
         * The text is encoded as UTF-8 before hashing, so equal strings always produce the same
         * MD5 hex, whatever the platform's default charset.
         */
        public static String getMD5DigestString(String dataString){
            byte [] bytes = null;
            try {
                bytes = dataString.getBytes("UTF-8");
                
            } catch (UnsupportedEncodingException e) {
                Log.fatal("Bad weirdness - UTF-8 not supported. Die die die.");
            }
            return getMD5DigestString(bytes);
        }

}
