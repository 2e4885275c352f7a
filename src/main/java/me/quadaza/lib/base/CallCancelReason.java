package me.quadaza.lib.base;

/**
 * Four bare constants whose ordinals run 0 to 3 in declaration order.
 */
public enum CallCancelReason {
    BUSY,
    CANCEL,
    ABORT,
    MISSED;
}
