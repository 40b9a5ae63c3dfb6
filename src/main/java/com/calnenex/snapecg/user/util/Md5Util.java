/*
 * Streams the file through an MD5 digest in 8 KB chunks, so the whole file is never held in
 * memory, then formats the result with PasswordEncoder.toHex. A missing MD5 provider is rethrown
 * as IOException, so callers handle a single exception type.
 */
package com.calnenex.snapecg.user.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 of a file as lower-case hex (sent with an upload as file_md5).
 */
public class Md5Util {

    public static String getFileMd5(File file) throws IOException {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        try (InputStream in = new FileInputStream(file)) {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                md.update(buf, 0, n);
            }
        }
        return PasswordEncoder.toHex(md.digest());
    }
}
