package io.lorrerel.billing.onestore;

import android.util.Base64;

import io.lorrerel.common.LorreRelLog;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks ONE store purchases against the store public key (base64 X.509 RSA key).
 */
public class Security {
    private static String publicKey;

    public static void setPublicKey(String key) {
        publicKey = key;
    }

    /**
     * True when signature (base64) is the SHA1withRSA signature of data under the public key.
     * Any error (no key, bad key, bad base64) fails the check.
     */
    public static boolean verifyPurchase(String data, String signature) {
        try {
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT))));
            sig.update(data.getBytes(StandardCharsets.UTF_8));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            LorreRelLog.e("verifyPurchase error", e);
            return false;
        }
    }
}
