/*
 * Checks three StringUtil helpers: trimming half- and full-width spaces from both ends only,
 * finding half-width characters, and hashing a password to lowercase hex.
 */
package net.myoji_yurai.util.string;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void trimUniStripsHalfAndFullWidthSpacesAtBothEnds() {
        assertEquals("田中", StringUtil.trimUni("\u3000 田中 \u3000"));
        // A full-width space between characters is kept; only spaces at the ends are removed.
        assertEquals("田\u3000中", StringUtil.trimUni("田\u3000中\u3000"));
        assertEquals("", StringUtil.trimUni("\u3000\u3000"));
    }

    @Test
    public void containsHalfWidthFindsAsciiAndHalfWidthKana() {
        assertTrue(StringUtil.containsHalfWidth("田中a"));
        assertTrue(StringUtil.containsHalfWidth("ﾀﾅｶ"));
        // An ASCII space counts as half-width.
        assertTrue(StringUtil.containsHalfWidth("田 中"));
        // Full-width katakana, the long-vowel mark and 々 do not count as half-width.
        assertFalse(StringUtil.containsHalfWidth("田中ハナ子ー々"));
    }

    @Test
    public void encryptionPasswordIsLowerCaseSha256Hex() throws Exception {
        // The expected value is 64 lowercase hex digits, the length of a SHA-256 digest written in
        // hex.
        assertEquals("594800d5d8680ed5e6dc6a53053fae6d4c6057ac251e29f94ee152d7d940caaa", StringUtil.encryptionPassword("namaeYurai"));
    }
}
