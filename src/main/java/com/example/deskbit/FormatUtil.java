package com.example.deskbit;

public class FormatUtil {

    /**
     * Each byte as two hex digits, separated by spaces: "F#" gives "46 23".
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if (hex.length() > 0) {
                hex.append(' ');
            }
            hex.append(String.format("%02X", b & 0xFF));
        }
        return hex.toString();
    }
}
