/*
 * Verifies a purchase's signed data against the app's Base64 X.509 RSA public key using
 * SHA1withRSA.
 */
package game.kemco.billing.gplay;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * 購入データの署名をアプリのgooglePlay公開鍵で検証する
 */
public class Security {
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            // Any failure, such as a malformed key or signature text or a missing algorithm, gives
            // false rather than an exception, so callers cannot tell a bad signature from bad
            // input.
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            return false;
        }
    }
}
