/*
 * Pins AESUtil's behaviour. Encrypt then Decrypt returns the original text for the same key and
 * third argument. Both return null rather than throwing for a wrong key, non-Base64 input or a
 * null key. toD converts a digit string in a given radix to decimal text.
 */
package com.xy.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AESUtilTest {

    @Test
    public void encryptThenDecryptGivesTheTextBack() throws Exception {
        String text = "uid=1001&equip=a1b2&etype=android";
        String sealed = AESUtil.Encrypt(text, "YOUR_AES_KEY", "1700000000");
        assertNotEquals(text, sealed);
        assertEquals(text, AESUtil.Decrypt(sealed, "YOUR_AES_KEY", "1700000000"));
        // A second pair, both 16 characters long, must round-trip as well.
        assertEquals(text, AESUtil.Decrypt(AESUtil.Encrypt(text, "abcdefghijklmnop", "0123456789abcdef"), "abcdefghijklmnop", "0123456789abcdef"));
    }

    @Test
    public void decryptAnswersNullForWrongKeyBadTextOrNoKey() throws Exception {
        String sealed = AESUtil.Encrypt("uid=1001", "YOUR_AES_KEY", "1700000000");
        assertNull(AESUtil.Decrypt(sealed, "OTHER_KEY", "1700000000"));
        assertNull(AESUtil.Decrypt("not base64 !", "YOUR_AES_KEY", "1700000000"));
        assertNull(AESUtil.Decrypt(sealed, null, "1700000000"));
        assertNull(AESUtil.Encrypt("uid=1001", null, "1700000000"));
    }

    @Test
    public void toDConvertsLowercaseDigitsOfAnyRadix() {
        assertEquals("31", AESUtil.toD("1f", 16));
        // Octal 777 is 7×64 + 7×8 + 7 = 511.
        assertEquals("511", AESUtil.toD("777", 8));
        // "1F" gives 16, as "10" would, so the uppercase letter does not count as 15; lowercase
        // "1f" gives 31.
        assertEquals("16", AESUtil.toD("1F", 16));
    }
}
