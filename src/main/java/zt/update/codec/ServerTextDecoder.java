package zt.update.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The version file travels as Base64 of its UTF-8 JSON text.
 */
public class ServerTextDecoder {

    public static String decode(String text) {
        return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
