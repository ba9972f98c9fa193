/*
 * Holds static text helpers: a SHA-256 hex digest of a password, a trim that also removes
 * full-width spaces, and a check for half-width characters.
 */
package net.myoji_yurai.util.string;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 文字列の共通処理
 */
public class StringUtil {

    /**
     * パスワードをSHA-256でハッシュ化し、小文字の16進数で返す。サーバーも同じ規則で比べる
     */
    public static String encryptionPassword(String password) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        StringBuilder sb = new StringBuilder();
        for (byte b : digest.digest(password.getBytes(StandardCharsets.UTF_8))) {
            // %02x writes each byte as two lowercase hex digits, so byte -1 becomes ff and the
            // result is always 64 characters long.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * 前後の半角・全角スペースを取り除く
     */
    public static String trimUni(String str) {
        int start = 0;
        int end = str.length();
        while (start < end && isSpace(str.charAt(start))) {
            start++;
        }
        while (end > start && isSpace(str.charAt(end - 1))) {
            end--;
        }
        return str.substring(start, end);
    }

    private static boolean isSpace(char c) {
        // Every control character and the ASCII space count, as in String.trim, plus the
        // full-width space U+3000.
        return c <= ' ' || c == '\u3000';
    }

    /**
     * 半角文字(ASCII・半角カナ)を含むときtrue
     */
    public static boolean containsHalfWidth(String str) {
        for (char c : str.toCharArray()) {
            // Everything up to U+007E counts, including control characters such as a newline. The
            // half-width katakana range U+FF61 to U+FF9F counts too.
            if (c <= '\u007e' || (c >= '\uff61' && c <= '\uff9f')) {
                return true;
            }
        }
        return false;
    }
}
