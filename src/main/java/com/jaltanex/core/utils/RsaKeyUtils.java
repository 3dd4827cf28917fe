/*
 * Builds an RSA private key from raw modulus and private-exponent bytes, and encrypts data with
 * that key under PKCS#1 v1.5 padding. The key from createPrivateKey is what encrypt expects.
 * encrypt logs any failure and rethrows it unchecked, while createPrivateKey lets its checked
 * exceptions propagate to the caller.
 */
package com.jaltanex.core.utils;

import android.util.Log;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.RSAPrivateKeySpec;

import javax.crypto.Cipher;

public class RsaKeyUtils {

    public static PrivateKey createPrivateKey(byte[] modulusBytes, byte[] privateExponentBytes) throws NoSuchAlgorithmException, InvalidKeySpecException {

        // The bytes are read big-endian as unsigned, so a first byte with its top bit set stays
        // positive; a leading zero byte changes nothing.
        BigInteger modulus = new BigInteger(1, modulusBytes);
        BigInteger privateExponent = new BigInteger(1, privateExponentBytes);

        RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, privateExponent);

        KeyFactory fact = KeyFactory.getInstance("RSA");
        PrivateKey rsaPrivateKey = fact.generatePrivate(rsaPrivateKeySpec);

        return rsaPrivateKey;
    }

    public static byte[] encrypt(byte[] content, PrivateKey privateKey)
    {
        try
        {
            // PKCS#1 v1.5 padding takes 11 bytes, so content may be at most the modulus length
            // minus 11. A 2048-bit key (256 bytes) accepts at most 245 bytes, and longer input
            // fails in doFinal.
            Cipher cp = Cipher.getInstance("RSA/NONE/PKCS1PADDING");
            cp.init(Cipher.ENCRYPT_MODE, privateKey);
            byte[] rt = cp.doFinal(content);
            return rt;
        }
        catch(Exception e)
        {
            Log.e(RsaKeyUtils.class.getName(), e.getMessage(), e);
            throw new RuntimeException(e);
        }
    }

}
