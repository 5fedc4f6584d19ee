package com.bellebex.aide.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * The text encoding of GetDataImpl's wire form: the request text is encoded before it is gzipped,
 * and the reply text is decoded after it is gunzipped. Base64 of the UTF-8 bytes.
 */
public class Encrypt {

    public static String encode(String str) {
        return Base64.getEncoder().encodeToString(str.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The MIME decoder skips line breaks and other characters outside the Base64 alphabet, so
     * wrapped text still decodes.
     */
    public static String decode(String str) {
        return new String(Base64.getMimeDecoder().decode(str), StandardCharsets.UTF_8);
    }
}
