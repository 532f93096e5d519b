/*
 * Wraps URLEncoder and URLDecoder so that a null value or charset never throws: null text is
 * treated as empty and a null charset falls back to UTF-8.
 */
package it.htg.ribalta.utils;

import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Utility sicure per encoding/decoding URL delle stringhe.
 * Garantisce output "" in caso di errore, evita crash.
 */
public class EncodingUtils {

    private static final String DEFAULT_CHARSET = "UTF-8";

    private EncodingUtils() {
        // Costruttore privato per evitare istanziazione
    }

    // --- ENCODE ---
    public static String safeEncode(String value) {
        return safeEncode(value, DEFAULT_CHARSET);
    }

    public static String safeEncode(String value, String encoding) {
        try {
            if (value == null) value = "";
            if (encoding == null) encoding = DEFAULT_CHARSET;
            // Uses form encoding, so "a b&c" becomes "a+b%26c"; an unknown charset name throws
            // UnsupportedEncodingException, which gives an empty result.
            return URLEncoder.encode(value, encoding);
        } catch (Exception e) {
            return "";
        }
    }

    // --- DECODE ---
    public static String safeDecode(String value) {
        return safeDecode(value, DEFAULT_CHARSET);
    }

    public static String safeDecode(String value, String encoding) {
        try {
            if (value == null) value = "";
            if (encoding == null) encoding = DEFAULT_CHARSET;
            // A malformed escape such as "%zz" makes decode throw IllegalArgumentException, giving
            // an empty result; "+" decodes to a space.
            return URLDecoder.decode(value, encoding);
        } catch (Exception e) {
            return "";
        }
    }
}
