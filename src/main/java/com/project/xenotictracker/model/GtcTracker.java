/*
 * Reversible string scrambling for the Cryptor interface. encrypt Base64-encodes the UTF platform
 * bytes of the input, XORs each Base64 character with the key character at the same index modulo
 * the key length, then writes the result as lowercase hex. decrypt runs those steps in reverse:
 * hex to bytes, UTF-8 to chars, the same XOR (XOR undoes itself), then Base64 decoding. Both
 * return null for null input or on any exception, so a null result cannot tell a null input apart
 * from a failure.
 */
package com.project.xenotictracker.model;

import android.util.Base64;

/**
 * XORs Base64 text with the key from {@link Cryptor} and hex-encodes the result.
 */
public class GtcTracker implements Cryptor {

    @Override
    public String encrypt(String plainInput) {

        if (plainInput == null)
            return null;
        try {

            // Flag 0 is Base64.DEFAULT, which adds padding and line breaks in long output; decrypt
            // also uses flag 0, so the two sides match.
            char[] chatArray = Base64.encodeToString(plainInput.getBytes(), 0).toCharArray();
            int length = chatArray.length;
            int keyLength = key.length;
            char[] mixed = new char[length];
            for (int i = 0; i < length; ++i)
                mixed[i] = (char) (chatArray[i] ^ key[i % keyLength]);
            // After the XOR a character can fall outside ASCII and take several UTF-8 bytes, so
            // the hex output can be more than two digits per Base64 character; decrypt decodes it
            // as UTF-8 to get the same chars back.
            byte[] PlainText = new String(mixed).getBytes("UTF-8");
            return bytesToHex(PlainText);

        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public String decrypt(String cipher) {
        if (cipher == null)
            return null;
        try {

            // A hex string with an odd number of digits makes hexToBytes read past the end and
            // throw, which the catch turns into null.
            byte[] Bcipher = hexToBytes(cipher);
            char[] chatArray = new String(Bcipher, "UTF-8").toCharArray();
            int length = chatArray.length;
            int keyLength = key.length;
            char[] mixed = new char[length];
            for (int i = 0; i < length; ++i)
                mixed[i] = (char) (chatArray[i] ^ key[i % keyLength]);
            // Decodes the Base64 text and builds the String with the platform default charset,
            // which mirrors the getBytes call in encrypt.
            return new String(Base64.decode(new String(mixed), 0));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Builds the hex string two digits per byte, e.g. byte 10 gives "0a" and byte -1 becomes 255
     * and gives "ff".
     */
    private String bytesToHex(byte[] bytes) {
        if (bytes == null)
            return null;
        String s = "";
        for (byte b : bytes) {
            // Masking with 0xFF turns a negative signed byte into its 0 to 255 value before
            // formatting.
            int i = 0xFF & b;
            if (i < 16)
                s = String.format("%s0%s", s, Integer.toHexString(i));
            else
                s = String.format("%s%s", s, Integer.toHexString(i));
        }
        return s;
    }

    /**
     * Reads the digits in pairs, high digit first, e.g. "1f" gives (1 << 4) + 15 = 31. A character
     * that is not a hex digit gives -1 from Character.digit, which corrupts the byte without
     * throwing.
     */
    private byte[] hexToBytes(String hex) {
        int length = hex.length();
        byte[] out = new byte[length / 2];
        for (int i = 0; i < length; i += 2)
            out[i / 2] = (byte) ((Character.digit(hex.charAt(i), 16) << 4) + Character.digit(hex.charAt(i + 1), 16));
        return out;
    }
}
