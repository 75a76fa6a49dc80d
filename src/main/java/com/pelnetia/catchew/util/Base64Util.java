/*
 * Base64 helpers over android.util.Base64 that write no line breaks. decode turns the
 * IllegalArgumentException for malformed input into an ArticleException carrying the same message.
 */
package com.pelnetia.catchew.util;

import android.util.Base64;

/**
 * Standard Base64 with padding, as the stored subscription status needs it.
 */
public class Base64Util {

    public static byte[] decode(byte[] in) throws ArticleException {
        try {
            return Base64.decode(in, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new ArticleException(e.getMessage());
        }
    }

    public static String encode(byte[] in) {
        return Base64.encodeToString(in, Base64.NO_WRAP);
    }
}
