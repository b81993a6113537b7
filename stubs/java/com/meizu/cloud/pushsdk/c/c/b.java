package com.meizu.cloud.pushsdk.c.c;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * STAND-IN for the push SDK tracker's payload (written from a_2's calls; no registry serves the
 * SDK): the key-value pairs of one tracked event.
 */
public class b {
    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public b a(String key, String value) {
        values.put(key, value);
        return this;
    }

    public Map<String, String> a() {
        return values;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
