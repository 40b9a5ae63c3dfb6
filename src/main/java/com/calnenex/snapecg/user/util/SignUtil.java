/*
 * Builds request signatures: an RSA signature over a string, and a digest over sorted key-value
 * parameters followed by an appended key.
 */
package com.calnenex.snapecg.user.util;

import android.text.TextUtils;

import com.dallatec.public_library.basic.utils.EcgLog;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

public class SignUtil {

    private static final String TAG = "SignUtils";

    /**
     * 加密算法RSA
     */
    private static final String KEY_ALGORITHM = "RSA";

    /**
     * 签名算法
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

    /**
     * 编码
     */
    private static final String CHARSET = "UTF-8";

    public static String signRsa(String content, String privateKey) {
        try {
            PKCS8EncodedKeySpec priPKCS8 = new PKCS8EncodedKeySpec(
                    Base64Util.decode(privateKey));
            // The key text is Base64-decoded into PKCS#8 data and loaded through the BC provider.
            // It then signs the UTF-8 bytes of content with SHA1WithRSA.
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_ALGORITHM, "BC");
            PrivateKey priKey = keyFactory.generatePrivate(priPKCS8);

            Signature signature = Signature
                    .getInstance(SIGNATURE_ALGORITHM);

            signature.initSign(priKey);
            signature.update(content.getBytes(CHARSET));

            byte[] signed = signature.sign();
            // The signature is Base64-encoded and then URL-encoded. Any failure, such as a bad key
            // or a missing provider, returns null.
            String signStr = URLEncoder.encode(Base64Util.encode(signed), CHARSET);

            return signStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String signParams(TreeMap<String, String> params, String privateKey) {
        // Null or empty params return an empty string without hashing.
        if (params == null || params.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // TreeMap iteration gives the keys in sorted order, and empty values are skipped. For
        // example, {a=1, b=, c=3} with key K gives a=1&c=3&key=K; with no key it gives a=1&c=3&,
        // keeping the trailing ampersand.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (!TextUtils.isEmpty(value)) {
                sb.append(key + "=" + value);
                sb.append("&");
            }
        }
        if (!TextUtils.isEmpty(privateKey)) {
            sb.append("key=" + privateKey);
        }
        String signStr = sb.toString();
        // the key is masked so it never reaches the log
        EcgLog.e(TAG, TextUtils.isEmpty(privateKey) ? signStr : signStr.substring(0, signStr.length() - privateKey.length()) + "***");
        // The string is hashed from its bytes in the platform default charset, and the result is
        // upper-cased.
        return PasswordEncoder.encode(signStr.getBytes()).toUpperCase();
    }

    /**
     * Orders keys by String.compareTo; a null or non-String key throws on comparison.
     */
    public static TreeMap createSortedMap() {
        return new TreeMap<>(new Comparator() {
            @Override
            public int compare(Object o, Object t1) {
                return compareKeys((String) o, (String) t1);
            }

            public int compareKeys(String key1, String key2) {
                return key1.compareTo(key2);
            }
        });
    }
}
