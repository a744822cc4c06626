/*
 * Checks SHA256withRSA signatures and encrypts with RSA. Both use a public key given as Base64
 * X.509 DER without PEM header lines.
 */
package com.ml.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA: 校验后台对 enc 的签名 (SHA256withRSA), 用后台公钥加密.
 */
public class SignUtils {

    public static boolean verify(String content, String sign, String publicKey, String charset) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(toPublicKey(publicKey));
            signature.update(content.getBytes(charset));
            return signature.verify(Base64.decode(sign, Base64.DEFAULT));
        } catch (Exception e) {
            // Any failure, such as a malformed key, sign or charset name, reads as a bad
            // signature.
            return false;
        }
    }

    public static String encrypt(String content, String publicKey, String charset) {
        try {
            // PKCS#1 v1.5 padding caps the input at the key's byte length minus 11, e.g. 245 bytes
            // for a 2048-bit key; longer content fails and returns null.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, toPublicKey(publicKey));
            return Base64.encodeToString(cipher.doFinal(content.getBytes(charset)), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    private static PublicKey toPublicKey(String publicKey) throws Exception {
        byte[] der = Base64.decode(publicKey, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(der));
    }
}
