/*
 * Computes a file's MD5 by streaming it through the digest in 8192-byte chunks and writing the
 * 16-byte result as 32 lower-case hex characters.
 */
package cn.seldanix.process_utils;

import android.util.Log;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests.
 */
public class MathProxy {
    private static final String TAG = "MathProxy";

    /** The MD5 of the file as lower-case hex, or "" when it cannot be read. */
    public static String getFileMd5(String path) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream input = new FileInputStream(path);
            byte[] buffer = new byte[8192];
            int size;
            while ((size = input.read(buffer)) != -1) {
                md5.update(buffer, 0, size);
            }
            input.close();
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) {
                // Masking with 0xff turns a byte of -1 into 255, printed "ff", and %02x pads 10 to
                // "0a".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            Log.e(TAG, "getFileMd5(): " + e);
            // Callers see a missing or unreadable file only as this empty string.
            return "";
        }
    }
}
