package com.igexin.sdk.message;

/**
 * STAND-IN for the Getui push SDK's GTTransmitMessage (no message reaches it here).
 */
public class GTTransmitMessage {
}
