package com.raldevex.utils;

import java.nio.charset.StandardCharsets;

/**
 * Percent-encodes the characters listed in isUnsafe and passes every other character through
 * unchanged.
 */
public class URLParamEncoder{

    public static String encode(String input) {

        StringBuilder encodedUrl = new StringBuilder();
        for (char ch : input.toCharArray()) {

            if( isUnsafe(ch) ) {

                // do percent-encoding of the character's UTF-8 bytes
                // Two hex digits per byte, so a space (32) becomes "%20".
                for (byte b : String.valueOf(ch).getBytes(StandardCharsets.UTF_8)) {
                    encodedUrl.append('%');
                    encodedUrl.append(toHex((b & 0xFF) / 16));
                    encodedUrl.append(toHex((b & 0xFF) % 16));
                }
                continue;
            }

            // else all is safe, another char is added to built URL string
            encodedUrl.append(ch);
        }

        return encodedUrl.toString();
    }

    private static boolean isUnsafe(char ch) {
        if (ch > 128) return true;
        if (" %$&+,/:;=?@<>#%".indexOf(ch) >= 0) {
            return true;
        }
        return false;
    }

    /**
     * Maps 0 to 9 onto '0' to '9', and 10 to 15 onto 'A' to 'F'.
     */
    private static char toHex(int digit) {
        return (char)(digit < 10 ? '0' + digit : 'A' + digit - 10);
    }

}
