/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, and passes ciphertext
 * around as Base64 text. It also includes a small radix-to-decimal converter. A key or IV string
 * that is not 16 characters long is replaced by the characters from index 8 to 24 of its
 * MD5Utils.MD5 string.
 */
package com.xy.common.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    //明文，密钥，向量
    public static String Encrypt(String sSrc, String sKey, String ivParameter) throws Exception {
        // A null key returns null instead of throwing. ivParameter has no such check, so a null IV
        // throws at its length call.
        if (sKey == null) {
            System.out.print("Key为空null");
            return null;
        }
        //判断Key是否为16位
        if (sKey.length() != 16) {
            sKey = MD5Utils.MD5(sKey).substring(8, 24);
        }

        // AES accepts only 16, 24 or 32 byte keys, so a 16-character key gives AES-128 when each
        // character encodes to one byte.
        byte[] raw = sKey.getBytes();
        SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");//"算法/模式/补码方式"
        if (ivParameter.length() != 16) {
            ivParameter = MD5Utils.MD5(ivParameter).substring(8, 24);

        }

        IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
        byte[] encrypted = cipher.doFinal(sSrc.getBytes());
        return Base64.encode(encrypted);//此处使用BASE64做转码

    }

    // 解密
    public static String Decrypt(String sSrc, String sKey, String ivParameter) throws Exception {
        // Unlike Encrypt, any exception here, including a wrong key or a padding mismatch from
        // doFinal, is printed and returned as null rather than thrown.
        try {
            if (sKey == null) {
                System.out.print("Key为空null");
                return null;
            }
            // 判断Key是否为16位
            if (sKey.length() != 16) {
                sKey = MD5Utils.MD5(sKey).substring(8, 24);

            }
            byte[] raw = sKey.getBytes("ASCII");
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            if (ivParameter.length() != 16) {
                ivParameter = MD5Utils.MD5(ivParameter).substring(8, 24);

            }

            IvParameterSpec iv = new IvParameterSpec(ivParameter.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] encrypted1 = Base64.decode(sSrc);//先用base64解码

            try {
                byte[] original = cipher.doFinal(encrypted1);
                return new String(original);
            } catch (Exception e) {
                System.out.println(e.toString());
                return null;
            }
        } catch (Exception ex) {
            System.out.println(ex.toString());
            return null;
        }
    }


    // 将指定进制的数字串转换为十进制字符串
    public static String toD(String number, int radix) {
        // For example, toD("1f", 16) adds 1*16 and then 15*1, returning "31".
        int sum = 0;
        for (int m = 0; m < number.length(); m++) {
            String digit = number.substring(m, m + 1);
            int value = digitValue(digit);
            double weight = Math.pow(radix, number.length() - m - 1);
            // Each term is added as a double and then cast, so a result past int range clamps to
            // Integer.MAX_VALUE.
            sum = (int) (sum + value * weight);

        }
        return sum + "";
    }

    /**
     * Maps "0" to "9" and lowercase "a" to "f" onto 0 to 15. Any other string, including uppercase
     * letters, gives 0.
     */
    public static int digitValue(String digit) {
        int value = 0;
        for (int m = 0; m < 10; m++) {
            if (digit.equals(m + "")) {
                value = m;
            }
        }
        if (digit.equals("a")) {
            value = 10;
        }
        if (digit.equals("b")) {
            value = 11;
        }
        if (digit.equals("c")) {
            value = 12;
        }
        if (digit.equals("d")) {
            value = 13;
        }
        if (digit.equals("e")) {
            value = 14;
        }
        if (digit.equals("f")) {
            value = 15;
        }
        return value;
    }

}
