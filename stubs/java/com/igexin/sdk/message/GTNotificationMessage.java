package com.igexin.sdk.message;

/**
 * STAND-IN for the Getui push SDK's GTNotificationMessage (no message reaches it here).
 */
public class GTNotificationMessage {
}
