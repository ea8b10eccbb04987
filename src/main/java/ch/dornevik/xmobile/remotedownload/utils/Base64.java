package ch.dornevik.xmobile.remotedownload.utils;

import java.io.IOException;

public class Base64 {

    /**
     * Decodes standard Base64; line breaks and other characters outside the alphabet are skipped.
     * Malformed input, such as a wrong length or misplaced padding, throws IOException.
     */
    public static byte[] decode(String s) throws IOException {
        try {
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
