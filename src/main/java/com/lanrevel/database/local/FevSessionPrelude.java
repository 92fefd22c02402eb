/*
 * Builds the opening message of a session: the constructor makes a key from a SHA digest of two
 * random longs and appends ".version.nonce.requestType" to it. write serializes a management flag,
 * a fixed indicator string and that key, and getPublicKeyEncryptedData encrypts those bytes with
 * the public cryptography engine. The stream constructor reads the same three fields back and
 * recovers the nonce and request type from the key's suffix. Two static methods make and check
 * validators: a random multiple of PRIME XORed with MASK.
 */
package com.lanrevel.database.local;

import com.lanrevel.fevstream.FevInputStream;
import com.lanrevel.fevstream.FevOutputStream;
import com.lanrevel.fevstream.FevStreamException;
import com.lanrevel.fevstream.FevStreamable;
import com.lanrevel.localcloud.crypto.FevPublicCryptographyEngine;
import com.lanrevel.object.FevObject;
import com.lanrevel.text.FevString;
import com.lanrevel.util.FevDigest;
import com.lanrevel.util.Log;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Random;
import java.util.StringTokenizer;

//immutable
public class FevSessionPrelude extends FevObject implements FevStreamable
{
    /**
     * Only version 0 is understood when parsing a key suffix.
     */
    private static final byte CURRENT_VERSION = 0;

    public static final int REQUEST_TYPE_CENTRAL_REQUEST = 0;
    public static final int REQUEST_TYPE_MANAGEMENT = 1;
    public static final int REQUEST_TYPE_MULTIPLEXOR = 2;

    protected static final long PRIME = 179424673;
    private static final long MASK = 0xaaaaaaaaaaaaaaaaL;

    private static final String INDICATOR_TEXT = "Formever Rocks";
    private static final String NEW_VERSION = "NV";

    private byte version = CURRENT_VERSION;

    private String sessionEncryptionKey;
    private long nonce;
    private int requestType;

    /**
     * Produces (r * PRIME) ^ MASK for a random r, which isValidatorValid accepts.
     */
    public static long getValidator()
    {
        Random anotherRandom = new SecureRandom();
        // nextInt gives 0 to MAX_VALUE-2, so after the increment r lies in 1 to MAX_VALUE-1 and is
        // never zero.
        int r = anotherRandom.nextInt(Integer.MAX_VALUE-1);

        r += 1;
        // r is promoted to long before multiplying; the largest product, about 3.85e17, fits in a
        // long, so the result stays positive. For example r = 2 gives 358849346.
        long validator = r * PRIME;

        // (prime * x) ^ mask, where x is a random positive number.

        validator = validator ^ MASK;

        return validator;
    }

    public static boolean isValidatorValid(long validator)
    {
        // XORing with the same MASK undoes getValidator's XOR, so 358849346 ^ MASK comes back to
        // 358849346, which is positive and divisible by PRIME.
        validator = validator ^ MASK;

        return validator > 0 && validator % PRIME == 0;
    }

    public FevSessionPrelude(int requestType)
    {
        SecureRandom sr = new SecureRandom();

        FevString buffer = new FevString("z" + sr.nextLong() + "x" + sr.nextLong());
        sessionEncryptionKey = FevDigest.getSHADigestString(buffer).toString();

        this.requestType = requestType;

        // v0 session prelude below

        nonce = sr.nextLong();
        // With version 0 the key reads "digest.0.nonce.requestType"; the nonce may be negative,
        // e.g. "digest.0.-42.2".
        sessionEncryptionKey += "." + version + "." + nonce + "." + requestType ;
    }

    public boolean isManagementRequest()
    {
        return requestType == REQUEST_TYPE_MANAGEMENT;
    }

    public boolean isMultiplexorRequest()
    {
        return requestType == REQUEST_TYPE_MULTIPLEXOR;
    }

    public String getSessionEncryptionKey()
    {
        return sessionEncryptionKey;
    }

    public long getNonce()
    {
        return nonce;
    }

    public void write(FevOutputStream out) throws FevStreamException
    {
        boolean isManagement = isManagementRequest();
        // Only the management flag travels outside the key, so a multiplexor request writes false
        // here; its full type comes back from the key suffix when read.
        out.writeBoolean(isManagement);

        out.writeString(INDICATOR_TEXT);
        out.writeString(sessionEncryptionKey);
    }

    public void read(FevInputStream in) throws FevStreamException
    {
        // Instances are rebuilt from a stream by the FevInputStream constructor, not by this
        // method.
        Log.fatal("Not called for immutable object");
    }

    public byte[] getPublicKeyEncryptedData() throws FevStreamException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        FevOutputStream out = FevOutputStream.getWrappedStream(baos);
        write(out);
        out.flushStream();
        byte[] clearData = baos.toByteArray();

        FevPublicCryptographyEngine pce = FevPublicCryptographyEngine.getPublicCryptographyEngine();
        byte[] encryptedData = pce.encrypt(clearData);

        return encryptedData;
    }

    public FevSessionPrelude(FevInputStream in) throws FevStreamException
    {
        boolean managementRequest = in.readBoolean();

        // Indicator text is read and ignored.
        in.readString();

        sessionEncryptionKey = in.readString();

        // Default type from the flag alone, used when the key has no suffix; the nonce then stays
        // 0.
        if (managementRequest)
        {
            requestType = REQUEST_TYPE_MANAGEMENT;
        }
        else
        {
            requestType = REQUEST_TYPE_CENTRAL_REQUEST;
        }

        if (sessionEncryptionKey.indexOf('.') >= 0  )
        {
            // The first dot-separated token is taken as the digest and skipped; the next tokens
            // are version, nonce and request type.
            StringTokenizer stok = new StringTokenizer(sessionEncryptionKey, ".");
            stok.nextToken();
            String v = stok.nextToken();
            version = Byte.valueOf(v);
            String nn;

            switch(version)
            {
                case CURRENT_VERSION:
                    nn = stok.nextToken();
                    String rt = stok.nextToken();
                    nonce = Long.valueOf(nn);
                    // This overrides the boolean-based type, so a multiplexor type 2 survives the
                    // round trip.
                    requestType = Integer.valueOf(rt);
                    break;
                default:
                    Log.fatal("Invalid version for Session Prelude: %d", version);
            }

            // version is set back to CURRENT_VERSION whatever the parsed value was.
            version = CURRENT_VERSION;
        }
    }
}
