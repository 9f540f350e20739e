package com.dalsalio.TrustDefender.certpinning;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nullable;

final class CertUtils {
    private CertUtils() {
    }

    /** The SHA-256 hash that pins are compared with, or null where the bytes or the digest are missing. */
    @Nullable
    static byte[] hash(@Nullable byte[] encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // A new digest is made on each call, since a MessageDigest instance is not shared
            // safely between threads. SHA-256 gives 32 bytes.
            return MessageDigest.getInstance("SHA-256").digest(encoded);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    /** A hash as lowercase hex, for a log line. */
    static String format(byte[] hash) {
        // Each byte becomes two hex digits, so a 32-byte hash gives 64 characters, and the byte -1
        // gives "ff".
        StringBuilder builder = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    /** True for a URL that names no scheme. */
    static boolean requiresSchemePrefix(String url) {
        return !url.contains("://");
    }
}
