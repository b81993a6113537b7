package com.igexin.sdk;

/**
 * STAND-IN for the Getui push SDK's tag (the SDK is not served by a registry).
 */
public class Tag {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
