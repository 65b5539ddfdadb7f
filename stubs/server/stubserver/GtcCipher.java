// Part of the replacement of the Xenotic tracker server (test code): the server side of the app's
// model/GtcTracker cipher (Base64 text XOR the shared key "XenoticGtcTracker2014", hex-encoded),
// which the app applies to phones and passwords on login, registration, activation, the phone
// change and the engine-cut command.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

public final class GtcCipher {
    private static final char[] KEY = "XenoticGtcTracker2014".toCharArray();

    private GtcCipher() {
    }

    /** As GtcTracker.encrypt: android Base64 DEFAULT (76-char lines, "\n", trailing "\n"). */
    public static String encrypt(String plain) {
        if (plain == null) return null;
        String b64 = Base64.getMimeEncoder(76, new byte[]{'\n'}).encodeToString(plain.getBytes(StandardCharsets.UTF_8)) + "\n";
        StringBuilder hex = new StringBuilder();
        for (byte b : xor(b64).getBytes(StandardCharsets.UTF_8)) hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
        return hex.toString();
    }

    /** As GtcTracker.decrypt, but null for anything that is not a well-formed cipher text. */
    public static String decrypt(String hex) {
        if (hex == null || hex.isEmpty() || hex.length() % 2 != 0 || !hex.matches("[0-9a-fA-F]+")) return null;
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        String b64 = xor(new String(bytes, StandardCharsets.UTF_8));
        if (!b64.matches("[A-Za-z0-9+/]+={0,2}(\\r?\\n[A-Za-z0-9+/]*={0,2})*\\r?\\n?")) return null;
        try {
            return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String xor(String s) {
        char[] c = s.toCharArray();
        for (int i = 0; i < c.length; i++) c[i] = (char) (c[i] ^ KEY[i % KEY.length]);
        return new String(c);
    }
}
