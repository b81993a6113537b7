package com.igexin.sdk.message;

/**
 * STAND-IN for the Getui push SDK's GTCmdMessage (no message reaches it here).
 */
public class GTCmdMessage {
}
