package com.dalsalio.TrustDefender.certpinning;

/**
 * The callers' strings are hidden and stay hidden: each method hands back the text it is given.
 */
final class StringDecoder {
    private StringDecoder() {
    }

    /**
     * The key and length arguments never change the result.
     */
    static String decode(String text, char key, char length) {
        return text;
    }

    static String decodeA(String text, char key, char length) {
        return text;
    }

    static String decodeB(String text, char key, char offset, char length) {
        return text;
    }

    static String decodeWithShift(String text, char key, char shift, char length) {
        return text;
    }
}
