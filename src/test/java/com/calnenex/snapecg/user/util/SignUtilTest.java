/*
 * Checks the upload signature against an MD5 computed in the test from the expected plain string,
 * so any change in key order, empty-value handling or hex case shows up as a mismatch.
 */
package com.calnenex.snapecg.user.util;

import static org.junit.Assert.assertEquals;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignUtilTest {

    /** The upload signature: non-empty values in key order, then the key, MD5 in upper-case hex. */
    @Test
    public void signsSortedNonEmptyParamsWithKey() throws Exception {
        TreeMap<String, String> params = SignUtil.createSortedMap();
        params.put("user_id", "u1");
        params.put("file_md5", "abc");
        params.put("other_phone", "");
        params.put("device_sn", "U09130200002");

        String sign = SignUtil.signParams(params, "K");

        // The empty other_phone is left out, and the remaining keys follow TreeMap's alphabetical
        // order: device_sn, file_md5, user_id, then key.
        String plain = "device_sn=U09130200002&file_md5=abc&user_id=u1&key=K";
        byte[] digest = MessageDigest.getInstance("MD5").digest(plain.getBytes(StandardCharsets.UTF_8));
        // %032X writes upper-case hex padded to 32 digits, because BigInteger drops leading zero
        // bytes of the digest.
        assertEquals(String.format("%032X", new BigInteger(1, digest)), sign);
    }
}
